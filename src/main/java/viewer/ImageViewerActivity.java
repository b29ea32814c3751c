/*
 * Full-screen pager over the images set on the shared ImageViewerBuilder. onCreate reads that
 * builder, builds every view in code and runs the open animation. Each page loads its bitmap on a
 * two-thread pool and sets it on the UI thread. Page, click, long-click and action events go back
 * to the listeners on the builder. Back, or a long enough vertical drag, goes through close(),
 * which animates or finishes at once according to the builder's flags. The pool is stopped in
 * onDestroy.
 */
package viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ImageInfo;

/**
 * The full-screen viewer that ImageViewerBuilder.show() opens: a pager of the images with the
 * title above, a dot indicator and an action button below.
 */
public class ImageViewerActivity extends Activity {

    private static final String TAG = "ImageViewerActivity";

    /**
     * Two threads load at most two images at once; further loads wait in the queue.
     */
    private final ExecutorService mLoader = Executors.newFixedThreadPool(2);
    /**
     * The shared builder itself, not a copy, so settings changed by another caller while this
     * viewer is open are what later reads here see.
     */
    private ImageViewerBuilder mConfig;
    private FrameLayout mRoot;
    private ViewPager mPager;
    private LinearLayout mIndicator;
    /**
     * Raw Y of the last ACTION_DOWN; the drag distance is measured from it.
     */
    private float mDownY;
    /**
     * Set on the first close, so a second back press or drag release does not start the close
     * again.
     */
    private boolean mClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = ImageViewerBuilder.getInstance();
        // The adapter counts this list with no notifyDataSetChanged call, so the list must not
        // change while the viewer is open.
        final List<ImageInfo> images = mConfig.imageList;
        mRoot = new FrameLayout(this);
        if (mConfig.needBackground) {
            mRoot.setBackgroundColor(Color.BLACK);
        }

        mPager = new ViewPager(this);
        // Pages are plain ImageViews made on demand. ViewPager keeps only the current page and its
        // neighbours, so a page scrolled back to is rebuilt and downloaded again.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the view itself as the page key, so identity is the
                // test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = createImageView(position);
                load(images.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs before the listener is added, so jumping to the start index calls neither
        // selectIndicator nor the builder's listener. ViewPager clamps an index outside the list.
        mPager.setCurrentItem(mConfig.index, false);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mConfig.onPageChangeListener != null) {
                    mConfig.onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The dots update before the caller's listener hears of the change.
                selectIndicator(position);
                if (mConfig.onPageChangeListener != null) {
                    mConfig.onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mConfig.onPageChangeListener != null) {
                    mConfig.onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        mRoot.addView(mPager);

        TextView title = new TextView(this);
        title.setText(mConfig.title);
        title.setTextColor(Color.WHITE);
        title.setShadowLayer(2, 0, 0, Color.BLACK);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // Raw pixels: a 48 px gap above the title, not scaled by density.
        title.setPadding(0, 48, 0, 0);
        mRoot.addView(title, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Default is the one style: a dot for each image.
        if (mConfig.indicatorStyle == ImageViewerBuilder.Style.Default && mConfig.showIndicator
                && !(mConfig.hideIndicatorAtSingle && images.size() == 1)) {
            // Built only when the style is Default, showIndicator is on, and the list is not a
            // single image with hideIndicatorAtSingle set; otherwise mIndicator stays null and
            // selectIndicator does nothing. For example, one image with hideIndicatorAtSingle true
            // gives no dots, while two images give two.
            mIndicator = new LinearLayout(this);
            for (int i = 0; i < images.size(); i++) {
                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 12 px left of each dot. A dot has no size of its own and takes it from the
                // drawable that selectIndicator sets as its background.
                params.leftMargin = 12;
                mIndicator.addView(dot, params);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            // Both margins are treated as dimension resource ids, so they must name real dimens
            // whenever the indicator is built, or getDimensionPixelSize throws
            // Resources.NotFoundException.
            params.rightMargin = getResources().getDimensionPixelSize(mConfig.indicatorMarginRight);
            params.bottomMargin = getResources().getDimensionPixelSize(mConfig.indicatorBottomMargin);
            mRoot.addView(mIndicator, params);
            // Marks the starting page's dot by hand, because the setCurrentItem call above ran
            // before any listener existed.
            selectIndicator(mPager.getCurrentItem());
        }

        Button action = new Button(this);
        action.setText("下载");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action reaches onAction only when a listener is set and its interceptAction
                // returns false. position is the page showing at the moment of the press.
                if (mConfig.imageViewerEventListener != null && !mConfig.imageViewerEventListener.interceptAction()) {
                    mConfig.imageViewerEventListener.onAction(ImageViewerActivity.this, view, mPager.getCurrentItem());
                }
            }
        });
        mRoot.addView(action, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        setContentView(mRoot);
        // The open animation starts from these values: alpha 0 when fading, half size when
        // scaling. With a flag off, that property is already 1 and its animation changes nothing.
        if (mConfig.fadeAnimEnabled) {
            mRoot.setAlpha(0f);
        }
        if (mConfig.centerScaleAnimEnabled) {
            mPager.setScaleX(0.5f);
            mPager.setScaleY(0.5f);
        }
        // Both animations always run, for animationDuration ms; with 0, the default, they end at
        // once.
        mRoot.animate().alpha(1f).setDuration(mConfig.animationDuration);
        mPager.animate().scaleX(1f).scaleY(1f).setDuration(mConfig.animationDuration);
    }

    /**
     * position is captured per page, so the listeners report the page they belong to.
     */
    private ImageView createImageView(final int position) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConfig.onImageClickListener != null) {
                    mConfig.onImageClickListener.onClick(ImageViewerActivity.this, view, position);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // With no listener the long click is not consumed; otherwise the listener's answer
                // decides.
                return mConfig.onImageLongClickListener != null
                        && mConfig.onImageLongClickListener.onLongClick(ImageViewerActivity.this, view, position);
            }
        });
        return imageView;
    }

    /**
     * Fetches the image with its own headers off the main thread, then shows it.
     */
    private void load(final ImageInfo info, final ImageView imageView) {
        // When both URLs are null, new URL(null) throws, the catch below logs it, and the page
        // stays blank.
        final String url = info.getOriginUrl() != null ? info.getOriginUrl() : info.getThumbnailUrl();
        mLoader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    if (info.getHeaders() != null) {
                        for (Map.Entry<String, String> header : info.getHeaders().entrySet()) {
                            // setRequestProperty replaces any earlier value for the same key.
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream returns null for data it cannot decode, which leaves the
                        // page empty.
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Views may only be touched on the main thread, so the bitmap is handed
                        // back there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures are only logged. The page keeps no image until it is built and
                    // loaded again.
                    Log.e(TAG, "load " + url, e);
                }
            }
        });
    }

    private void selectIndicator(int position) {
        if (mIndicator == null) {
            return;
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // Only the dot at position gets the selected drawable; every other dot gets the normal
            // one.
            mIndicator.getChildAt(i).setBackgroundResource(i == position
                    ? mConfig.selectIndicatorBackground : mConfig.normalIndicatorBackground);
        }
    }

    /**
     * With drag enabled, the pager follows a vertical drag, and a drag past a quarter of the
     * screen closes the viewer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mConfig.dragEnabled) {
            // Computed for every event but used only on move and release, after an ACTION_DOWN has
            // set mDownY.
            float dy = event.getRawY() - mDownY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The pager follows the finger up or down with no threshold.
                    mPager.setTranslationY(dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On a root 2000 px tall, a release more than 500 px from the down point
                    // closes the viewer; at 300 px the pager springs back to 0.
                    if (Math.abs(dy) > mRoot.getHeight() / 4f) {
                        close();
                    } else {
                        mPager.animate().translationY(0f).setDuration(mConfig.animationDuration);
                    }
                    break;
                default:
                    break;
            }
        }
        // Events always continue to the views, so paging and taps keep working during a drag.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Routed through close so that back also uses the hide animation instead of finishing
        // directly.
        close();
    }

    private void close() {
        if (mClosing) {
            return;
        }
        mClosing = true;
        // With the hide animation off, the viewer finishes at once and the shrink and fade flags
        // do nothing.
        if (!mConfig.hideAnimEnabled) {
            finish();
            return;
        }
        ViewPropertyAnimator animator = mPager.animate().setDuration(mConfig.animationDuration);
        if (mConfig.hideAnimBoundViewEnabled) {
            // Shrinks the pager to nothing around its centre, the default pivot.
            animator.scaleX(0f).scaleY(0f);
        }
        if (mConfig.fadeAnimEnabled) {
            animator.alpha(0f);
            // The root fades with the pager, so the black background goes too.
            mRoot.animate().alpha(0f).setDuration(mConfig.animationDuration);
        }
        // start() here: with neither shrink nor fade the animator has no property, and would never
        // start or finish the viewer by itself.
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts running loads and drops queued ones, so the pool takes no more work once the
        // screen is gone.
        mLoader.shutdownNow();
    }
}

/*
 * Lets JavaScript open an image viewer on the current activity and hear back when the viewer
 * reports an action. showImageViewPager turns the URL array and the parallel header array into
 * ImageInfo entries, hands them with fixed animation and indicator settings to ImageViewerBuilder,
 * and calls show(). The only value sent back is the position passed to onAction. It is emitted
 * through the device event emitter under the event name the caller supplied, while the click,
 * long-click and page listeners only log.
 */
package cn.talnodex.imageviewpager;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ImageViewerEventListener;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;
import model.ImageInfo;
import viewer.ImageViewerBuilder;

public class ImageViewPagerModule extends ReactContextBaseJavaModule {
    /**
     * JS finds the module under this name, which getName returns.
     */
    private static final String MODULE_NAME = "ImageViewPagerModule";

    private static final String TAG = "ImageViewPagerModule";

    private static final String EVENT_NAME = "ImageViewPagerModule_DOWNLOAD";

    /**
     * Kept so the onAction callback can still emit events after showImageViewPager has returned.
     */
    private final ReactApplicationContext mReactApplicationContext;

    public ImageViewPagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * list and headers are parallel, since headers.getMap(i) is read for each list index. headers
     * needs at least as many entries as list, and any extras are ignored. showIndicator shows or
     * hides the indicator.
     */
    @ReactMethod
    public void showImageViewPager(final int startPosition, boolean showIndicator, String title, ReadableArray list, ReadableArray headers, final String eventName) {
        Log.e(MODULE_NAME, "list = " + list);
        List<ImageInfo> imageInfoList = new ArrayList<>();
        // An empty list yields an empty image list, which is still handed to the builder.
        for (int i = 0; i < list.size(); i++) {
            String url = list.getString(i);
            String encodedUrl = Uri.encode(url, "-![.:/,%?&=]");
            System.out.println("imnage = " + encodedUrl);
            ImageInfo imageInfo = new ImageInfo();
            // The same encoded URL serves as both the full image and its thumbnail.
            imageInfo.setOriginUrl(encodedUrl);
            imageInfo.setThumbnailUrl(encodedUrl);
            Map<String, String> headerMap = new HashMap<>();
            ReadableMap readableMap = headers.getMap(i);
            ReadableMapKeySetIterator entryIterator = readableMap.keySetIterator();
            while (entryIterator.hasNextKey()) {
                String key = entryIterator.nextKey();
                // Every header value is read with getString, so each entry in the JS map needs a
                // string value.
                headerMap.put(key, readableMap.getString(key));
            }
            imageInfo.setHeaders(headerMap);
            imageInfoList.add(imageInfo);
        }

        // The indicator margins and backgrounds are resource ids from ImageViewPagerResIds.
        ImageViewerBuilder.getInstance().setActivity(getCurrentActivity())
                .setIndex(startPosition)
                .setImageList(imageInfoList)
                .setTitle(title)
                .setIndicatorStyle(ImageViewerBuilder.Style.Default)

                .setAnimationDuration(300)
                .setDragEnabled(true)
                .setCenterScaleAnimEnabled(true)
                .setFadeAnimEnabled(true)
                .setHideAnimEnabled(true)
                .setHideAnimBoundViewEnabled(true)
                .setNeedBackground(false)

                .setIndicatorMarginRight(ImageViewPagerResIds.indicatorMarginRightResId)

                .setShowIndicator(showIndicator)

                .setIndicatorBottomMargin(ImageViewPagerResIds.indicatorBottomMarginResId)
                .setHideIndicatorAtSingle(true)

                .setNormalIndicatorBackground(ImageViewPagerResIds.normalIndicatorBackgroundResId)
                .setSelectIndicatorBackground(ImageViewPagerResIds.selectIndicatorBackgroundResId)

                .setOnImageClickListener(new OnImageClickListener() {

                    @Override
                    public void onClick(Activity activity, View view, int position) {
                        Log.d(TAG, "onClick: ");

                    }
                })

                .setOnImageLongClickListener(new OnImageLongClickListener() {

                    @Override
                    public boolean onLongClick(Activity activity, View view, int position) {
                        Log.d(TAG, "onLongClick: ");
                        return false;
                    }
                })

                .setOnPageChangeListener(new OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.d(TAG, "onPageScrollStateChanged: ");

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        Log.d(TAG, "onPageScrolled: ");

                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d(TAG, "onPageSelected: ");

                    }
                })

                .setImageViewerEventListener(new ImageViewerEventListener() {

                    @Override
                    public boolean interceptAction() {
                        return false;
                    }

                    @Override
                    public void onAction(Activity activity, View view, int position) {
                        // forward the position to JS under the caller's event name
                        if (mReactApplicationContext != null && eventName != null) {
                            mReactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit(eventName, position);
                        }
                    }
                })
                .show();

    }
}

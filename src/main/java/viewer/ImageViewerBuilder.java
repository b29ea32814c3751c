/*
 * Collects the viewer's settings through chained setters on one shared instance and opens
 * ImageViewerActivity from the given activity. The viewer reads these package-private fields
 * directly when it is created, so no settings travel in the intent. Settings persist between
 * shows: a value set for one show stays for the next unless it is set again. show() needs
 * setActivity, and the viewer needs setImageList.
 */
package viewer;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import listener.ImageViewerEventListener;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;
import model.ImageInfo;

/**
 * Sets up the full-screen image viewer and opens it. There is one viewer at a time, so the
 * builder is shared: ImageViewerActivity reads the settings of the last show().
 */
public class ImageViewerBuilder {

    /**
     * How the indicator shows the position. Default: one dot an image.
     */
    public enum Style {
        Default
    }

    private static final ImageViewerBuilder INSTANCE = new ImageViewerBuilder();

    /**
     * The shared instance keeps this reference after show(), holding the activity until another is
     * set.
     */
    Activity activity;
    /**
     * The page shown first; ViewPager clamps it to the list's range.
     */
    int index;
    /**
     * Stored as given; the viewer keeps reading this same list while it is open.
     */
    List<ImageInfo> imageList;
    String title;
    /**
     * The only field given a starting value. Setting it to null hides the dots, since the viewer
     * compares it with Default.
     */
    Style indicatorStyle = Style.Default;
    /**
     * 0 until set, which makes every open and close animation instant.
     */
    int animationDuration;
    boolean dragEnabled;
    boolean centerScaleAnimEnabled;
    boolean fadeAnimEnabled;
    boolean hideAnimEnabled;
    boolean hideAnimBoundViewEnabled;
    boolean needBackground;
    /**
     * A dimension resource id, not pixels; the viewer resolves it only when the indicator is
     * built.
     */
    int indicatorMarginRight;
    boolean showIndicator;
    int indicatorBottomMargin;
    boolean hideIndicatorAtSingle;
    /**
     * Drawable resource ids used as dot backgrounds; 0 gives the dot no background.
     */
    int normalIndicatorBackground;
    int selectIndicatorBackground;
    /**
     * All four listeners are optional; the viewer checks each for null before calling it.
     */
    OnImageClickListener onImageClickListener;
    OnImageLongClickListener onImageLongClickListener;
    OnPageChangeListener onPageChangeListener;
    ImageViewerEventListener imageViewerEventListener;

    public static ImageViewerBuilder getInstance() {
        return INSTANCE;
    }

    public ImageViewerBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ImageViewerBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImageViewerBuilder setImageList(List<ImageInfo> imageList) {
        this.imageList = imageList;
        return this;
    }

    public ImageViewerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ImageViewerBuilder setIndicatorStyle(Style indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        return this;
    }

    /**
     * How long the open and close animations take, in milliseconds.
     */
    public ImageViewerBuilder setAnimationDuration(int animationDuration) {
        // Also used for the spring-back after a drag too short to close the viewer.
        this.animationDuration = animationDuration;
        return this;
    }

    /**
     * A vertical drag closes the viewer.
     */
    public ImageViewerBuilder setDragEnabled(boolean dragEnabled) {
        // The viewer reads this on every touch event while it is open.
        this.dragEnabled = dragEnabled;
        return this;
    }

    /**
     * The images grow from the centre when the viewer opens.
     */
    public ImageViewerBuilder setCenterScaleAnimEnabled(boolean centerScaleAnimEnabled) {
        this.centerScaleAnimEnabled = centerScaleAnimEnabled;
        return this;
    }

    /**
     * The viewer fades in when it opens, and out when it closes.
     */
    public ImageViewerBuilder setFadeAnimEnabled(boolean fadeAnimEnabled) {
        this.fadeAnimEnabled = fadeAnimEnabled;
        return this;
    }

    /**
     * Closing is animated, not immediate.
     */
    public ImageViewerBuilder setHideAnimEnabled(boolean hideAnimEnabled) {
        this.hideAnimEnabled = hideAnimEnabled;
        return this;
    }

    /**
     * The closing animation shrinks the images within their bounds.
     */
    public ImageViewerBuilder setHideAnimBoundViewEnabled(boolean hideAnimBoundViewEnabled) {
        // Has an effect only when setHideAnimEnabled(true) is also set.
        this.hideAnimBoundViewEnabled = hideAnimBoundViewEnabled;
        return this;
    }

    /**
     * A black background behind the images; without it the screen below shows through.
     */
    public ImageViewerBuilder setNeedBackground(boolean needBackground) {
        this.needBackground = needBackground;
        return this;
    }

    /**
     * A dimension resource id.
     */
    public ImageViewerBuilder setIndicatorMarginRight(int indicatorMarginRight) {
        this.indicatorMarginRight = indicatorMarginRight;
        return this;
    }

    public ImageViewerBuilder setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    /**
     * A dimension resource id.
     */
    public ImageViewerBuilder setIndicatorBottomMargin(int indicatorBottomMargin) {
        this.indicatorBottomMargin = indicatorBottomMargin;
        return this;
    }

    public ImageViewerBuilder setHideIndicatorAtSingle(boolean hideIndicatorAtSingle) {
        this.hideIndicatorAtSingle = hideIndicatorAtSingle;
        return this;
    }

    /**
     * A drawable resource id.
     */
    public ImageViewerBuilder setNormalIndicatorBackground(int normalIndicatorBackground) {
        this.normalIndicatorBackground = normalIndicatorBackground;
        return this;
    }

    /**
     * A drawable resource id.
     */
    public ImageViewerBuilder setSelectIndicatorBackground(int selectIndicatorBackground) {
        this.selectIndicatorBackground = selectIndicatorBackground;
        return this;
    }

    public ImageViewerBuilder setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
        return this;
    }

    public ImageViewerBuilder setOnImageLongClickListener(OnImageLongClickListener onImageLongClickListener) {
        this.onImageLongClickListener = onImageLongClickListener;
        return this;
    }

    public ImageViewerBuilder setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    public ImageViewerBuilder setImageViewerEventListener(ImageViewerEventListener imageViewerEventListener) {
        this.imageViewerEventListener = imageViewerEventListener;
        return this;
    }

    /**
     * Opens the viewer over the activity given.
     */
    public void show() {
        // The viewer reads its settings when it is created, so changes made after show() but
        // before the viewer appears still take effect. A null activity throws here.
        activity.startActivity(new Intent(activity, ImageViewerActivity.class));
    }
}

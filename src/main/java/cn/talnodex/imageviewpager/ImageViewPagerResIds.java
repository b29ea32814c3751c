package cn.talnodex.imageviewpager;

/**
 * 图片放大查看组件 资源 id
 */

public final class ImageViewPagerResIds {

    public final static int firstResId;//indicatorMarginRight
    public final static int secondResId;//indicatorBottomMargin
    public final static int thirdResId;// selectBackgroundId
    public final static int fourthResId; // normalBackgroundId
    static {
        // These literal ids must equal the host app's generated values, or lookups reach other
        // resources.
        firstResId = 2131165431;

        secondResId = 2131165444;

        thirdResId = 2131165445;

        fourthResId = 2131165781;

    }

}

/*
 * Four int values are assigned once in a static initializer, and ImageViewPagerModule reads them
 * when it configures the viewer's indicator.
 */
package cn.talnodex.imageviewpager;

/**
 * 图片放大查看组件 资源 id
 */

public final class ImageViewPagerResIds {

    public final static int indicatorMarginRightResId;
    public final static int indicatorBottomMarginResId;
    public final static int selectIndicatorBackgroundResId;
    public final static int normalIndicatorBackgroundResId;
    static {
        indicatorMarginRightResId = 2131165431;

        indicatorBottomMarginResId = 2131165444;

        selectIndicatorBackgroundResId = 2131165445;

        normalIndicatorBackgroundResId = 2131165781;

    }

}

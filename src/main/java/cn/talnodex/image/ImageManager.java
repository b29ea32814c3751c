/*
 * Exposes SubsamplingScaleImageView to React Native as a view manager. createViewInstance makes
 * one view per JS element, and the path prop loads that element's image from a URI, falling back
 * to an untiled load if the first attempt fails.
 */
package cn.talnodex.image;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class ImageManager extends SimpleViewManager<SubsamplingScaleImageView> {

    @ReactProp(name = "path")
    public void setPath(final SubsamplingScaleImageView view,String path) {
        final ImageSource imageSource = ImageSource.uri(path);
        view.setImage(imageSource);
        // Each new path installs a fresh listener that replaces the previous one, so the untiled
        // fallback is available again for every path.
        view.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {
                // retry once without tiling
                view.setImage(imageSource.tilingDisabled());
                // Clearing the listener makes the untiled attempt the last one. If it also fails,
                // no callback runs again, so the retries cannot loop.
                view.setOnImageEventListener(null);

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    @Override
    public String getName() {
        // JS refers to the component by this string, so it must match the name used on the JS
        // side.
        return "TalnodexImage";
    }

    @Override
    public SubsamplingScaleImageView createViewInstance(ThemedReactContext reactContext) {
        return new SubsamplingScaleImageView(reactContext);
    }

}

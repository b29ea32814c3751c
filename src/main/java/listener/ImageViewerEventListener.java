/*
 * Callbacks for the viewer's action button. interceptAction is asked first, and onAction runs only
 * when it returns false.
 */
package listener;

import android.app.Activity;
import android.view.View;

public interface ImageViewerEventListener {
    /**
     * Returns true to swallow the action, so onAction is not called.
     */
    boolean interceptAction();

    /**
     * The viewer's action button was pressed on the image at position.
     */
    void onAction(Activity activity, View view, int position);
}

/*
 * Called on a long press on an image page in the viewer.
 */
package listener;

import android.app.Activity;
import android.view.View;

public interface OnImageLongClickListener {
    /**
     * Returns true when the long click is consumed.
     */
    boolean onLongClick(Activity activity, View view, int position);
}

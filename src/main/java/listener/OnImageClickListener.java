/*
 * Called when an image page in the viewer is tapped.
 */
package listener;

import android.app.Activity;
import android.view.View;

public interface OnImageClickListener {
    void onClick(Activity activity, View view, int position);
}

// Stand-in for the Android support library's ViewCompat (not served by the registries here):
// only the member the project calls, handed on to the framework's View.
package android.support.v4.view;

import android.graphics.Rect;
import android.view.View;

public class ViewCompat {
    public static void setClipBounds(View view, Rect clipBounds) {
        // Calls View.setClipBounds on every API level; support ViewCompat does nothing below 18.
        view.setClipBounds(clipBounds);
    }
}

/*
 * Shows one long-duration toast at a time, scaling its text size by a given factor.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LToolToast {

   public static Toast toast = null;
    public static void Show(Context context,String message,double size)
    {
        // Cancels any toast still held in the shared field first, so this class shows at most one
        // at a time. A blank message only cancels.
        if (toast!=null)
        {
            toast.cancel();
            toast=null;
        }
        if (!message.trim().isEmpty()) {
            toast = Toast.makeText(context,message, Toast.LENGTH_LONG);
            LinearLayout toastLayout = (LinearLayout) toast.getView();

            // When getView returns null, the size factor is not applied. Otherwise size multiplies
            // the current pixel size, so 1.5 makes the text half again as large.
            if (toastLayout != null) {
            TextView view = (TextView) toastLayout.getChildAt(0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * (float)size);
            }
            toast.show();
        }
    }

}

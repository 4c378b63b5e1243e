/*
 * Shows toasts in the app's colors. showColouredToast swaps the toast's default view for a padded
 * TextView with white text on the given color. The unexpected-error helper logs under the caller's
 * tag and shows its message that way in orange.
 */
package it.garnotix.myapplication.util;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import it.garnotix.myapplication.R;

public class ToastManager {

    /**
     * Shows the message in white on a background of the given resolved color.
     */
    public static void showColouredToast(int color, String message, @NonNull Context context, boolean longDuration) {
        // The message goes into both the toast and the custom view, and the custom view is what
        // appears on screen.
        Toast toast = Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        // color is an ARGB value, not a resource id, which is why the caller below resolves it
        // first.
        textView.setBackgroundColor(color);
        // Padding is in pixels, not dp.
        textView.setPadding(32, 16, 32, 16);
        toast.setView(textView);
        toast.show();
    }

    /**
     * Tells the user that something went wrong; the tag names where, in the log.
     */
    public static void showCustomToastForUnexpectedException(String logTag, @NonNull Context context) {
        Log.e(logTag, "Unexpected exception");
        showColouredToast(ContextCompat.getColor(context, R.color.rheamote_orange), context.getString(R.string.unexpected_error), context, true);
    }
}

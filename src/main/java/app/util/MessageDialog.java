/*
 * Wraps AlertDialog so that a screen builds a dialog in one call. The short constructor forwards
 * to the long one with an OK button and no listener, so pressing OK only closes the dialog.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.teltatro.klocknowface.R;

/**
 * A message with an OK button, or with the buttons and listeners the caller gives; a null text
 * leaves that button out.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, String title, String message) {
        this(context, title, message, context.getString(R.string.ok), null, null, null);
    }

    public MessageDialog(Context context, String title, String message, String positiveText, String negativeText,
                         DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        super(context);
        // title must not be null. An empty title leaves the title area out, which is how
        // ActivityMain's confirmations pass "".
        if (!title.isEmpty()) {
            setTitle(title);
        }
        setMessage(message);
        if (positiveText != null) {
            setButton(BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
        }
    }
}

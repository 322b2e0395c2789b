/*
 * Hides the on-screen keyboard for whichever screen is in front. The screen is held through a weak
 * reference, so a closed screen can still be garbage collected. When no screen is held, or the
 * held screen has no focused view, hideSoftKeyboard does nothing.
 */
package com.teltatro.klocknowface.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class KeyboardUtils {
    /** The screen in front; BaseActivity sets it on every resume. */
    static WeakReference<Activity> front = new WeakReference<>(null);

    public static void hideSoftKeyboard() {
        Activity activity = front.get();
        View view = activity == null ? null : activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

/*
 * Shows a transparent, untitled dialog holding a spinner on the main looper after graceTime,
 * unless finished is set first.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * Stand-in for the KProgressHUD library, which no registry here serves: a small working progress
 * overlay with just the members that BaseActivity touches.
 */
public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    public Dialog dialog;
    public float dimAmount;
    public Context context;
    /** kept as given */
    public int animationSpeed;
    /** in ms before the overlay shows */
    public int graceTime;
    /** posts the delayed show */
    public Handler graceTimeHandler;
    /** set by the caller to stop a pending show */
    public boolean finished;

    public KProgressHUD(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public KProgressHUD setStyle(Style style) {
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        dialog.setContentView(spinner);
        return this;
    }

    /** Shows the overlay once the grace time has passed, unless it was finished before then. */
    public KProgressHUD show() {
        finished = false;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(dimAmount);
        if (graceTimeHandler == null) {
            graceTimeHandler = new Handler(Looper.getMainLooper());
        }
        // Even with graceTime 0 the show is only posted and waits for the looper, unlike the
        // library, which shows at once when the grace time is 0.
        graceTimeHandler.postDelayed(() -> {
            if (!finished && !dialog.isShowing()) {
                dialog.show();
            }
        }, graceTime);
        return this;
    }
}

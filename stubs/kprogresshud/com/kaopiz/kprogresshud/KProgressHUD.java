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
 * overlay with just the members (in the library's shrunk names) that BaseActivity touches.
 */
public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    /** the overlay dialog */
    public Dialog a;
    /** dim amount behind the overlay */
    public float b;
    /** the context it shows in */
    public Context e_4;
    /** animation speed, kept as given */
    public int f;
    /** grace time in ms before the overlay shows */
    public int g;
    /** posts the delayed show */
    public Handler i;
    /** finished: set by the caller to stop a pending show */
    public boolean j;

    public KProgressHUD(Context context) {
        e_4 = context;
        a = new Dialog(context);
        a.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public KProgressHUD a(Style style) {
        ProgressBar spinner = new ProgressBar(e_4);
        spinner.setIndeterminate(true);
        a.setContentView(spinner);
        return this;
    }

    /** Shows the overlay once the grace time has passed, unless it was finished before then. */
    public KProgressHUD b() {
        j = false;
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        a.getWindow().setDimAmount(b);
        if (i == null) {
            i = new Handler(Looper.getMainLooper());
        }
        i.postDelayed(() -> {
            if (!j && !a.isShowing()) {
                a.show();
            }
        }, g);
        return this;
    }
}

/*
 * Follows the launcher intent through at most two screens. Each activity is built and set up with
 * the intent that led to it, and its visible views are printed. Three seconds of main-looper time
 * then let it start the next activity, whose intent drives the next round. print walks the view
 * tree depth first, skips hidden branches and prints only leaves.
 */
package com.teltatro.klocknowface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test (surefire's default names leave it out): the README's start command. It starts the
 * app under Robolectric from its launcher activity, as Android does, and prints what the launcher
 * screen and the screen it opens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops after two screens or as soon as an activity starts nothing; a missing launch
        // intent gives no output at all.
        for (int screen = 0; screen < 2 && intent != null; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName() + " (" + activity.getTitle() + ")");
            print(activity, activity.findViewById(android.R.id.content), "");
            // Three seconds is more than the two the splash test needs for its hand-off;
            // getNextStartedActivity then returns the intent it fired, or null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private void print(Activity activity, View view, String indent) {
        // An invisible or gone view hides its whole subtree, since the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String shown = "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, which prints as hint "null" when none is set.
            shown = text.getText().length() > 0 ? " \"" + text.getText() + "\"" : " hint \"" + text.getHint() + "\"";
        } else if (view instanceof ImageView) {
            // getCreatedFromResId gives the resource id the drawable was loaded from, which is
            // printed as its entry name.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            shown = " image " + activity.getResources().getResourceEntryName(image);
        }
        // Only leaves are printed; groups add no line and pass the same indent on, so the output
        // is flat.
        if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + shown);
            return;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            print(activity, ((ViewGroup) view).getChildAt(i), indent);
        }
    }
}

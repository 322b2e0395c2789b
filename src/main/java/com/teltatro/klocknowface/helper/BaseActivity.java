/*
 * Shared base for the app's screens: it closes the screen on back or the toolbar home button,
 * shows and hides one reusable spinner, and runs an idle check on every resume that may raise a
 * device password dialog. The check keeps a millisecond timestamp under the "alert_password"
 * preference and refreshes it on each resume that comes inside the five-minute window. While the
 * dialog is up, reauthenticate sends the stored username with the typed password to the login API.
 * Only an admin answer writes a new timestamp and dismisses the dialog.
 */
package com.teltatro.klocknowface.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltatro.klocknowface.R;
import com.teltatro.klocknowface.login.ActivityLogin;
import com.kaopiz.kprogresshud.KProgressHUD;

import app.network.api.ApiClient;
import app.network.api.ApiService;
import app.util.AppUtils;
import app.util.DevicePasswordDialog;
import app.util.HomeKeyListener;
import app.util.HomeKeyReceiverManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created the first time the alert fires and reused after that, so repeated resumes reshow one
     * dialog rather than stacking new ones.
     */
    public DevicePasswordDialog passwordDialog;
    public KProgressHUD progressHud;

    public HomeKeyReceiverManager homeKeyReceiverManager = new HomeKeyReceiverManager(this);

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftKeyboard();
        AppUtils.getInstance().finishActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks are empty, so home key presses are received but cause no action here.
        homeKeyReceiverManager.homeKeyListener = new HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
            }

            @Override
            public void onHomeKeyLongPressed() {
            }
        };
        // the instance is not kept; only its creation matters
        homeKeyReceiverManager.new HomeKeyReceiver();
    }

    public void hideProgress() {
        if (progressHud != null) {
            progressHud.finished = true;
            if (progressHud.context != null && !((Activity)progressHud.context).isFinishing()) {
                if (!(progressHud.dialog == null || !progressHud.dialog.isShowing())) {
                    progressHud.dialog.dismiss();
                }
            }
            // Removing all callbacks from the grace-time handler stops anything still queued there
            // from running after the spinner is hidden.
            if (progressHud.graceTimeHandler != null) {
                progressHud.graceTimeHandler.removeCallbacksAndMessages(null);
                progressHud.graceTimeHandler = null;
            }
        }
    }

    public void showProgress() {
        try {
            // The HUD is built once per activity: an indeterminate spinner, cancelable with no
            // cancel listener, half-dimmed background and a grace time of 100. Later calls only
            // reshow it.
            if (this.progressHud == null) {
                KProgressHUD hud = new KProgressHUD(this);
                hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                hud.dialog.setCancelable(true);
                hud.dialog.setOnCancelListener(null);
                hud.animationSpeed = 2;
                hud.dimAmount = 0.5f;
                hud.graceTime = 100;
                hud.show();
                progressHud = hud;
            } else {
                try {
                    progressHud.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the toolbar's up button; it closes the screen the same way back
        // does and returns true so the event is consumed.
        if (id == android.R.id.home) {
            AppUtils.getInstance().finishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A weak reference records this as the front activity without keeping it alive after it is
        // destroyed.
        KeyboardUtils.front = new java.lang.ref.WeakReference<>(this);

        checkPasswordAlert();
    }

    /**
     * Returns true only when the dialog was shown. Example: a stored 1,000,000 with now at
     * 1,200,000 gives 200,000 ms, under 300,000, so the stamp moves to 1,200,000; a resume at
     * 1,600,000 gives 400,000 and the dialog shows. That branch leaves the stamp unchanged, so
     * every later resume shows the dialog again until reauthenticate stores a new time.
     */
    public boolean checkPasswordAlert() {
        boolean alerted = false;

        if (!(this instanceof ActivityLogin)) {
            String lastAlert = AppUtils.getInstance().getPref(this, "alert_password");
            if (!lastAlert.isEmpty()) {
                long last = Long.parseLong(lastAlert);
                // ask for the password again once five minutes have passed
                if (System.currentTimeMillis() - last >= 300000L) {
                    alerted = true;
                    try {
                        if (passwordDialog == null) {
                            passwordDialog = new DevicePasswordDialog(this);
                        }
                        passwordDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    AppUtils.getInstance().putPref(this, "alert_password", (System.currentTimeMillis()) + "");
                }
            } else {
                AppUtils.getInstance().putPref(this, "alert_password", (System.currentTimeMillis()) + "");
            }
        }

        return alerted;
    }

    /**
     * Reads the username from the "user" JSON that ActivityLogin.login saves in the "login"
     * preferences. If that text is not valid JSON, the constructor throws and the catch below
     * handles it before any spinner or request starts.
     */
    public void reauthenticate(final String password) {
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        String userInfo = prefs.getString("user", "");

        try {
            JSONObject jsonObject = new JSONObject(userInfo);

            String username = jsonObject.optString("username");
            showProgress();
            Call<JsonObject> call = ApiClient.createLoginRetrofit(this).create(ApiService.class).login(username, password);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    hideProgress();

                    int code = response.code();
                    if (code == Constant.ApiCode.SUCCESS.codeNumber) {
                        try {
                            JSONObject responseObj = new JSONObject(response.body() + "");
                            JSONObject obj = responseObj.getJSONObject("data");

                            String role_type = obj.optString("role_type");
                            int is_admin = obj.optInt("is_admin");
                            // Admin is accepted by role_type in any letter case or by is_admin
                            // equal to 1. Missing fields give an empty string and 0, which count
                            // as not admin.
                            if (role_type.toLowerCase().equals("admin") || is_admin == 1) {
                                String time = System.currentTimeMillis() + "";
                                // A fresh stamp restarts the five-minute window; without it the
                                // next resume would raise the dialog again.
                                AppUtils.getInstance().putPref(BaseActivity.this, "alert_password", time);

                                if (passwordDialog != null) {
                                    passwordDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(BaseActivity.this, getString(R.string.message_invalid_role), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    } else {
                        String message = response.message();
                        // 401 means the password was rejected, so a localized credentials message
                        // replaces the HTTP reason phrase.
                        if (code == Constant.ApiCode.INVALID_TOKEN.codeNumber) {
                            message = getString(R.string.message_invalid_username_password);
                        }
                        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    hideProgress();

                    t.getMessage();
                    Toast.makeText(BaseActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

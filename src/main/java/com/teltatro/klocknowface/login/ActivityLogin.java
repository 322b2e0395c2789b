/*
 * Login screen for admin users. If the "login" preferences already hold a user, it goes straight
 * to ActivityMain and finishes without binding any views. Otherwise it wires a password visibility
 * toggle and a login button that checks the fields and calls login. A successful admin login saves
 * the token details and the user data object to those preferences, which this screen's start-up
 * check and BaseActivity.reauthenticate read later, then opens ActivityMain and closes itself.
 */
package com.teltatro.klocknowface.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltatro.klocknowface.ActivityMain;
import com.teltatro.klocknowface.R;
import com.teltatro.klocknowface.helper.BaseActivity;
import com.teltatro.klocknowface.helper.Constant;

import app.network.api.ApiClient;
import app.network.api.ApiService;
import app.util.AppUtils;
import app.util.MessageDialog;
import com.google.gson.JsonObject;

import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityLogin extends BaseActivity {
	public SharedPreferences prefs;
	public TextView versionText;
	public Button loginButton;
	public EditText usernameField;
	public EditText passwordField;
	public ImageView hidePasswordIcon;
	/**
	 * Starts false, and the toggle treats false as masked, so the first tap reveals the text.
	 */
	public boolean passwordVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
		String user = prefs.getString("user", "");

		if (Objects.requireNonNull(user).isEmpty()) {
			loginButton = findViewById(R.id.btn_login);
			usernameField = findViewById(R.id.edt_username);
			passwordField = findViewById(R.id.edt_password);
			hidePasswordIcon = findViewById(R.id.iv_hide_show_password);
			versionText = findViewById(R.id.tv_app_version);
			versionText.setText("Version: " + AppUtils.getInstance().getAppVersionName(this));

			hidePasswordIcon.setOnClickListener(v -> {
                if (passwordVisible) {
					passwordField.setTransformationMethod(new PasswordTransformationMethod());
					passwordVisible = false;
					hidePasswordIcon.setImageResource(R.drawable.invisible);
                } else {
					passwordField.setTransformationMethod(null);
					passwordVisible = true;
					hidePasswordIcon.setImageResource(R.drawable.visible_eye);
                }

				// Keeps the cursor at the end of the typed password after the transformation is
				// swapped.
				passwordField.setSelection(passwordField.getText().toString().length());
            });

			loginButton.setOnClickListener(v -> {
                // Only the username is trimmed: spaces in a password are kept, and a username made
                // only of spaces counts as empty.
                String username = usernameField.getText().toString().trim(), password = passwordField.getText().toString();

				if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(ActivityLogin.this, "Please input all requirements.", Toast.LENGTH_SHORT).show();
                } else {
                    username = AppUtils.getInstance().stripAccountPrefix(ActivityLogin.this, username);
					login(username, password);
                }
            });
		} else {
			AppUtils.getInstance().startActivityNewTask(this, ActivityMain.class, null, false);
			AppUtils.getInstance().finishActivity(this);
		}
	}

	/**
	 * Sends the credentials through the login Retrofit call asynchronously; both callbacks hide
	 * the spinner shown here before doing anything else.
	 */
	public final void login(String username, String password) {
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
						// Same admin rule as BaseActivity.reauthenticate: role_type "admin" in any
						// letter case, or is_admin equal to 1.
						if (role_type.toLowerCase().equals("admin") || is_admin == 1) {
							JSONObject auth = obj.getJSONObject("auth");

							String token = auth.optString("token");
							String expires = auth.optString("expires");
							String type = auth.optString("type");

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("token", token);
							editor.putString("expires", expires);
							editor.putString("type", type);
							// The whole data object is stored as text under "user"; its presence
							// is what makes onCreate skip this screen next time.
							editor.putString("user", obj + "");
							editor.apply();

							AppUtils.getInstance().startActivity(ActivityLogin.this, ActivityMain.class);
							// Finishing after the start keeps the login screen out of the back
							// stack.
							AppUtils.getInstance().finishActivity(ActivityLogin.this);
						} else {
							new MessageDialog(ActivityLogin.this, "", getString(R.string.message_invalid_role)).show();
						}
					} catch (Exception ex) {
						// A body without a data or auth object ends here, and the user sees no
						// message.
						ex.getMessage();
					}
				} else {
					MessageDialog dialog;
					// 401 gets a localized credentials message; any other status shows the HTTP
					// reason phrase.
					if (code == Constant.ApiCode.INVALID_TOKEN.codeNumber) {
						dialog = new MessageDialog(ActivityLogin.this, "", getString(R.string.message_invalid_username_password));
					} else {
						dialog = new MessageDialog(ActivityLogin.this, "", response.message() + "");
					}
					dialog.show();
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				hideProgress();

				// Appending "" shows the text "null" when the throwable has no message.
				String message = t.getMessage();
				MessageDialog dialog = new MessageDialog(ActivityLogin.this, "", message + "");
				dialog.show();
			}
		});
	}
}

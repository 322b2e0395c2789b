/*
 * Builds a non-cancelable dialog from its own layout. Its OK button reads the typed password each
 * time it is pressed and passes it to BaseActivity.reauthenticate. The dialog has no other way to
 * close, so back and touches outside leave it open.
 */
package app.util;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.teltatro.klocknowface.R;
import com.teltatro.klocknowface.helper.BaseActivity;

/**
 * Asks for the signed-in account's password again. OK hands it to reauthenticate, which closes
 * the dialog only for an admin answer.
 */
public class DevicePasswordDialog extends AppCompatDialog {

    public DevicePasswordDialog(BaseActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_device_password);
        setTitle(R.string.message_password);
        setCancelable(false);
        EditText passwordField = findViewById(R.id.edt_device_password);
        findViewById(R.id.btn_ok).setOnClickListener(v -> activity.reauthenticate(passwordField.getText().toString()));
    }
}

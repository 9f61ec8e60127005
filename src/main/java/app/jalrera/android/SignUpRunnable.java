/*
 * Validates the sign-up form and starts authentication. It clears old field errors, normalizes the
 * username and checks the password bounds. If both pass, it empties the password box and hands the
 * values, the activity's registering flag and the checkbox state to an AuthStartTask. Any failed
 * check sets one field error and returns without starting a task.
 */
package app.jalrera.android;

import android.widget.EditText;

import com.google.android.material.checkbox.MaterialCheckBox;

import com.google.android.material.textfield.TextInputEditText;

public final class SignUpRunnable implements Runnable {
    public final MainActivity activity;
    public final Ui.Field usernameField;
    public final Ui.Field passwordField;
    public final EditText usernameInput;
    public final TextInputEditText passwordInput;
    public final MaterialCheckBox agreeBox;
    public final String token;

    public SignUpRunnable(MainActivity activity, Ui.Field usernameField, Ui.Field passwordField, TextInputEditText usernameInput, TextInputEditText passwordInput, MaterialCheckBox agreeBox, String token) {
        this.activity = activity;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.agreeBox = agreeBox;
        this.token = token;
    }

    @Override
    public void run() {
        // Errors from an earlier attempt are cleared first so only the current failure is shown.
        usernameField.layout().setError(null);
        passwordField.layout().setError(null);
        String username;
        try {
            // normalizeUsername signals an unusable name by throwing IllegalArgumentException,
            // which becomes the username field error.
            username = ChatSession.normalizeUsername(usernameInput.getText().toString());
        } catch (IllegalArgumentException exception) {
            usernameField.layout().setError("Use 3-32 lowercase letters, numbers, underscores or hyphens");
            return;
        }
        String password = passwordInput.getText().toString();
        // String length counts UTF-16 units, so the byte limit is checked separately: 30
        // three-byte characters pass the 12-64 range but encode to 90 bytes and are rejected.
        if (password.length() < 12 || password.length() > 64 || password.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 72) {
            passwordField.layout().setError("Use 12-64 characters, up to 72 UTF-8 bytes");
            return;
        }
        boolean finalNotices = activity.registering;
        boolean acceptedAge = agreeBox.isChecked();
        var session = activity.session;
        // The box is emptied before the task starts; the password string itself is still passed
        // on.
        passwordInput.setText("");
        activity.startTask(new AuthStartTask(activity, session, token, username, password, finalNotices, acceptedAge));
    }
}

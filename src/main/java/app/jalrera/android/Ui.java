package app.jalrera.android;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/** Form parts built by UiFactory. */
public final class Ui {
    private Ui() {}

    /** A labelled text field: its root view, its TextInputLayout and its input. */
    public record Field(View view, TextInputLayout layout, EditText input) {}
}

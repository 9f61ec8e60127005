package app.jalrera.android;

import android.widget.EditText;

/** The composer's text input; host tells whether typed faces turn into emoji. */
public final class ComposerField extends EditText {
    public final MainActivity host;

    public ComposerField(MainActivity host) {
        super(host);
        this.host = host;
    }
}

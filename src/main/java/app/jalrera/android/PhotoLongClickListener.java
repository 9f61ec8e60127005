package app.jalrera.android;

import android.view.View;

/** Long press on the photo viewer's image: hands the viewer to the save callback. */
public final class PhotoLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final PhotoViewerDialog dialog;
    public final ResultConsumer callback;

    public PhotoLongClickListener(int kind, PhotoViewerDialog dialog, ResultConsumer callback) {
        this.kind = kind;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override public boolean onLongClick(View v) {
        callback.accept(dialog);
        return true;
    }
}

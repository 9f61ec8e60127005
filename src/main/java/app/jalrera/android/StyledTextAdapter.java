/*
 * ArrayAdapter for dialog list items that restyles every row from the base adapter. Each row gets
 * 13sp text in the theme's typeface(500) and the shared text color, 12dp vertical padding, a 52dp
 * minimum height and wrapping text.
 */
package app.jalrera.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class StyledTextAdapter extends ArrayAdapter {
    public final AlertDialogWrapper host;

    public StyledTextAdapter(AlertDialogWrapper host, Context context, int resource, CharSequence[] items) {
        super(context, resource, items);
        this.host = host;
    }

    @Override public final View getView(int index, View convertView, ViewGroup parent) {
        // Every property is set again on each call, including for recycled convertView rows, so a
        // reused row always ends up with the same style.
        TextView view = (TextView) super.getView(index, convertView, parent);
        view.setTextSize(13.0F);
        view.setTypeface(host.theme.typeface(500));
        view.setTextColor(UiFactory.textColor);
        view.setLetterSpacing(0f);
        view.setPadding(host.theme.dp(4), host.theme.dp(12), host.theme.dp(4), host.theme.dp(12));
        view.setMinHeight(host.theme.dp(52));
        view.setSingleLine(false);
        // Rows are recycled between positions, so they do not save view state.
        view.setSaveEnabled(false);
        // Ignore touches that pass through an overlapping window.
        view.setFilterTouchesWhenObscured(true);
        return view;
    }
}

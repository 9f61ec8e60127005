/*
 * Item click listener that routes each click by mode. Mode 0 inserts the chosen emoji into the
 * message input, mode 1 selects a remote photo to load, and other modes forward the click to a
 * dialog's single-choice or multi-choice listener.
 */
package app.jalrera.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public ItemClickDispatcher(KeyEvent.Callback target, int mode) { this.target = target; this.mode = mode; }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                EmojiPickerView picker = (EmojiPickerView) target;
                if (position >= picker.emojis.size()) return;
                String emoji = (String) picker.emojis.get(position);
                MainActivity host = (MainActivity) picker.listener.target;
                if (host.messageInput == null || !host.messageInput.isEnabled()) return;
                // Negative selection positions become 0 and the pair is put in order, so the emoji
                // replaces the selected range whichever end the cursor started from.
                int selStart = Math.max(0, host.messageInput.getSelectionStart());
                int selEnd = Math.max(0, host.messageInput.getSelectionEnd());
                int start = Math.min(selStart, selEnd), end = Math.max(selStart, selEnd);
                // The length after replacement is checked against 4096. For example, 4090
                // characters with 3 selected plus a 2-character emoji gives 4089, so the insert
                // goes ahead.
                int nextLength = host.messageInput.length() - (end - start) + emoji.length();
                if (nextLength > 4096) { host.onMessageTooLong(); return; }
                host.messageInput.getText().replace(start, end, emoji);
                host.messageInput.setSelection(Math.min(start + emoji.length(), host.messageInput.length()));
                if (host.emojiPicker != null) {
                    List<String> recent = host.emojiPicker.recent;
                    // The emoji moves to the front of the recent list without a duplicate, and the
                    // list is then cut back to 24 entries.
                    recent.remove(emoji); recent.add(0, emoji);
                    while (recent.size() > 24) recent.remove(recent.size() - 1);
                }
                return;
            }
            case 1: {
                RemotePhotosActivity photos = (RemotePhotosActivity) target;
                RemotePhotoState state = photos.photoState;
                if (state == null) return;
                // Changes happen under the state's lock. An unready or closed state, or an unknown
                // id, leaves the state untouched; otherwise the old photo is cleared and revision
                // rises by one.
                synchronized (state) {
                    if (state.ready && !state.closed && state.photoIds.contains(id)) {
                        state.selectedId = id;
                        state.pendingId = id;
                        state.photo = null;
                        state.status = "Loading photo...";
                        state.revision++;
                    }
                }
                return;
            }
            default: {
                AlertDialogWrapper dialog = (AlertDialogWrapper) target;
                // A null checked array means a single-choice list. Otherwise, the list view's
                // check state is copied into the array before the multi-choice listener receives
                // it.
                if (dialog.builder.checked == null) dialog.builder.listener.onClick(dialog, position);
                else {
                    dialog.builder.checked[position] = dialog.listView.isItemChecked(position);
                    dialog.builder.multiChoiceListener.onClick(dialog, position, dialog.builder.checked[position]);
                }
                return;
            }
        }
    }
}

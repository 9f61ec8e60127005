/*
 * Turns a typed text emoticon into its emoji when a separator character follows it, and lets an
 * immediate backspace over that separator undo the conversion. onTextChanged only records what the
 * edit allows: checkPosition for a newly typed separator and revertPending when the recorded
 * change's boundary was just deleted. afterTextChanged then edits the text with suppressed set, so
 * the watcher ignores the change events its own replace calls cause. A reverted face gets an
 * EmoticonSpan, which hasMatchingSpan uses to keep that exact text from being converted again.
 */
package app.jalrera.android;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;

public final class EmoticonTextWatcher implements TextWatcher {

    public boolean suppressed;
    /**
     * -1 means no check is due; otherwise it is the index of the separator that ends the candidate
     * face.
     */
    public int checkPosition = -1;
    public boolean revertPending;
    /**
     * Holds the last conversion until any edit other than deleting its boundary clears it.
     */
    public EmoticonTextWatcher.Change pendingChange;

    public final ComposerField owner;

    public EmoticonTextWatcher(ComposerField input) {
        owner = input;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (suppressed) {
            return;
        }
        // Only a separator typed as the last inserted character can end an emoticon.
        checkPosition = owner.host.emoticonsDisabled || count <= 0
                || !EmoticonTable.isSpaceChar(text.charAt(start + count - 1))
                ? -1 : start + count - 1;
        // Deleting the boundary that produced the symbol reverts that edit.
        revertPending = pendingChange != null && before == 1 && count == 0
                && start == pendingChange.boundary();
        if (!revertPending) {
            pendingChange = null;
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (suppressed) {
            return;
        }
        suppressed = true;
        try {
            if (revertPending) {
                revertEmoticon(text);
                return;
            }
            if (checkPosition >= 0 && checkPosition < text.length()) {
                findEmoticon(text, checkPosition);
            }
        } finally {
            suppressed = false;
            revertPending = false;
            checkPosition = -1;
        }
    }

    /**
     * Walks back from the separator to the previous separator or the text start, giving up once
     * the word passes 12 characters. For hi :-) with a space typed at 6, start stops at 3 and :-)
     * is replaced; with a two-char emoji the stored boundary becomes 6 + 2 - 3 = 5, where the
     * space now sits.
     */
    public void findEmoticon(Editable text, int boundary) {
        int start = boundary;
        while (start > 0 && !EmoticonTable.isSpaceChar(text.charAt(start - 1))) {
            if (boundary - --start > 12) {
                return;
            }
        }
        Emoticons.Found found = EmoticonTable.find(text, start, boundary);
        if (found == null || hasMatchingSpan(text, found)) {
            return;
        }
        String original = text.subSequence(found.start(), found.end()).toString();
        text.replace(found.start(), found.end(), found.emoji());
        pendingChange = new EmoticonTextWatcher.Change(found.emoji(), found.start(),
                boundary + found.emoji().length() - original.length(), original, 0);
    }

    /**
     * Restores the face only if the emoji is still at its recorded start; a cursor at or past the
     * emoji's end then moves by the length difference between face and emoji.
     */
    public void revertEmoticon(Editable text) {
        EmoticonTextWatcher.Change applied = pendingChange;
        pendingChange = null;
        int end = applied.start() + applied.emoji().length();
        if (end > text.length()
                || !text.subSequence(applied.start(), end).toString().equals(applied.emoji())) {
            return;
        }
        int selection = Selection.getSelectionStart(text);
        text.replace(applied.start(), end, applied.face());
        text.setSpan(new EmoticonSpan(), applied.start(),
                applied.start() + applied.face().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (selection >= end) {
            Selection.setSelection(text,
                    selection - applied.emoji().length() + applied.face().length());
        }
    }

    /** A conversion that deleting its boundary right after can revert. */
    public record Change(String emoji, int start, int boundary, String face, int flags) {}

    public static boolean hasMatchingSpan(Editable text, Emoticons.Found match) {
        for (EmoticonSpan span : text.getSpans(match.start(), match.end(), EmoticonSpan.class)) {
            if (text.getSpanStart(span) == match.start()
                    && text.getSpanEnd(span) == match.end()) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Supplies cells for two grids, and the constructor used decides which one: emoji text cells read
 * from the picker's emojis list, or photo cells keyed by the Long ids in data. For photos, getView
 * copies a cached thumbnail out of the activity's PhotoSessionState under that object's lock. It
 * queues a fetch when no thumbnail is cached, decodes the copy outside the lock and wipes the copy
 * afterwards. Every method switches on mode and casts host and data to match.
 */
package app.jalrera.android;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Adapter for the emoji picker (mode 0) and the remote photo grid (mode 1).
public final class GridAdapter extends BaseAdapter {
    public final int mode;
    public final KeyEvent.Callback host;
    /**
     * In mode 0 this is the MainActivity used to build and style cells; in mode 1 it is the
     * List<Long> of photo ids, which starts empty until it is replaced.
     */
    public Object data;

    public GridAdapter(RemotePhotosActivity activity) {
        mode = 1;
        host = activity;
        data = Collections.emptyList();
    }

    public GridAdapter(EmojiPickerView picker, MainActivity activity) {
        mode = 0;
        host = picker;
        data = activity;
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0: return ((EmojiPickerView) host).emojis.size();
            default: return ((List<Long>) data).size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (mode) {
            case 0: return (String) ((EmojiPickerView) host).emojis.get(position);
            default: return ((List<Long>) data).get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        switch (mode) {
            case 0: return position;
            // Photo ids double as item ids, which is why hasStableIds reports true only for
            // photos; emoji cells use their position as the id.
            default: return ((List<Long>) data).get(position);
        }
    }

    @Override
    public boolean hasStableIds() {
        if (mode == 1) {
            return true;
        }
        return super.hasStableIds();
    }

    @Override
    public View getView(int position, View recycled, ViewGroup parent) {
        switch (mode) {
            case 0: {
                // Emoji cell: a text label.
                EmojiPickerView picker = (EmojiPickerView) host;
                MainActivity activity = (MainActivity) data;
                TextView cell;
                // Only fresh TextViews are styled; a recycled cell keeps its setup and just
                // receives new text.
                if (recycled instanceof TextView) {
                    cell = (TextView) recycled;
                } else {
                    cell = new TextView(activity);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    cell.setGravity(Gravity.CENTER);
                    cell.setIncludeFontPadding(false);
                    cell.setTypeface(Typeface.DEFAULT);
                    cell.setLayoutParams(
                            new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    picker.style.dp(46)));
                    // Gives the cell the theme's borderless touch ripple, and the TypedArray is
                    // recycled right after it is read.
                    TypedArray attrs =
                            activity.obtainStyledAttributes(
                                    new int[] {android.R.attr.selectableItemBackgroundBorderless});
                    cell.setBackground(attrs.getDrawable(0));
                    attrs.recycle();
                }
                String emoji = (String) picker.emojis.get(position);
                cell.setText(emoji);
                cell.setContentDescription(emoji);
                return cell;
            }
            default: {
                RemotePhotosActivity activity = (RemotePhotosActivity) host;
                ImageView cell;
                if (recycled instanceof ImageView) {
                    cell = (ImageView) recycled;
                } else {
                    cell = new SquareImageView(activity);
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setBackgroundColor(UiFactory.surfaceColor);
                    cell.setLayoutParams(
                            new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.MATCH_PARENT,
                                    activity.ui.dp(96)));
                    // The cell keeps no saved state, and touches that arrive while another window
                    // covers it are filtered out.
                    cell.setSaveEnabled(false);
                    cell.setFilterTouchesWhenObscured(true);
                }
                byte[] encoded = null;
                // A recycled cell may still show another photo or the muted tint, so both are
                // cleared before deciding what to show.
                cell.setImageDrawable(null);
                cell.clearColorFilter();
                cell.setContentDescription("Photo " + (position + 1));
                // Copy the cached thumbnail, queueing a fetch when it is missing.
                PhotoSessionState composer = activity.composer;
                if (composer != null) {
                    Long id = ((List<Long>) data).get(position);
                    synchronized (composer) {
                        byte[] cached = (byte[]) composer.thumbnails.get(id);
                        // A fetch is queued only while the session is running and not stopped, the
                        // id has not failed before, and fewer than 24 ids sit in requested;
                        // otherwise the placeholder stays until a later bind.
                        if (cached == null && !composer.stopped && composer.running
                                && !composer.failed.contains(id) && composer.requested.size() < 24) {
                            composer.requested.add(id);
                        }
                        if (cached != null) {
                            // Cloning lets decoding run outside the lock, and the later wipe
                            // zeroes only the copy, never the cached bytes.
                            encoded = cached.clone();
                        }
                    }
                }
                if (encoded != null) {
                    try {
                        // The decoder gets a ScaledDecoderListener built with 320. Any failure,
                        // including corrupt bytes, falls back to the muted placeholder icon.
                        Bitmap bitmap = ImageDecoder.decodeBitmap(
                                ImageDecoder.createSource(ByteBuffer.wrap(encoded)),
                                new ScaledDecoderListener(320));
                        cell.setImageBitmap(bitmap);
                    } catch (Exception ignored) {
                        cell.setImageResource(R.drawable.ic_image);
                        cell.setColorFilter(UiFactory.mutedColor);
                    } finally {
                        // Wipe the copied bytes once decoded.
                        Arrays.fill(encoded, (byte) 0);
                    }
                } else {
                    // No thumbnail is available yet, so the tinted placeholder is shown.
                    cell.setImageResource(R.drawable.ic_image);
                    cell.setColorFilter(UiFactory.mutedColor);
                }
                return cell;
            }
        }
    }
}

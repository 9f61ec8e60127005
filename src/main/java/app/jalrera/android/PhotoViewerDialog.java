/*
 * Shows one received photo full screen in a dialog with a close button. When configure is called
 * with two or more images, it adds a counter, previous and next buttons and swipe gestures.
 * navigate does not swap the image itself; it hands the target index to a PhotoPageLoader. The
 * dialog holds the bitmap and the optional encoded bytes. release recycles the bitmap and zeroes
 * the bytes when the dialog stops, after which navigation is refused.
 */
package app.jalrera.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

/** Full-screen viewer for a received photo with optional previous/next navigation. */
public final class PhotoViewerDialog extends Dialog {
    public ImageButton nextButton;

    public ImageButton previousButton;
    public GestureDetector gestures;
    public TextView counter;
    public Bitmap bitmap;
    /**
     * This holds the encoded form of the photo. When it is null, the long-press and save actions
     * are not added; release zeroes it and sets it to null.
     */
    public byte[] imageBytes;
    public int count = 1;
    public int index;
    public PhotoPageLoader listener;
    /**
     * pending is set when a page request has gone to the listener, and it blocks further requests.
     * Nothing in this class clears it.
     */
    public boolean pending;
    public boolean released;
    public final FrameLayout root;
    public final UiFactory styler;
    public final ImageView image;

    /**
     * encodedImage may be null, and shareCallback is only wired up when it is not.
     */
    public PhotoViewerDialog(MainActivity activity, Bitmap image, byte[] encodedImage, ResultConsumer shareCallback) {
        super(activity, R.style.Theme_Jalrera_PhotoViewer);
        bitmap = image;
        imageBytes = encodedImage;
        styler = new UiFactory(activity);
        root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        root.setSaveEnabled(false);
        this.image = new ImageView(activity);
        this.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.image.setImageBitmap(image);
        this.image.setContentDescription("Received photo");
        this.image.setSaveEnabled(false);
        this.image.setFilterTouchesWhenObscured(true);
        root.addView(this.image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The long-press and accessibility actions both depend on the encoded bytes, so they exist
        // only when those bytes do.
        if (encodedImage != null) {
            this.image.setOnLongClickListener(new PhotoLongClickListener(1, this, shareCallback));
            ViewCompat.addAccessibilityAction(this.image, "Save to gallery", new DeferredAction(19, this, shareCallback));
        }
        ImageButton close = new ImageButton(activity);
        close.setImageResource(R.drawable.ic_x);
        close.setColorFilter(Color.WHITE);
        close.setBackground(styler.roundedBackground(0x99000000, 24, 0));
        int controlPadding = styler.dp(12);
        close.setPadding(controlPadding, controlPadding, controlPadding, controlPadding);
        close.setContentDescription("Close photo");
        close.setTooltipText("Close photo");
        close.setFilterTouchesWhenObscured(true);
        close.setSaveEnabled(false);
        close.setOnClickListener(new DismissClickListener(this, 2));
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                styler.dp(48), styler.dp(48),
                Gravity.TOP | Gravity.END);
        int closeMargin = styler.dp(8);
        closeParams.setMargins(closeMargin, closeMargin, closeMargin, 0);
        root.addView(close, closeParams);
        // VaultTask receives the close button and its layout params as the insets listener,
        // because the window is drawn edge to edge below.
        VaultTask insetsListener = new VaultTask(this, closeParams, close, 24);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // FLAG_SECURE keeps the photo out of screenshots and off non-secure displays.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            // setHideOverlayWindows exists only from API 31, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 31) {
                window.setHideOverlayWindows(true);
            }
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Content draws behind the system bars, and insets are left to the listener set above.
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }

    /**
     * Both buttons use the right chevron, and the caller rotates the previous one. navDirection is
     * handed to the ClickDispatcher together with the dialog.
     */
    public final ImageButton addNavButton(int gravity, int navDirection, String description) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(R.drawable.ic_chevron_right);
        button.setColorFilter(Color.WHITE);
        UiFactory factory = styler;
        button.setBackground(factory.roundedBackground(0x99000000, 24, 0));
        int buttonPadding = factory.dp(12);
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        button.setContentDescription(description);
        button.setTooltipText(description);
        button.setFilterTouchesWhenObscured(true);
        button.setSaveEnabled(false);
        button.setOnClickListener(new ClickDispatcher(this, navDirection, 2));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                styler.dp(48), styler.dp(48), Gravity.CENTER_VERTICAL | gravity);
        int margin = styler.dp(8);
        params.setMargins(margin, 0, margin, 0);
        root.addView(button, params);
        return button;
    }

    public final void navigate(int delta) {
        int target = index + delta;
        PhotoPageLoader acceptor = listener;
        // A request goes out only when a listener exists, none is pending, the dialog is not
        // released and the target is in range. For example, with index 2 and count 3, a delta of 1
        // gives 3 and is ignored.
        if (acceptor != null && !pending && target >= 0 && target < count && !released) {
            // pending is set before the call, so a second tap or swipe cannot start another
            // request in the meantime.
            pending = true;
            acceptor.accept(target);
        }
    }

    /**
     * selectedIndex is stored as given, without clamping, and the counter and button visibility
     * follow it.
     */
    public final void configure(int imageCount, int selectedIndex, PhotoPageLoader listener) {
        // count is kept at least one, so an imageCount of 0 or less behaves like a single photo.
        count = Math.max(1, imageCount);
        index = selectedIndex;
        this.listener = listener;
        // With fewer than two images, no counter, buttons or gesture detector are created.
        // updateCounter and dispatchTouchEvent check for these nulls.
        if (count < 2) {
            return;
        }
        counter = new TextView(getContext());
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(13);
        counter.setTypeface(Typeface.DEFAULT_BOLD);
        counter.setGravity(Gravity.CENTER);
        counter.setBackground(styler.roundedBackground(0x99000000, 16, 0));
        counter.setPadding(
                styler.dp(14), styler.dp(6),
                styler.dp(14), styler.dp(6));
        counter.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        counterParams.topMargin = styler.dp(14);
        root.addView(counter, counterParams);
        previousButton = addNavButton(Gravity.START, -1, "Previous photo");
        // This turns the right chevron to point left.
        previousButton.setRotation(180f);
        nextButton = addNavButton(Gravity.END, 1, "Next photo");
        gestures = new GestureDetector(getContext(), new SwipeListener(this));
        updateCounter();
    }

    public final void release() {
        // The flag makes release idempotent, so calling it again after onStop does nothing.
        if (released) {
            return;
        }
        released = true;
        // The bitmap is detached from the view before it is recycled, so the ImageView never draws
        // a recycled bitmap.
        image.setImageDrawable(null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (imageBytes != null) {
            Arrays.fill(imageBytes, (byte) 0);
            imageBytes = null;
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        GestureDetector detector = gestures;
        if (detector != null) {
            // The detector only observes events. Each event still goes on to super, so the buttons
            // keep receiving clicks.
            detector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public final void updateCounter() {
        if (counter == null) {
            return;
        }
        // Shows a one-based position. For example, index 0 and count 3 give 1 / 3, with only the
        // next button visible.
        counter.setText(String.format(
                Locale.getDefault(), "%d / %d", index + 1, count));
        counter.setContentDescription("Photo " + (index + 1) + " of " + count);
        previousButton.setVisibility(index > 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(index < count - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onStop() {
        // Stopping the dialog frees the photo and blocks any later navigation.
        release();
        super.onStop();
    }
}

/*
 * Creates views and drawables in code with the current theme's colours. apply() copies a palette
 * into the static colour fields, and the builders read those fields at the moment a view is made,
 * so views created before apply() keep the old colours. Instance methods turn dp into pixels with
 * the display density of the context passed in. Several methods are plain aliases of others:
 * typeface, roundedBackground, fillBackground, label and field.
 */
package app.jalrera.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Builds the app's views in code: sizes in dp/sp, weights as font weights (400 regular, 500
 * medium, 700 bold). The statics are the colours of the current theme, set by apply().
 */
public final class UiFactory {
    /**
     * Written only by apply(); every view built afterwards reads these fields.
     */
    public static boolean darkTheme;
    public static int textColor, mutedColor, backgroundColor, surfaceColor, dividerColor, rippleColor,
            accentColor, accentSoftColor, dangerColor, iconColor, circleColor, barColor, panelColor,
            highlightColor, separatorColor;

    public final Context context;

    public UiFactory(Context context) { this.context = context; }

    /** Copies a palette into the colour statics. */
    public static void apply(Palette.Colors colors) {
        darkTheme = colors.dark();
        textColor = colors.text(); mutedColor = colors.muted(); backgroundColor = colors.background();
        surfaceColor = colors.surface(); dividerColor = colors.divider(); rippleColor = colors.ripple();
        accentColor = colors.accent(); accentSoftColor = colors.accentSoft(); dangerColor = colors.danger();
        // circleColor reuses the soft accent colour, and separatorColor comes from the palette's
        // border.
        iconColor = colors.icon(); circleColor = colors.accentSoft(); barColor = colors.bar(); panelColor = colors.panel();
        highlightColor = colors.highlight(); separatorColor = colors.border();
        // The accent colour is also copied into Palette.accent.
        Palette.accent = colors.accent();
    }

    /** Index of the theme stored under "theme" (0 system, 1 light, 2 dark, as ThemeKeys.themeKey). */
    public static int themeIndex(Context context) {
        // The key is null when no theme has been saved; it then matches none of the three theme
        // keys and the method returns 0.
        String key = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("theme", null);
        for (int i = 0; i < 3; i++) if (util.ThemeKeys.themeKey(i).equals(key)) return i;
        return 0;
    }

    /**
     * Example: at a density of 2.625, dp(12) is Math.round(31.5), which is 32 pixels.
     */
    public int dp(int value) { return Math.round(value * context.getResources().getDisplayMetrics().density); }

    /**
     * Creates a typeface from the default family at the given numeric weight, not italic.
     */
    public Typeface font(int weight) { return Typeface.create(Typeface.DEFAULT, weight, false); }

    public Typeface typeface(int weight) { return font(weight); }

    public Drawable rounded(int color, int radiusDp, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        // A stroke colour of 0 means no border at all.
        if (strokeColor != 0) drawable.setStroke(dp(1), strokeColor);
        return drawable;
    }

    public Drawable roundedBackground(int color, int radiusDp, int strokeColor) { return rounded(color, radiusDp, strokeColor); }

    public Drawable roundedBackground(int color, int radiusDp) { return rounded(color, radiusDp, 0); }

    public Drawable fillBackground(int color, int radiusDp, int strokeColor) { return rounded(color, radiusDp, strokeColor); }

    /** A ripple over color (0 = transparent) with a mask of the given corner radius. */
    public Drawable pressable(int color, int radiusDp) {
        // Setting 0x10 in the alpha byte gives the ripple at least some opacity. A colour of 0
        // leaves the ripple with no content layer, and the white rounded mask gives the ripple its
        // corner shape.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor | 0x10000000),
                color == 0 ? null : rounded(color, radiusDp, 0), rounded(0xFFFFFFFF, radiusDp, 0));
    }

    public TextView text(String value, int sizeSp, int weight, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTypeface(font(weight));
        view.setTextColor(color);
        return view;
    }

    public TextView label(String value, int sizeSp, int weight, int color) { return text(value, sizeSp, weight, color); }

    public ImageView icon(int drawableRes, int sizeDp, int color) {
        ImageView view = new ImageView(context);
        view.setImageResource(drawableRes);
        // A colour of 0 leaves the drawable's own colours untinted.
        if (color != 0) view.setImageTintList(ColorStateList.valueOf(color));
        // The icon is square, sizeDp on each side.
        view.setLayoutParams(new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp)));
        return view;
    }

    public View spacer(int heightDp) {
        View view = new View(context);
        // One pixel wide; only the height matters.
        view.setLayoutParams(new LinearLayout.LayoutParams(1, dp(heightDp)));
        return view;
    }

    public View divider() {
        View view = new View(context);
        view.setBackgroundColor(dividerColor);
        // The divider is half a dp high but never under 1 px. Example: at density 1, dp(1) / 2 is
        // 0, so the height becomes 1; at density 3 it is also 1.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));
        return view;
    }

    /** An outlined text field with a hint; inputType as InputType flags. */
    public Ui.Field textField(int inputType, String hint) {
        TextInputLayout layout = new TextInputLayout(context);
        layout.setHint(hint);
        TextInputEditText input = new TextInputEditText(layout.getContext());
        // An inputType of 0 falls back to plain text.
        input.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT : inputType);
        input.setTextColor(textColor);
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The root view and the layout are the same object.
        return new Ui.Field(layout, layout, input);
    }

    public Ui.Field field(int inputType, String hint) { return textField(inputType, hint); }
}

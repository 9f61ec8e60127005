/*
 * Builds a vertical emoji panel: a one-pixel divider, a grid that fills the remaining height, and
 * a bottom bar holding a Recent tab, one tab per category and a delete button. selectCategory
 * refills the emojis list, notifies the grid's adapter and highlights the chosen tab. Category
 * pages are filtered by glyph support once, under a class lock, and cached in a static field that
 * every instance shares. The constructor selects no category, so the grid shows nothing until
 * selectCategory is called. The delete button's click and press-and-hold handlers both report to
 * the listener. The repeat callback is removed when the view detaches.
 */
package app.jalrera.android;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class EmojiPickerView extends LinearLayout {
    // Glyph-filtered emoji per category, built once and shared.
    public static ArrayList cachedEmojiPages;
    public final GridAdapter adapter;
    public final ImageButton deleteButton;
    public final BackspaceRepeater backspaceRepeat;
    public final GridView grid;
    public final ArrayList tabViews = new ArrayList<>();
    /**
     * Cleared and refilled by selectCategory before the adapter is notified.
     */
    public final ArrayList emojis = new ArrayList<>();
    public final UiFactory style;
    public final List recent;
    public final CredentialResultCallback listener;
    /**
     * -1 means no tab has been selected yet.
     */
    public int selectedCategory = -1;
    public int previousCategory = -1;

    public EmojiPickerView(MainActivity host, UiFactory style, ArrayList recent, CredentialResultCallback listener) {
        super(host);
        this.style = style;
        this.recent = recent;
        this.listener = listener;
        setOrientation(LinearLayout.VERTICAL);
        setSaveEnabled(false);
        setBackgroundColor(UiFactory.panelColor);
        setClickable(true);
        setContentDescription("Emoji");

        View divider = new View(host);
        divider.setBackgroundColor(UiFactory.dividerColor);
        addView(divider, new LayoutParams(-1, 1));

        grid = new GridView(host);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(style.dp(44));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setVerticalScrollBarEnabled(false);
        grid.setSaveEnabled(false);
        grid.setPadding(style.dp(6), style.dp(4), style.dp(6), style.dp(4));
        grid.setClipToPadding(false);
        adapter = new GridAdapter(this, host);
        grid.setAdapter(adapter);
        ItemClickDispatcher itemClick = new ItemClickDispatcher(this, 0);
        grid.setOnItemClickListener(itemClick);
        // A height of 0 with weight 1 makes the grid take whatever space the divider and the 44dp
        // tab bar leave.
        addView(grid, new LayoutParams(-1, 0, 1f));

        LinearLayout tabs = new LinearLayout(host);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setGravity(Gravity.CENTER_VERTICAL);
        tabs.setBackground(style.fillBackground(UiFactory.barColor, 0, 0));
        // Recent is tab 0. Because i is incremented before addCategoryTab, the categories get tabs
        // 1 to n, in the same order as tabViews. Example: the first category gets tab 1, which
        // selectCategory maps to page 0.
        addCategoryTab(tabs, EmojiUtils.DECORATIVE_SYMBOL, "Recent", 0);
        int i = 0;
        while (i < EmojiUtils.CATEGORIES.size()) {
            String icon = ((Emoji.Category) EmojiUtils.CATEGORIES.get(i)).icon();
            String label = ((Emoji.Category) EmojiUtils.CATEGORIES.get(i)).name();
            i++;
            addCategoryTab(tabs, icon, label, i);
        }
        deleteButton = new ImageButton(host);
        deleteButton.setImageResource(R.drawable.ic_delete);
        deleteButton.setBackground(null);
        deleteButton.setColorFilter(UiFactory.iconColor);
        deleteButton.setContentDescription("Delete");
        deleteButton.setSaveEnabled(false);
        // backspaceRepeat is posted on the delete button and must be removed on detach.
        BackspaceRepeater repeater = new BackspaceRepeater(this, listener);
        backspaceRepeat = repeater;
        deleteButton.setOnClickListener(new DismissClickListener(listener, 0));
        deleteButton.setOnTouchListener(new PressAndHoldTouchListener(this, listener));
        // The delete button has a fixed 48dp width, and the tabs share the rest of the bar by
        // weight.
        tabs.addView(deleteButton, new LayoutParams(style.dp(48), style.dp(44)));
        addView(tabs, new LayoutParams(-1, style.dp(44)));
    }

    public final void addCategoryTab(LinearLayout bar, String icon, String label, int category) {
        TextView tab = new TextView(getContext());
        tab.setText(icon);
        // Size is in sp and centred.
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        tab.setGravity(Gravity.CENTER);
        tab.setContentDescription(label);
        tab.setSaveEnabled(false);
        tab.setOnClickListener(new ClickDispatcher(this, category, 0));
        tabViews.add(tab);
        // A width of 0 with weight 1 gives every tab an equal share of the space left after the
        // delete button.
        bar.addView(tab, new LayoutParams(0, -1, 1f));
    }

    public final void selectCategory(int category) {
        List source;
        // tabViews holds the categories plus Recent, so an index outside that range is ignored and
        // the current selection is kept.
        if (category < 0 || category >= tabViews.size()) return;
        selectedCategory = category;
        emojis.clear();
        if (category == 0) {
            // Recent tab falls back to the default set while nothing has been used yet.
            source = recent.isEmpty() ? EmojiUtils.QUICK_REACTIONS : recent;
        } else {
            // Locking on the class lets only one thread build the shared cache, and later callers
            // reuse it.
            synchronized (EmojiPickerView.class) {
                List pages = cachedEmojiPages;
                if (pages == null) {
                    Paint glyphSupport = new Paint();
                    HashSet seen = new HashSet<>();
                    ArrayList builtPages = new ArrayList<>();
                    for (Emoji.Category item : (List<Emoji.Category>) EmojiUtils.CATEGORIES) {
                        ArrayList page = new ArrayList<>();
                        for (String emoji : item.all()) {
                            // seen.add runs first, so an emoji listed in several categories is
                            // kept only in the first one. An emoji that the default Paint cannot
                            // render is still marked as seen and is dropped from later categories
                            // too.
                            if (seen.add(emoji) && glyphSupport.hasGlyph(emoji)) page.add(emoji);
                        }
                        builtPages.add(page);
                    }
                    cachedEmojiPages = builtPages;
                    source = builtPages;
                } else {
                    source = pages;
                }
            }

            source = (List) source.get(category - 1);
        }
        // The Recent source is not cached, so it is glyph-filtered on every selection, while the
        // category pages were filtered when the cache was built.
        if (category == 0) {
            Paint glyphSupport = new Paint();
            for (String emoji : (List<String>) source) {
                if (glyphSupport.hasGlyph(emoji)) emojis.add(emoji);
            }
        } else {
            emojis.addAll(source);
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the first item so a new page does not open part-way down.
        grid.setSelection(0);
        int index = 0;
        while (index < tabViews.size()) {
            TextView tab = (TextView) tabViews.get(index);
            tab.setAlpha(index == category ? 1.0f : 0.5f);
            // The selected tab gets an underline strip inset to its bottom edge.
            LayerDrawable indicator;
            if (index == category) {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(UiFactory.accentColor);
                indicator = new LayerDrawable(new GradientDrawable[]{fill});
                // The tabs fill the 44dp bar, so insets of 40dp from the top and 10dp on each side
                // leave an accent strip about 4dp tall along the bottom.
                indicator.setLayerInset(0, style.dp(10), style.dp(40), style.dp(10), 0);
            } else {
                indicator = null;
            }
            tab.setBackground(indicator);
            index++;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancels any pending backspace repeat so it cannot fire after the view leaves the window.
        deleteButton.removeCallbacks(backspaceRepeat);
        super.onDetachedFromWindow();
    }
}

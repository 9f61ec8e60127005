package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.text.InputType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The view factory, its theme colours and choice, and the emoji categories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiHelpersTest {
    @Test
    public void themeAndFields() {
        Context context = RuntimeEnvironment.getApplication();
        // The material text field needs a material theme, as the activity has.
        context.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar);
        UiFactory.apply(AppPalette.darkColors);
        assertTrue(UiFactory.darkTheme);
        assertEquals(AppPalette.darkColors.accent(), Palette.accent);
        var ui = new UiFactory(context);
        Ui.Field field = ui.textField(InputType.TYPE_CLASS_TEXT, "Username");
        assertEquals("Username", String.valueOf(field.layout().getHint()));
        assertNotNull(field.input());
        assertEquals(field.layout(), field.view());
        assertEquals(0, UiFactory.themeIndex(context));
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("theme", util.TextBuilder.themeKey(2)).commit();
        assertEquals(2, UiFactory.themeIndex(context));
    }

    @Test
    public void emojiCategoryListsRangesThenExtras() {
        var category = new Emoji.Category("x", "Test", new int[] {0x1F600, 0x1F602, 0x1F47B, 0x1F47B}, new String[] {"\u263A\uFE0F"});
        var all = new ArrayList<String>();
        category.all().forEach(all::add);
        assertEquals(5, all.size());
        assertEquals(new String(Character.toChars(0x1F600)), all.get(0));
        assertEquals("\u263A\uFE0F", all.get(4));
    }
}

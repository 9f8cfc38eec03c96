/*
 * Checks under Robolectric that the generated resource constants match real resources in the app.
 * Each constant's package, type and entry name must match its field, layouts must hold the
 * expected view classes at given ids, and two menus must merge into four ordered items. Two themes
 * must resolve their attributes to the expected styles and dimens, ad view attributes must read
 * back, and strings, colors, dimens, drawables and animations must load. All tests share one
 * application context and its Resources, and the reflective helper ids feeds the bulk load loops.
 */
package com.taltavo.android.tapthat.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /**
     * Collects the values of a nested R class's public int fields; getInt(null) works because
     * these fields are static, and fields of other types are skipped.
     */
    private static List<Integer> ids(Class<?> type) throws IllegalAccessException {
        List<Integer> ids = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (field.getType() == int.class) ids.add(field.getInt(null));
        }
        return ids;
    }

    @Test
    public void everyConstantIsTheIdOfItsResource() throws IllegalAccessException {
        for (Class<?> type : R.class.getClasses()) {
            // Styleable holds int arrays and indexes into them rather than resource ids, so
            // reading its fields with getInt or looking up their names would fail.
            if (type == R.styleable.class) continue;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // Rebuilds the qualified name from Resources and turns dots into underscores,
                // because R field names cannot hold dots: a style entry Theme.Blue matches the
                // field Theme_Blue.
                assertEquals(context.getPackageName() + ":" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourcePackageName(id) + ":" + res.getResourceTypeName(id) + "/"
                                + res.getResourceEntryName(id).replace('.', '_'));
            }
        }
        // The label the package manager loads for the application must equal app_name.
        assertEquals(res.getString(R.string.app_name),
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    /**
     * Arguments alternate an id and its expected view class, so an odd count throws at i + 1; the
     * class must match exactly, so a subclass fails.
     */
    private void assertViews(View root, Object... idsAndTypes) {
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            View view = root.findViewById((Integer) idsAndTypes[i]);
            // The resource name serves as the failure message, so a missing view is reported by
            // name rather than by number.
            assertNotNull(res.getResourceName((Integer) idsAndTypes[i]), view);
            assertEquals(idsAndTypes[i + 1], view.getClass());
        }
    }

    @Test
    public void screensHoldTheirViews() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every layout must inflate with no parent before the three layouts below are checked in
        // detail.
        for (int layout : ids(R.layout.class)) assertNotNull(inflater.inflate(layout, null));
        assertViews(inflater.inflate(R.layout.game, null),
                R.id.countdown_layout, LinearLayout.class, R.id.progressBar1, ProgressBar.class,
                R.id.time_display, TextView.class, R.id.score_display, TextView.class, R.id.textView1, TextView.class,
                R.id.ad_layout, LinearLayout.class, R.id.game_layout, LinearLayout.class, R.id.seekBar1, SeekBar.class,
                R.id.game_table, TableLayout.class, R.id.gameover_layout, LinearLayout.class,
                R.id.result_display, TextView.class, R.id.btnRestart, Button.class, R.id.btnHighScores, Button.class);
        assertViews(inflater.inflate(R.layout.main, null),
                R.id.linearLayout1, LinearLayout.class, R.id.btnNewGame, Button.class, R.id.btnHighScores, Button.class,
                R.id.btnPersonalStats, Button.class, R.id.gameStats, TextView.class, R.id.btnAbout, Button.class,
                R.id.btnWebsite, Button.class, R.id.btnFeedback, Button.class, R.id.btnQuit, Button.class);
        assertViews(inflater.inflate(R.layout.splash, null), R.id.splashImageView, ImageView.class);
    }

    @Test
    public void menusHoldTheirItems() {
        // Both menus inflate into one RoboMenu, so items append in order: game_menu's first, then
        // sl_options_menu's. The size check rejects any extra item.
        Menu menu = new RoboMenu(context);
        new MenuInflater(context).inflate(R.menu.game_menu, menu);
        new MenuInflater(context).inflate(R.menu.sl_options_menu, menu);
        int[][] items = {{R.id.restart, R.string.menu_restart}, {R.id.toggle_vibrate, R.string.menu_toggle_vibrate_enabled},
                {R.id.home, R.string.menu_home}, {R.id.sl_item_account_settings, R.string.sl_account_settings}};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i][0], menu.getItem(i).getItemId());
            assertEquals(res.getString(items[i][1]), menu.getItem(i).getTitle().toString());
        }
    }

    /**
     * The position of each attribute here is its index in the TypedArray; expected values in
     * assertTheme follow the same order, and index 15 is pageMargin.
     */
    private static final int[] THEME_ATTRS = {R.attr.pageBackground, R.attr.pagePaddingLayout, R.attr.textTitle,
            R.attr.textTitleHidden, R.attr.textSubheader, R.attr.textLarge, R.attr.textRegular, R.attr.textCheckBox,
            R.attr.textCurrentActivityGreen, R.attr.whiteBackground, R.attr.button, R.attr.list, R.attr.listItem,
            R.attr.listDivider, R.attr.editText, R.attr.pageMargin, R.attr.contentLeftMargin};

    /**
     * getResourceId returns 0 when the theme leaves an attribute unset, so a 0 in expected asserts
     * that it is absent.
     */
    private void assertTheme(int theme, int... expected) {
        TypedArray values = new ContextThemeWrapper(context, theme).obtainStyledAttributes(THEME_ATTRS);
        for (int i = 0; i < THEME_ATTRS.length; i++) {
            assertEquals(res.getResourceName(THEME_ATTRS[i]), expected[i], values.getResourceId(i, 0));
        }
        // The value at index 15 must also resolve to the same dimension as the expected dimen,
        // with zero tolerance.
        assertEquals(res.getDimension(expected[15]), values.getDimension(15, 0), 0);
        values.recycle();
    }

    @Test
    public void themesGiveTheirAttrsTheirStyles() {
        // Blue leaves textCheckBox, textCurrentActivityGreen and editText unset; White sets the
        // first two, and neither sets editText.
        assertTheme(R.style.Theme_Blue, R.style.page_background_bl, R.style.page_padding_layout_bl,
                R.style.text_title_bl, R.style.text_title_hidden_bl, R.style.text_subheader_bl, R.style.text_large_bl,
                R.style.text_regular_bl, 0, 0, R.style.white_background_bl, R.style.button_bl, R.style.list_bl,
                R.style.list_item_bl, R.style.list_divider_bl, 0, R.dimen.page_margin_bl, R.dimen.content_left_margin_bl);
        assertTheme(R.style.Theme_White, R.style.page_background_wh, R.style.page_padding_layout_wh,
                R.style.text_title_wh, R.style.text_title_hidden_wh, R.style.text_subheader_wh, R.style.text_large_wh,
                R.style.text_regular_wh, R.style.text_check_box_wh, R.style.text_current_activity_green_wh,
                R.style.white_background_wh, R.style.button_wh, R.style.list_wh, R.style.list_item_wh,
                R.style.list_divider_wh, 0, R.dimen.page_margin_wh, R.dimen.content_left_margin_wh);
    }

    @Test
    public void adViewAttributesReadBack() {
        // The attribute set gives adSize by its enum name, so reading it as an int tests the enum
        // mapping; the test expects IAB_MRECT to read back as 2.
        TypedArray values = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "IAB_MRECT").addAttribute(R.attr.adUnitId, "unit-1").build(),
                R.styleable.com_google_ads_AdView);
        assertEquals(2, values.getInt(R.styleable.com_google_ads_AdView_adSize, 0));
        assertEquals("unit-1", values.getString(R.styleable.com_google_ads_AdView_adUnitId));
        values.recycle();
    }

    @Test
    public void textsValuesAndArtLoad() throws IllegalAccessException {
        // Strings must be non-empty; colors and dimens only need to resolve without throwing,
        // while drawables and animations must load as non-null objects.
        for (int id : ids(R.string.class)) assertFalse(res.getResourceName(id), res.getString(id).isEmpty());
        for (int id : ids(R.color.class)) res.getColor(id, null);
        for (int id : ids(R.dimen.class)) res.getDimension(id);
        for (int id : ids(R.drawable.class)) assertNotNull(res.getResourceName(id), res.getDrawable(id, null));
        for (int id : ids(R.anim.class)) assertNotNull(AnimationUtils.loadAnimation(context, id));
    }
}

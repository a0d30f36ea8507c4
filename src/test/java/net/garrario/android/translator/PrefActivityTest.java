/*
 * Drives PrefActivity through Robolectric. Each test launches MainActivity with Screens, opens the
 * preferences screen from its menu, then changes or clicks preferences and checks what is stored,
 * shown, started or toasted. One test covers the hand-off back to MainActivity: it stops the
 * activity, edits settings, and resumes it, and that order is what makes the changes apply on
 * return. The static state that Screens.reset clears before each test carries those pending
 * changes, so it must start empty.
 */
package net.garrario.android.translator;

import static net.garrario.android.translator.Screens.REMOVE_ADS;
import static net.garrario.android.translator.Screens.browserTab;
import static net.garrario.android.translator.Screens.install;
import static net.garrario.android.translator.Screens.launch;
import static net.garrario.android.translator.Screens.loadedUrl;
import static net.garrario.android.translator.Screens.prefs;
import static net.garrario.android.translator.Screens.search;
import static net.garrario.android.translator.Screens.tabLabel;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebSettings;

import net.garrario.android.search.SearchHistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The preferences screen, and MainActivity taking up its changes. */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
    @Before
    public void setUp() {
        // Static fields outlive a single test, so this runs first to start each test from the
        // state a fresh launch would have.
        Screens.reset();
    }

    /**
     * Clicking the menu item only records the Intent in the shadow and starts nothing, so this
     * builds PrefActivity from that same Intent and runs it up to resumed with setup().
     */
    private static PrefActivity open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_preferences);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
    }

    @SuppressWarnings("deprecation")
    private static void click(PrefActivity prefs, String key) {
        // Calls the preference's click listener directly instead of performing a UI click. A key
        // with no preference, or a preference with no listener, throws NullPointerException here.
        Preference preference = prefs.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void tabEnginesAreSortedByNameWithSummaries() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        PrefActivity prefs = open(main);

        ListPreference tab1 = (ListPreference) prefs.findPreference("pref_tab1");
        assertEquals("Google", tab1.getSummary().toString());
        assertEquals("Bing", prefs.findPreference("pref_tab4").getSummary().toString());
        assertEquals("Normal", prefs.findPreference("pref_text_size").getSummary().toString());
        // The entries are compared with a copy sorted by String order, so any other order fails.
        CharSequence[] names = tab1.getEntries();
        CharSequence[] sorted = names.clone();
        java.util.Arrays.sort(sorted);
        assertArrayEquals(sorted, names);
        // Ten entries, the same count EnginesTest expects from the provider's translators.
        assertEquals(10, names.length);
        // Entry values line up with entries by index, so the position of a name finds its stored
        // value.
        int baidu = java.util.Arrays.asList(names).indexOf("Baidu");
        assertEquals("baidu.com:tran", tab1.getEntryValues()[baidu].toString());

        ((ListPreference) prefs.findPreference("pref_text_size")).setValue("LARGEST");
        assertEquals("Largest", prefs.findPreference("pref_text_size").getSummary().toString());
        // Defaults before the user touches anything: history saving on, preloading off.
        assertTrue(((CheckBoxPreference) prefs.findPreference("pref_save_search_history")).isChecked());
        assertFalse(((CheckBoxPreference) prefs.findPreference("pref_should_preload")).isChecked());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void backInMainChangedTabsAreRelabelledAndReloadedAndSettingsReapplied() {
        // The controller is kept so the test can move MainActivity through pause, stop and restart
        // itself.
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity main = controller.get();
        // A search followed by idling the looper runs the posted work and leaves pages in the tabs
        // before the settings change.
        search(main, "犬");
        main.showSearchTab();
        ShadowLooper.idleMainLooper();
        // Puts MainActivity in the background, as the preferences screen covering it would, so the
        // resume below is where it takes up the changes.
        controller.pause().stop();

        // Changed before the screen opens: relabelled, but not reloaded.
        Screens.prefs().edit().putString("pref_tab2", "baidu.com:tran").commit();
        PrefActivity prefs = open(main);
        ((ListPreference) prefs.findPreference("pref_tab1")).setValue("bing.com:trans");
        assertEquals("Bing", prefs.findPreference("pref_tab1").getSummary().toString());
        ((ListPreference) prefs.findPreference("pref_text_size")).setValue("LARGEST");
        // Brings MainActivity back to the foreground; every check below depends on what it applied
        // here.
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals("Bing", tabLabel(main, 1));
        assertTrue(loadedUrl(main, 1).startsWith("http://www.bing.com/translator/"));
        assertEquals("Baidu", tabLabel(main, 2));
        // Tab 2 was only edited before the screen opened, so it has a new label but no loaded URL.
        assertNull(loadedUrl(main, 2));
        // The pending set is emptied once applied, so a later resume reloads nothing.
        assertTrue(PrefActivity.changedTabs.isEmpty());
        assertEquals(WebSettings.TextSize.LARGEST, browserTab(main, 1).getWebView().getSettings().getTextSize());
    }

    @Test
    public void clearingAsksFirstThenClears() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        // One search, so the history is expected to hold exactly one entry after the cancel below.
        search(main, "犬");
        PrefActivity prefs = open(main);

        click(prefs, "pref_clear_search_history");
        // The latest dialog is the confirmation just shown; nothing is cleared until a button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(prefs.getString(R.string.dialog_clear_search_history_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new SearchHistoryStore(prefs).getHistoryEntries().size());

        click(prefs, "pref_clear_search_history");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new SearchHistoryStore(prefs).getHistoryEntries().isEmpty());
        // Confirming also drops the stored last search word, not just the history list.
        assertNull(Screens.prefs().getString("_SEARCH_WORD", null));

        // Parallel arrays: index i pairs a preference key with its toast text. The key is the
        // assertion message, so a failure names the preference.
        String[] keys = {"pref_browser_clear_password", "pref_browser_clear_form_data", "pref_clear_cookie"};
        int[] toasts = {R.string.msg_erased_password, R.string.msg_erased_form_data, R.string.msg_erased_cookie};
        for (int i = 0; i < keys.length; i++) {
            click(prefs, keys[i]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(keys[i], prefs.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void removeAdsAndPromotionOpenStorePages() {
        MainActivity main = launch(new Intent(Intent.ACTION_MAIN)).get();
        PrefActivity prefs = open(main);

        click(prefs, "pref_remove_banner_ads");
        // The store Intent is started by PrefActivity itself, so it is read from that activity's
        // shadow, not MainActivity's.
        assertEquals("market://details?id=net.garrario.android.translators.text.zhja.remove_ads",
                shadowOf(prefs).getNextStartedActivity().getDataString());
        click(prefs, "pref_remove_promotion");
        assertEquals("market://details?id=net.garrario.android.pricesearch",
                shadowOf(prefs).getNextStartedActivity().getDataString());

        // After the add-on package is installed, a newly opened screen shows the already-removed
        // summary on the remove-ads entry.
        install(REMOVE_ADS);
        PrefActivity again = open(main);
        assertEquals(prefs.getString(R.string.msg_already_removed),
                again.findPreference("pref_remove_banner_ads").getSummary().toString());
    }
}

/*
 * Drives the History screen along the path a user takes to reach it. Searches run on MainActivity,
 * its menu starts HistoryActivity for a result, and Robolectric builds that activity from the
 * captured intent. The helpers lay the list out so that rows exist as child views, read the text
 * of a row, and rebuild the options menu to see whether the clear-all item is enabled. Tests check
 * newest-first order and that a tapped row's text goes back to MainActivity, which searches it.
 * They also cover long-press delete and copy, the clear-all confirmation, and the empty state with
 * its ad container.
 */
package net.garrario.android.translator;

import static net.garrario.android.translator.Screens.REMOVE_ADS;
import static net.garrario.android.translator.Screens.install;
import static net.garrario.android.translator.Screens.launch;
import static net.garrario.android.translator.Screens.loadedUrl;
import static net.garrario.android.translator.Screens.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.a_2;
import com.android.internal.view.menu.MenuBuilder;

import net.garrario.android.search.SearchHistoryStore;
import net.garrario.android.translator.history.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The History screen, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Screens.reset();
        main = launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Searches each text from the search tab, then opens the History screen from MainActivity's
     * menu, as a user does.
     */
    private ActivityController<HistoryActivity> openHistory(String... searches) {
        for (String text : searches) {
            // Each search starts from the search tab, because a finished search leaves
            // MainActivity on engine tab 1.
            main.showSearchTab();
            search(main, text);
        }
        shadowOf(main).clickMenuItem(R.id.menu_history);
        // The history screen is started for a result. The request code must be 102, the same code
        // OutsideTest passes to onActivityResult to get a history answer searched.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        ActivityController<HistoryActivity> controller =
                Robolectric.buildActivity(HistoryActivity.class, started.intent).setup();
        // Idling the main looper runs any work the activity posted during setup before the test
        // reads its views.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static ListView list(Activity history) {
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // Measuring and laying out the ListView at 480 by 800 makes it create its row views.
        // rowText and longPressItem need those rows from getChildAt; without layout the list has
        // no children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static boolean clearAllEnabled(HistoryActivity history) {
        // MenuBuilder lets the test call the panel menu callbacks directly on a fresh menu. Item
        // id 1 is the entry these tests use as clear-all, both here and in clickMenuItem(1).
        Menu menu = new MenuBuilder(history);
        history.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        history.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(1).isEnabled();
    }

    @Test
    public void listsSearchesNewestFirstAndATapSearchesAgain() {
        ActivityController<HistoryActivity> controller = openHistory("一", "二");
        ListView list = list(controller.get());

        assertEquals(2, list.getCount());
        // Rows are newest first. "二" was searched after "一", so it sits at row 0.
        assertEquals("二", rowText(list, 0, R.id.history_item_text));
        assertEquals("一", rowText(list, 1, R.id.history_item_text));
        // The footer shows the search time as year-month-day followed by hours and minutes.
        assertTrue(rowText(list, 0, R.id.history_item_footer).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.GONE, controller.get().findViewById(R.id.history_no_data).getVisibility());
        assertTrue(clearAllEnabled(controller.get()));

        // Tapping the older row finishes the history screen with RESULT_OK. Its result intent is
        // then handed to MainActivity, which has to search that text in tab 1.
        shadowOf(list).performItemClick(1);
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        Intent result = shadowOf(controller.get()).getResultIntent();
        main.showSearchTab();
        shadowOf(main).receiveResult(new Intent(main, HistoryActivity.class), Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        // The URL in tab 1 must end with the percent-encoded form of the tapped text.
        assertTrue(loadedUrl(main, 1).endsWith("%E4%B8%80"));
    }

    private static void longPressItem(ListView list, int row, int item) {
        // Long-pressing a row opens a context menu shown as a dialog. In these tests item 1 copies
        // the row and item 0 deletes it.
        list.showContextMenuForChild(list.getChildAt(row));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressDeletesOrCopiesARow() {
        ActivityController<HistoryActivity> controller = openHistory("一", "Two  Words");
        ListView list = list(controller.get());

        longPressItem(list, 1, 1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("一", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy toast ends with a colon, a space and the copied text.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": 一"));

        longPressItem(list, 0, 0);
        // Deleting row 0, the newer "Two  Words" entry, leaves only "一", both in the list and in
        // the store.
        assertEquals(1, list(controller.get()).getCount());
        assertEquals("一", new SearchHistoryStore(main).getHistoryEntries().get(0).getText());
        assertEquals(1, new SearchHistoryStore(main).getHistoryEntries().size());
    }

    @Test
    public void clearAllAfterOkEmptiesTheList() {
        ActivityController<HistoryActivity> controller = openHistory("一");

        shadowOf(controller.get()).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation must leave the history untouched. Only the positive button
        // clears it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, new SearchHistoryStore(main).getHistoryEntries().size());

        shadowOf(controller.get()).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(new SearchHistoryStore(main).getHistoryEntries().isEmpty());
        assertEquals(0, list(controller.get()).getCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.history_no_data).getVisibility());
        // Clearing also shows the erased-history toast, and once the list is empty the clear-all
        // item turns disabled.
        assertEquals(main.getString(R.string.msg_erased_search_history), ShadowToast.getTextOfLatestToast());
        assertFalse(clearAllEnabled(controller.get()));
    }

    @Test
    public void emptyHistoryShowsNoDataAndTheBannerUnlessAdsAreRemoved() {
        ActivityController<HistoryActivity> controller = openHistory();
        HistoryActivity history = controller.get();
        ViewGroup ads = (ViewGroup) history.findViewById(R.id.ad_container);

        assertEquals(View.VISIBLE, history.findViewById(R.id.history_no_data).getVisibility());
        assertFalse(clearAllEnabled(history));
        assertEquals(View.VISIBLE, ads.getVisibility());
        // While ads are not removed, the container is visible and its first child is an a_2.
        assertTrue(ads.getChildAt(0) instanceof a_2);

        // After the remove-ads package is installed, one pause and resume is enough for the screen
        // to hide the container.
        install(REMOVE_ADS);
        controller.pause().resume();
        assertEquals(View.GONE, ads.getVisibility());
    }
}

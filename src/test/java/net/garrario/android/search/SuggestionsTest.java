/*
 * Tests the search history store and the content provider that turns its entries into search
 * suggestions, running against a Robolectric application. setUp builds a new store and registers
 * SuggestionProvider under its authority. Each test saves entries through the store and reads them
 * back through the ContentResolver. suggest() is the shared read path: it queries the provider and
 * collects the TEXT_1 column of each row. The tests cover matching by word prefix, how saved text
 * is normalised into a code and merged, and how saveQuery follows the history preference.
 */
package net.garrario.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search suggestions from the history, and the history store that they read. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    private Context context;
    private SearchHistoryStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new SearchHistoryStore(context);
        // The provider has to be registered under this authority before any query. Without it, the
        // resolver in suggest() finds no provider for the content URI.
        Robolectric.setupContentProvider(SuggestionProvider.class,
                "net.garrario.android.translators.text.zhja.suggestions");
    }

    /** Asks the provider as the search framework does, with the searchable config's selection. */
    private List<String> suggest(String typed) {
        // The selection " ? " carries the typed text as its only argument, the same shape the
        // search framework sends. The provider therefore has to take the text from the selection
        // arguments, not from the URI.
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://net.garrario.android.translators.text.zhja.suggestions/search_suggest_query"),
                null, " ? ", new String[] { typed }, null);
        List<String> words = new ArrayList<String>();
        while (cursor.moveToNext()) {
            words.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            // Each row must carry the same string as its shown text and as its intent data id, so
            // picking a suggestion searches exactly that text.
            assertEquals(words.get(words.size() - 1),
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        }
        cursor.close();
        return words;
    }

    @Test
    public void suggestsHistoryEntriesWithAWordStartingWithTheText() {
        store.saveSearch("Good Morning");
        store.saveSearch("morning mood");
        store.saveSearch("evening");
        store.saveSearch("犬の散歩");

        assertEquals(SuggestionProvider.class.getName(), context.getPackageManager()
                .resolveContentProvider("net.garrario.android.translators.text.zhja.suggestions", 0).name);
        List<String> morning = suggest("Mor");
        assertEquals(2, morning.size());
        assertTrue(morning.contains("Good Morning"));
        assertTrue(morning.contains("morning mood"));
        // Both words of "morning mood" start with "mo": it is suggested once.
        assertEquals(2, suggest("mo").size());
        // A match must begin a word. "orning" sits inside "Morning" but starts no word, so nothing
        // is suggested. An empty text matches all four entries.
        assertEquals(0, suggest("orning").size());
        assertEquals(1, suggest("犬").size());
        assertEquals(4, suggest("").size());

        // ArrayCursor has to report a real null cell as null and a boxed value as not null.
        Cursor cells = new ArrayCursor(Collections.singletonList(new Object[] { 1L, null }), new String[] { "a", "b" });
        cells.moveToFirst();
        assertFalse(cells.isNull(0));
        assertTrue(cells.isNull(1));
        cells.close();
    }

    @Test
    public void savingNormalisesTheCodeAndUpdatesTheSameText() {
        store.saveSearch("Good  Morning");
        // Doubled spaces, the ideographic space, outer spaces and case all reduce to the same
        // code, "good morning". This save therefore updates the first row instead of adding one,
        // and the stored text becomes this latest spelling. The empty save adds no row.
        store.saveSearch(" good\u3000MORNING ");
        store.saveSearch("");

        List<SearchHistoryItem> items = store.getHistoryEntries();
        assertEquals(1, items.size());
        assertEquals("good morning", items.get(0).getCode());
        assertEquals(" good\u3000MORNING ", items.get(0).getText());

        // Deleting goes by code. The raw text "Good  Morning" leaves the row in place, while the
        // normalised code removes it.
        store.deleteSearch("Good  Morning");
        assertEquals(1, store.getHistoryEntries().size());
        store.deleteSearch("good morning");
        assertTrue(store.getHistoryEntries().isEmpty());
    }

    @Test
    public void saveQueryKeepsTheWordAndTheHistoryOnlyWhenOn() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SuggestionProvider.saveQuery("一", context, prefs);
        assertEquals("一", prefs.getString("_SEARCH_WORD", null));
        assertEquals(1, store.getHistoryEntries().size());

        // With pref_save_search_history off, saveQuery still stores the word under _SEARCH_WORD
        // but adds no history row. The empty query that follows changes neither value.
        prefs.edit().putBoolean("pref_save_search_history", false).commit();
        SuggestionProvider.saveQuery("二", context, prefs);
        SuggestionProvider.saveQuery("", context, prefs);
        assertEquals("二", prefs.getString("_SEARCH_WORD", null));
        assertEquals(1, store.getHistoryEntries().size());

        SuggestionProvider.clearSearchHistory(context);
        assertFalse(suggest("").iterator().hasNext());
    }
}

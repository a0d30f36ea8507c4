/*
 * Exercises MainActivity end to end through Robolectric: the tab host with a search tab and four
 * engine tabs, searching from the text box, the translation direction, intents that arrive at
 * launch or later, tab touches, the options menu and the back key. Each test resets shared state
 * in setUp and launches the screen through the Screens helpers. Results are checked mostly through
 * preferences, the search history store and the URL each BrowserFragment's WebView last loaded.
 * Tab 0 is the search tab; tabs 1 to 4 hold engines whose ids are stored as pref_tab1 to
 * pref_tab4.
 */
package net.garrario.android.translator;

import static net.garrario.android.translator.Screens.browserTab;
import static net.garrario.android.translator.Screens.launch;
import static net.garrario.android.translator.Screens.loadedUrl;
import static net.garrario.android.translator.Screens.prefs;
import static net.garrario.android.translator.Screens.search;
import static net.garrario.android.translator.Screens.tabHost;
import static net.garrario.android.translator.Screens.tabLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;

import java.util.Arrays;

import net.garrario.android.search.SearchHistoryStore;
import net.garrario.android.translator.browser.BrowserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen: tabs, searching, direction, intents from outside, tab gestures, menu and keys. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This is the prefix of every Google URL. After the hash come the source and target language
     * codes, then the encoded text, for example ja/zh-CN/ followed by the text.
     */
    private static final String GOOGLE = "https://translate.google.com/#";

    @Before
    public void setUp() {
        Screens.reset();
    }

    /**
     * Launches with a plain MAIN intent, so nothing is searched at start.
     */
    private static MainActivity launchPlain() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    @Test
    public void firstLaunchShowsSearchAndFourEngineTabsAndWritesDefaults() {
        MainActivity activity = launchPlain();

        // A first launch shows five tabs: the search tab, then the four default engines in the
        // order Google, Excite, Weblio, Bing.
        assertEquals(5, tabHost(activity).getTabWidget().getTabCount());
        assertEquals(Arrays.asList("Search", "Google", "Excite", "Weblio", "Bing"), Arrays.asList(
                tabLabel(activity, 0), tabLabel(activity, 1), tabLabel(activity, 2),
                tabLabel(activity, 3), tabLabel(activity, 4)));
        assertEquals(0, tabHost(activity).getCurrentTab());
        // With no stored _APP_VERSION, the launch writes version 4 and the default engine ids, and
        // sets the built-in zoom control preference to false.
        assertEquals(4, prefs().getInt("_APP_VERSION", 0));
        assertEquals("Google.com:trans:zhja", prefs().getString("pref_tab1", null));
        assertEquals("bing.com:trans", prefs().getString("pref_tab4", null));
        assertFalse(prefs().getBoolean("pref_use_builtin_zoom_ctrl", true));
    }

    @Test
    public void anEarlierVersionKeepsItsPreferences() {
        // A stored version of 2 counts as an earlier install. The version is raised to 4, but the
        // stored engine in tab 1 is kept and no default is written for pref_tab2.
        prefs().edit().putInt("_APP_VERSION", 2).putString("pref_tab1", "baidu.com:tran").commit();

        MainActivity activity = launchPlain();

        assertEquals(4, prefs().getInt("_APP_VERSION", 0));
        assertEquals("Baidu", tabLabel(activity, 1));
        assertFalse(prefs().contains("pref_tab2"));
    }

    @Test
    public void searchLoadsTheStoredTabAndSavesTheText() {
        MainActivity activity = launchPlain();

        search(activity, "おはよう");

        // A plain launch keeps the default Japanese-to-Chinese direction.
        assertEquals(1, tabHost(activity).getCurrentTab());
        // The text follows the language pair in percent-encoded form. It is also stored as
        // _SEARCH_WORD and as the newest history entry.
        assertEquals(GOOGLE + "ja/zh-CN/%E3%81%8A%E3%81%AF%E3%82%88%E3%81%86", loadedUrl(activity, 1));
        assertEquals("おはよう", prefs().getString("_SEARCH_WORD", null));
        assertEquals("おはよう", new SearchHistoryStore(activity)
                .getHistoryEntries().get(0).getText());
        // Without preloading, only the shown engine tab loads, so tab 2 has loaded nothing.
        assertNull(loadedUrl(activity, 2));
    }

    @Test
    public void preloadLoadsEveryTabOnlyForANewWord() {
        // With pref_should_preload on, one search loads every engine tab, not only the shown one.
        prefs().edit().putBoolean("pref_should_preload", true).commit();
        MainActivity activity = launchPlain();

        search(activity, "犬");
        // Excite takes the text in its before parameter and Bing in its text parameter.
        assertTrue(loadedUrl(activity, 2).contains("before=%E7%8A%AC"));
        assertTrue(loadedUrl(activity, 4).endsWith("text=%E7%8A%AC"));

        // The same word again: the shown tab reloads, the others are not preloaded again.
        activity.showSearchTab();
        // Blanking tab 2 and clearing the history shows what a repeated search does. Tab 2 keeps
        // about:blank, so it is not preloaded again, and the history stays empty, so the same word
        // is not saved again.
        browserTab(activity, 2).getWebView().loadUrl("about:blank");
        new SearchHistoryStore(activity).clearHistory();
        search(activity, "犬");
        assertEquals("about:blank", loadedUrl(activity, 2));
        assertTrue(new SearchHistoryStore(activity).getHistoryEntries().isEmpty());
    }

    @Test
    public void directionRadiosAndTraditionalBoxChangeTheUrl() {
        MainActivity activity = launchPlain();

        // The Chinese-to-Japanese radio swaps the pair to zh-CN/ja. The traditional box then turns
        // zh-CN into zh-TW, and that choice still holds after the direction goes back to
        // Japanese-to-Chinese.
        activity.findViewById(R.id.rdLangTar2Base).performClick();
        search(activity, "你好");
        assertEquals(GOOGLE + "zh-CN/ja/%E4%BD%A0%E5%A5%BD", loadedUrl(activity, 1));

        activity.showSearchTab();
        activity.findViewById(R.id.chkTraditionalChinese).performClick();
        search(activity, "你好");
        assertEquals(GOOGLE + "zh-TW/ja/%E4%BD%A0%E5%A5%BD", loadedUrl(activity, 1));

        activity.showSearchTab();
        activity.findViewById(R.id.rdLangBase2Tar).performClick();
        search(activity, "你好");
        assertEquals(GOOGLE + "ja/zh-TW/%E4%BD%A0%E5%A5%BD", loadedUrl(activity, 1));
    }

    @Test
    public void switchingTabsLoadsTheTextInThatEngine() {
        MainActivity activity = launchPlain();
        search(activity, "a b");

        // A tab that has not loaded anything yet loads the last searched text once it is shown.
        tabHost(activity).setCurrentTab(2);
        ShadowLooper.idleMainLooper();

        // Excite writes the space as + while Bing writes it as %20, so each engine builds its own
        // query encoding.
        assertEquals("http://www.excite.co.jp/world/chinese/?reverse_option=yes&wb_lp=JACH&big5=no&before=a+b&t=chinese",
                loadedUrl(activity, 2));
        tabHost(activity).setCurrentTab(4);
        assertEquals("http://www.bing.com/translator/?from=ja&to=zh-CHS&text=a%20b", loadedUrl(activity, 4));
    }

    @Test
    public void searchIntentAtLaunchIsSearchedOnce() {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "猫");
        ActivityController<MainActivity> controller = launch(intent);
        MainActivity activity = controller.get();

        // A SEARCH intent at launch fills the box, shows tab 1 and searches once. This text of
        // Chinese characters only gets the zh-CN/ja pair. Afterwards the activity's intent no
        // longer carries the SEARCH_TAB_PARAM_QUERY extra.
        assertEquals("猫", ((EditText) activity.findViewById(R.id.edtSearch)).getText().toString());
        assertEquals(1, tabHost(activity).getCurrentTab());
        assertEquals(GOOGLE + "zh-CN/ja/%E7%8C%AB", loadedUrl(activity, 1));
        assertFalse(activity.getIntent().hasExtra("SEARCH_TAB_PARAM_QUERY"));
    }

    @Test
    public void laterIntentsGoThroughOnNewIntent() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "さくら").putExtra(SearchManager.QUERY, "ignored");

        // A later intent goes through onNewIntent. For SEND, EXTRA_TEXT is searched and the QUERY
        // extra is ignored, and this kana text selects the Japanese-to-Chinese radio.
        controller.newIntent(send);
        ShadowLooper.idleMainLooper();

        assertEquals(GOOGLE + "ja/zh-CN/%E3%81%95%E3%81%8F%E3%82%89", loadedUrl(controller.get(), 1));
        assertTrue(((android.widget.RadioButton) controller.get().findViewById(R.id.rdLangBase2Tar)).isChecked());
    }

    @Test
    public void searchIntentSourcesInTheirOrder() {
        net.garrario.android.search.SearchIntentParser parser = new net.garrario.android.search.SearchIntentParser();
        // One intent carries all three sources, so each can be removed in turn. QUERY wins first.
        // Next comes the decoded keyword path of a content URI under this app's authority.
        // EXTRA_TEXT comes last, and a URI with another authority is skipped in favour of it.
        Intent all = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "q")
                .setData(Uri.parse("content://net.garrario.android/keyword/a%20b")).putExtra(Intent.EXTRA_TEXT, "t");
        assertEquals("q", parser.extractQuery(null, all));
        all.removeExtra(SearchManager.QUERY);
        assertEquals("a b", parser.extractQuery(null, all));
        all.setData(Uri.parse("content://other/keyword/x"));
        assertEquals("t", parser.extractQuery(null, all));
        // A VIEW intent gives null even when it carries a QUERY extra, and so does an intent with
        // no action.
        assertNull(parser.extractQuery(null, new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.QUERY, "q")));
        assertNull(parser.extractQuery(null, new Intent()));
    }

    @Test
    public void theManifestSendsSharedTextAndSearchesHere() {
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest's filters must send shared plain text, web searches and SEARCH with the
        // Chinese-Japanese category to MainActivity.
        Intent[] intents = {new Intent(Intent.ACTION_SEND).setType("text/plain"),
            new Intent(Intent.ACTION_WEB_SEARCH),
            new Intent(Intent.ACTION_SEARCH).addCategory("net.garrario.intent.TRANSLATE_CHINESE_JAPANESE")};
        for (Intent intent : intents) {
            assertEquals(MainActivity.class.getName(), pm.resolveActivity(intent, 0).activityInfo.name);
        }
    }

    @Test
    public void categoriesSetTheDirectionBeforeTheText() {
        // No text and no category: the chosen direction stays.
        prefs().edit().putString("_TRANSLATE_LANG_PAIR", "ja_zh").commit();
        launchPlain();
        assertEquals("ja_zh", prefs().getString("_TRANSLATE_LANG_PAIR", null));

        // Without a category the text decides the pair. "你好" sets zh_ja, while "漢字とかな", which
        // contains kana, sets ja_zh.
        launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "你好"));
        assertEquals("zh_ja", prefs().getString("_TRANSLATE_LANG_PAIR", null));

        launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "漢字とかな"));
        assertEquals("ja_zh", prefs().getString("_TRANSLATE_LANG_PAIR", null));

        // A category overrides the text. TRANSLATE_CHINESE gives zh_ja even for kana, and
        // TRANSLATE_JAPANESE_CHINESE gives ja_zh even for Chinese characters.
        launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "かな")
                .addCategory("net.garrario.intent.TRANSLATE_CHINESE"));
        assertEquals("zh_ja", prefs().getString("_TRANSLATE_LANG_PAIR", null));

        launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "你好")
                .addCategory("net.garrario.intent.TRANSLATE_JAPANESE_CHINESE"));
        assertEquals("ja_zh", prefs().getString("_TRANSLATE_LANG_PAIR", null));
    }

    private static View pressTab(MainActivity activity, int tab) {
        // Only ACTION_DOWN is sent here. Each caller finishes the gesture itself, with an
        // ACTION_UP or with a long click.
        View tabView = tabHost(activity).getTabWidget().getChildTabViewAt(tab);
        long now = SystemClock.uptimeMillis();
        tabView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        return tabView;
    }

    @Test
    public void tappingTheShownBrowserTabScrollsItsPageToTheTop() throws InterruptedException {
        MainActivity activity = launchPlain();
        search(activity, "犬");
        WebView webView = browserTab(activity, 1).getWebView();
        webView.scrollTo(0, 800);
        assertEquals(800, webView.getScrollY());

        View tabView = pressTab(activity, 1);
        long now = SystemClock.uptimeMillis();
        // Lifting on the tab that is already shown scrolls its page back to the top. The scroll
        // may arrive later, so the loop sleeps 50 ms and idles the main looper, up to 60 rounds,
        // until scrollY is 0. The shown tab must not change.
        tabView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 60 && webView.getScrollY() != 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(0, webView.getScrollY());
        assertEquals(1, tabHost(activity).getCurrentTab());
    }

    @Test
    public void longPressingTheShownTabChangesItsEngine() {
        MainActivity activity = launchPlain();
        search(activity, "犬");

        // A long click on the shown tab lists the engines in a dialog, Baidu first and Yandex
        // last. Choosing item 0 stores its id in pref_tab1, relabels the tab and reloads the
        // current word with Baidu.
        pressTab(activity, 1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        assertEquals("Baidu", items[0].toString());
        assertEquals("Yandex", items[items.length - 1].toString());
        shadowOf(dialog).clickOnItem(0);

        assertEquals("baidu.com:tran", prefs().getString("pref_tab1", null));
        assertEquals("Baidu", tabLabel(activity, 1));
        // Baidu's URL writes the Japanese-to-Chinese pair as jp/zh.
        assertEquals("http://translate.baidu.com/#jp/zh/%E7%8A%AC", loadedUrl(activity, 1));
    }

    private static Menu preparedMenu(MainActivity activity) {
        // The menu callbacks are called directly on a new menu each time, so every check sees the
        // state after the latest page event.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void browserMenuShowsOnlyWhileAPageIsShown() {
        MainActivity activity = launchPlain();
        Menu menu = preparedMenu(activity);
        // Before any page starts, the browser items stay hidden and the search-other item shows.
        assertFalse(menu.findItem(R.id.menu_go_forward).isVisible());
        assertTrue(menu.findItem(R.id.menu_search_other).isVisible());

        search(activity, "犬");
        BrowserFragment tab = browserTab(activity, 1);
        tab.onPageStart();
        menu = preparedMenu(activity);
        assertTrue(menu.findItem(R.id.menu_go_forward).isVisible());
        assertFalse(menu.findItem(R.id.menu_search_other).isVisible());
        // While a page loads, the refresh item reads Stop; onPageFinished turns it back to
        // Refresh.
        assertEquals("Stop", menu.findItem(R.id.menu_refresh_or_stop).getTitle().toString());

        tab.onPageFinished("x");
        menu = preparedMenu(activity);
        assertEquals("Refresh", menu.findItem(R.id.menu_refresh_or_stop).getTitle().toString());

        // Loading an empty text hides the browser items again.
        tab.loadSearch(Translator.getForTab(1, activity), "", 1);
        assertFalse(preparedMenu(activity).findItem(R.id.menu_go_forward).isVisible());
    }

    @Test
    public void browserMenuItemsActOnTheShownPage() {
        MainActivity activity = launchPlain();
        search(activity, "犬");
        WebView webView = browserTab(activity, 1).getWebView();

        // Once the WebView can go back, the menu's back item calls goBack exactly once.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(activity).clickMenuItem(R.id.menu_go_back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        browserTab(activity, 1).onPageFinished("x");
        // After the page finishes, the refresh-or-stop item reloads rather than stops.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh_or_stop);
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The external browser item starts a VIEW intent for the URL that tab 1 last loaded.
        shadowOf(activity).clickMenuItem(R.id.menu_ext_browser);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(loadedUrl(activity, 1), view.getDataString());
    }

    @Test
    public void backKeyGoesBackInThePageThenToTheSearchTab() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        search(activity, "犬");
        WebView webView = browserTab(activity, 1).getWebView();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        shadowOf(webView).setCanGoBack(true);
        // Back steps back inside the page while the WebView can go back, and the screen stays on
        // tab 1. Once it cannot, back returns to the search tab, and the activity is not
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, tabHost(activity).getCurrentTab());

        shadowOf(webView).setCanGoBack(false);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, tabHost(activity).getCurrentTab());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadSearchSkipsTheSameTextAndTime() {
        MainActivity activity = launchPlain();
        search(activity, "犬");
        BrowserFragment tab = browserTab(activity, 1);
        String google = loadedUrl(activity, 1);
        long timestamp = activity.getSearchTimestamp();

        // loadSearch skips a call whose text and timestamp both match the last load, so the Google
        // URL stays. The same text with a newer timestamp does load Bing.
        tab.loadSearch(Translator.getById("bing.com:trans"), "犬", timestamp);
        assertEquals(google, loadedUrl(activity, 1));

        tab.loadSearch(Translator.getById("bing.com:trans"), "犬", timestamp + 1);
        assertTrue(loadedUrl(activity, 1).startsWith("http://www.bing.com/"));

        // An empty text hides the WebView and takes the tab out of browsing.
        tab.loadSearch(Translator.getById("bing.com:trans"), "", timestamp + 2);
        assertEquals(View.GONE, tab.getWebView().getVisibility());
        assertFalse(tab.isBrowsing());
    }
}

/*
 * Covers the traffic between MainActivity and the outside world. This includes intents sent to
 * other apps and to the store, voice recognition results, the page callbacks of the
 * BrowserViewClient, sound links, the ad container and AdFreeChecker, and the history result that
 * comes back. Tests launch MainActivity through the Screens helpers. answer() makes another app
 * seem present by registering a resolve entry in Robolectric's package manager. Some tests turn on
 * checkActivities, so that starting an intent no activity resolves for fails instead of being
 * recorded.
 */
package net.garrario.android.translator;

import static net.garrario.android.translator.Screens.REMOVE_ADS;
import static net.garrario.android.translator.Screens.browserTab;
import static net.garrario.android.translator.Screens.install;
import static net.garrario.android.translator.Screens.launch;
import static net.garrario.android.translator.Screens.loadedUrl;
import static net.garrario.android.translator.Screens.prefs;
import static net.garrario.android.translator.Screens.search;
import static net.garrario.android.translator.Screens.tabHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

import com.a.a.a.a_2;
import com.a.a.a.c_2;

import java.util.ArrayList;
import java.util.Arrays;

import net.garrario.android.search.SearchHistoryOpenHelper;
import net.garrario.android.search.SearchHistoryStore;
import net.garrario.android.translator.browser.BrowserViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** What goes out of the main screen and comes back: other apps, voice, page links, audio, ads, history trimming. */
@RunWith(RobolectricTestRunner.class)
public class OutsideTest {
    @Before
    public void setUp() {
        Screens.reset();
    }

    private static void answer(Intent intent) {
        // Registers an activity of other.app for this intent, so the package manager resolves it
        // as if that app were installed.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, info);
    }

    @Test
    public void searchInOtherAppsSendsTheTextToThatApp() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("犬");

        // The text in the box goes out as both QUERY and EXTRA_TEXT, with a category naming the
        // wanted translation, here Japanese-English.
        shadowOf(activity).clickMenuItem(R.id.menu_search_other__japanese_english);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, sent.getAction());
        assertTrue(sent.hasCategory("net.garrario.intent.TRANSLATE_JAPANESE_ENGLISH"));
        assertEquals("犬", sent.getStringExtra(SearchManager.QUERY));
        assertEquals("犬", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The web item sends WEB_SEARCH with the general search category instead.
        shadowOf(activity).clickMenuItem(R.id.menu_search_other__web);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, sent.getAction());
        assertTrue(sent.hasCategory("net.garrario.intent.SEARCH_GENERAL"));
    }

    @Test
    public void withNoAppThatAnswersTheInstallDialogOpensTheStore() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // With checkActivities on, only the store link has an answering app. The Japanese-Russian
        // search therefore cannot start, and launch returns false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.garrario.android.translators.ruja")));

        assertFalse(ExternalSearchLauncher.createJapaneseRussian("犬", activity).launch());
        // The dialog names the missing translator, and its positive button opens that translator's
        // store page.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_not_installed_translator_ruja), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=net.garrario.android.translators.ruja", store.getDataString());
        // This launcher, built with null arguments, also returns false from launch.
        assertFalse(new ExternalSearchLauncher("x", null, Intent.ACTION_SEARCH, null, "m", "n").launch());
    }

    @Test
    public void voiceSearchAsksInTheDirectionsLanguageAndFillsTheBox() {
        // A recognizer has to be registered before the voice button can start recognition.
        answer(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "ねこ")).get();

        activity.findViewById(R.id.btnVoiceSearch).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The recognizer language follows the direction. The SEND kana text set
        // Japanese-to-Chinese, so it asks for ja; after the Chinese-to-Japanese radio it asks for
        // zh.
        assertEquals("ja", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("いぬ", "犬")));
        // A cancelled result leaves the box alone. An OK result puts the first recognised string
        // into the box without searching, so the search tab stays shown.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, result);
        assertEquals("ねこ", ((EditText) activity.findViewById(R.id.edtSearch)).getText().toString());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        assertEquals("いぬ", ((EditText) activity.findViewById(R.id.edtSearch)).getText().toString());
        assertEquals(0, tabHost(activity).getCurrentTab());

        activity.findViewById(R.id.rdLangTar2Base).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_voice_search);
        assertEquals("zh", shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }

    @Test
    public void withoutARecognizerVoiceSearchShowsAToast() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // No recognizer is registered here and checkActivities is on, so starting voice search
        // fails and the not-supported toast shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.startVoiceSearch();
        assertEquals(activity.getString(R.string.msg_operation_not_supported), ShadowToast.getTextOfLatestToast());
    }

    private static BrowserViewClient viewClient(MainActivity activity) {
        // The client is read back from the WebView in tab 1, so the tests can call its callbacks
        // directly.
        return (BrowserViewClient) shadowOf(browserTab(activity, 1).getWebView()).getWebViewClient();
    }

    @Test
    public void pageLinksShareCopyAndOpenStoreLinksOutside() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        search(activity, "犬");
        BrowserViewClient client = viewClient(activity);
        WebView webView = browserTab(activity, 1).getWebView();

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://send?text=%E7%8A%AC%20a"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("犬 a", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://copy?text=%E7%8A%AC"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("犬", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.msg_clipboard_copied), ShadowToast.getTextOfLatestToast());

        // Store links, whether web URLs or market URIs, go out as a VIEW activity and return true.
        // An ordinary page returns false and starts nothing, which leaves it for the WebView to
        // load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=a"));
        assertEquals("https://play.google.com/store/apps/details?id=a",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=a"));
        assertEquals("market://details?id=a", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, "https://translate.google.com/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sslErrorAsksToProceedOrCancel() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        search(activity, "犬");
        // Counts the calls to proceed and to cancel on the handler.
        final int[] answers = new int[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers[0]++;
            }

            @Override
            public void cancel() {
                answers[1]++;
            }
        };

        // The SSL error is passed with a null error object. The dialog's negative button cancels
        // and its positive button proceeds, each exactly once.
        viewClient(activity).onReceivedSslError(browserTab(activity, 1).getWebView(), handler, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ssl_error_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, answers[0]);
        assertEquals(1, answers[1]);

        viewClient(activity).onReceivedSslError(browserTab(activity, 1).getWebView(), handler, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers[0]);
    }

    @Test
    public void longPressOnALinkOffersBrowseCopyAndShare() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        search(activity, "犬");
        WebView webView = browserTab(activity, 1).getWebView();
        String link = "https://example.com/a";
        // The next hit test reports an anchor pointing to this link, so the long press acts on it.
        shadowOf(webView).setHitTestResult(
                org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));

        // The WebView hands a long press to the listener that the app set on it.
        View.OnLongClickListener longPress = shadowOf(webView).getOnLongClickListener();
        longPress.onLongClick(webView);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers four items. Item 0 opens the link in this WebView, item 2 copies it,
        // and item 3 shares it through a chooser that wraps a SEND intent with the link as text.
        assertEquals(4, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());

        longPress.onLongClick(webView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress.onLongClick(webView);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSoundUrlPlaysOneClipAtATimeAndBackStopsIt() {
        // The real SDK level is kept so the finally block can restore it, since the static field
        // is changed for all later code.
        int sdk = Build.VERSION.SDK_INT;
        String sound = "http://example.com/a.mp3";
        // Robolectric's media player needs media info for this URL, here a 5000 ms clip, before it
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        search(activity, "犬");
        WebView webView = browserTab(activity, 1).getWebView();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // At the running SDK level the sound URL plays nothing, so back has nothing to stop and
        // returns to the search tab.
        viewClient(activity).onLoadResource(webView, sound);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Android 4.4 and later play nothing", 0, tabHost(activity).getCurrentTab());

        tabHost(activity).setCurrentTab(1);
        // With SDK_INT set to JELLY_BEAN_MR2, the .mp3 resource starts a clip. The first back then
        // stops it and stays on tab 1, and the second back returns to tab 0.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            viewClient(activity).onLoadResource(webView, "http://example.com/page.html");
            viewClient(activity).onLoadResource(webView, sound);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Back stopped the sound", 1, tabHost(activity).getCurrentTab());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, tabHost(activity).getCurrentTab());
    }

    @Test
    public void historyIsTrimmedToTheNewestWhenTheScreenStops() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        android.database.sqlite.SQLiteDatabase db =
                new SearchHistoryOpenHelper(controller.get()).getWritableDatabase();
        // Writes the limit plus two rows straight into the table with rising timestamps, named w0
        // up to w(limit+1), without going through the store.
        for (int i = 0; i < AppConfig.getHistoryLimit() + 2; i++) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("code", "w" + i);
            row.put("search_text", "w" + i);
            row.put("timestamp", 1000L + i);
            db.insert("search_history", null, row);
        }
        db.close();

        // Stopping the screen trims the table. The limit is 100: rows w101 down to w2 stay, newest
        // first, and the two oldest rows, w0 and w1, are removed.
        controller.pause().stop();

        java.util.List<net.garrario.android.search.SearchHistoryItem> left =
                new SearchHistoryStore(controller.get()).getHistoryEntries();
        assertEquals(AppConfig.getHistoryLimit(), left.size());
        assertEquals("w101", left.get(0).getText());
        assertEquals("w2", left.get(left.size() - 1).getText());
    }

    @Test
    public void bannerShowsUnlessTheRemoveAdsPackageIsInstalled() {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        android.view.ViewGroup container = (android.view.ViewGroup) controller.get().findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0) instanceof a_2);

        install(REMOVE_ADS);
        // A full stop and restart cycle must notice the newly installed package and hide the
        // container.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void adFreeCheckerSeesRemoveAdsAtOnceAndPriceSearchAfterAReset() {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The remove-ads answer changes right after the install. The price-search answer keeps its
        // earlier false until resetCache is called.
        assertFalse(AdFreeChecker.hasRemoveAdsInstalled(pm));
        assertFalse(AdFreeChecker.hasPriceSearchInstalled(pm));
        install(REMOVE_ADS);
        install("net.garrario.android.pricesearch");

        assertTrue(AdFreeChecker.hasRemoveAdsInstalled(pm));
        assertFalse(AdFreeChecker.hasPriceSearchInstalled(pm));
        AdFreeChecker.resetCache();
        assertTrue(AdFreeChecker.hasPriceSearchInstalled(pm));
    }

    @Test
    public void adListenerKeepsTheBannerForLimitAndConnectionErrors() {
        // The listener receives the EXCEED_LIMIT and NEED_CONNECTION codes and its other
        // callbacks, and the banner must end INVISIBLE.
        a_2 banner = new a_2(RuntimeEnvironment.getApplication());
        banner.c();
        AdListener listener = new AdListener(banner);
        listener.a(c_2.a.EXCEED_LIMIT);
        listener.a(c_2.a.NEED_CONNECTION);
        listener.b();
        listener.c();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void historyResultSearchesItsTextEvenWhenCancelled() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();

        // A history result with no intent does nothing. One that carries a query extra is searched
        // even under RESULT_CANCELED: the screen moves to tab 1, saves the word and loads its
        // encoded form.
        activity.onActivityResult(102, Activity.RESULT_CANCELED, null);
        assertEquals(0, tabHost(activity).getCurrentTab());
        activity.onActivityResult(102, Activity.RESULT_CANCELED, new Intent().putExtra("query", "犬"));
        ShadowLooper.idleMainLooper();

        assertEquals(1, tabHost(activity).getCurrentTab());
        assertEquals("犬", prefs().getString("_SEARCH_WORD", null));
        assertTrue(loadedUrl(activity, 1).endsWith("%E7%8A%AC"));
    }
}

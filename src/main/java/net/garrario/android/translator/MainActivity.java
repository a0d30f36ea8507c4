/*
 * Runs a tabbed translation screen: tab 0 holds the search form and each later tab holds a browser
 * page for one configured translator. A query arrives from a shared-text or search intent in
 * onCreate and onNewIntent, picks and saves the language direction, and goes into the search
 * fragment. startSearch stamps the activity intent with a "SEARCH_TAB_TIMESTAMP" extra, and
 * selectTab loads that query and timestamp into one browser tab, or into all of them when
 * preloading is on. onStart compares a snapshot of PrefActivity.lastPrefChange and reads
 * PrefActivity.changedTabs to retitle and reload tabs after settings change. A single MediaPlayer
 * for audio is shared through synchronized methods. setupTabs must run before anything that
 * touches tabPagerHelper.
 */
package net.garrario.android.translator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.garrario.android.TabPager;
import net.garrario.android.UrlUtils;
import net.garrario.android.search.SearchHistoryStore;
import net.garrario.android.search.SearchIntentParser;
import net.garrario.android.search.SuggestionProvider;
import net.garrario.android.translator.browser.BrowserFragment;
import net.garrario.android.translator.history.HistoryActivity;

/**
 * Main Activity that handles both searches and web browsing.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Filled by onCreateOptionsMenu and null until the menu is first built; updateBrowserMenu only
     * touches them while menuPrepared is true, which onPrepareOptionsMenu sets after the menu
     * exists.
     */
    private MenuItem goBackItem = null;
    private MenuItem goForwardItem = null;
    private MenuItem refreshOrStopItem = null;
    private MenuItem searchOtherItem = null;

    /**
     * Snapshot of PrefActivity.lastPrefChange taken in onCreate and refreshTabs; onStart compares
     * it with equals to decide whether a refresh is due.
     */
    private Date lastPrefStamp;
    /**
     * True from onPrepareOptionsMenu until onOptionsMenuClosed; while false, updateBrowserMenu
     * returns without touching the menu items.
     */
    private boolean menuPrepared = false;

    /**
     * tabPager and tabPagerHelper are assigned in setupTabs; the helper maps tab index to
     * fragment, with index 0 a SearchFragment and indices 1 and up BrowserFragments.
     */
    private TabPager tabPager;
    private SearchTab tabPagerHelper;
    private TabHost tabHost;
    /**
     * Built lazily by updateAd the first time its visible branch runs, then reused; every use is
     * null-checked.
     */
    private com.a.a.a.a_2 adView;
    private ViewGroup adContainer;

    /**
     * Current audio player, or null when none; read and replaced only inside synchronized methods
     * of this activity.
     */
    private MediaPlayer audioPlayer = null;
    /**
     * Three states: null means the package manager has not been asked yet; hasVoiceRecognizer
     * fills it once and reuses it.
     */
    private Boolean speechAvailable = null;

    /**
     * Shared text takes priority; the SearchIntentParser is consulted only when that text is null
     * or empty, so an ACTION_SEND with empty EXTRA_TEXT still falls through to the parser.
     */
    private String resolveIntentQuery(final Intent intent) {
        final SearchIntentParser parser = new SearchIntentParser();
        String query = extractSharedText(intent);
        if (TextUtils.isEmpty(query)) {
            query = parser.extractQuery(this, intent);
        }
        return query;
    }

    /**
     * The index must be 1 or more, since index 0 holds the SearchFragment and the cast to
     * BrowserFragment would fail; the tab's translator is looked up fresh on each call and
     * returned to the caller.
     */
    private Translator bindTab(final int tabIndex, final String query, final long timestamp) {
        final BrowserFragment fragment = (BrowserFragment) tabPagerHelper.getFragment(tabIndex);
        final Translator translator = Translator.getForTab(tabIndex, this);
        fragment.loadSearch(translator, query, timestamp);
        return translator;
    }

    /**
     * Intent categories decide the language direction before the query text does. A source
     * category saves the forward pair and a target category saves the reverse pair. Only when
     * neither matches does Japanese content in the query choose the forward pair; other text
     * saves the reverse pair, and no text leaves the stored pair as it is.
     */
    private void saveLanguageDirection(final Intent intent, final String query) {
        final TranslationProvider provider = ProviderLoader.getProvider();
        final Set<String> categories = intent.getCategories();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (categories != null) {
            if (provider.supportsSource(categories)) {
                SearchFragment.saveLangPair(provider.getPairKey(), prefs);
                return;
            } else if (provider.supportsTarget(categories)) {
                SearchFragment.saveLangPair(provider.getReversePairKey(), prefs);
                return;
            }
        }
        if (provider.containsJapanese(query)) {
            SearchFragment.saveLangPair(provider.getPairKey(), prefs);
        } else if (!TextUtils.isEmpty(query)) {
            SearchFragment.saveLangPair(provider.getReversePairKey(), prefs);
        }
    }

    /**
     * Stores version 4 under "_APP_VERSION" and writes defaults only when no version was stored
     * (0). Example: a stored 2 is rewritten as 4 with nothing else changed; a stored 4 skips the
     * editor entirely. The apply sits in finally, so the version bump is saved even when writing
     * defaults throws.
     */
    private void migratePreferences(final SharedPreferences prefs) {
        final int APP_VERSION = 4;
        int version = prefs.getInt("_APP_VERSION", 0);
        if (version < APP_VERSION) {
            final SharedPreferences.Editor edit = prefs.edit();
            try {
                edit.putInt("_APP_VERSION", APP_VERSION);
                if (version == 0) {
                    Translator.saveDefaults(edit);
                    // Mobile-site mode defaults on for phones and off for tablets; the built-in
                    // zoom control defaults on only below API 11.
                    edit.putBoolean("pref_mobile_site", !UrlUtils.isTablet(this));
                    edit.putBoolean("pref_use_builtin_zoom_ctrl",
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
                }
            } catch (final Throwable e) {
            } finally {
                edit.apply();
            }
        }
    }

    private void setTabIndicator(final TabHost.TabSpec spec, final CharSequence text) {
        // The inflated layout must contain a TextView with id android.R.id.title, because
        // setTabTitle casts that view and sets its text.
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        setTabTitle(text, tabView);
        spec.setIndicator(tabView);
    }

    private void setTabTitle(final CharSequence text, final View tabView) {
        final TextView titleView = (TextView) tabView.findViewById(android.R.id.title);
        titleView.setText(text);
    }

    /**
     * Returns null for any action other than ACTION_SEND, for missing extras, and for a send
     * without EXTRA_TEXT.
     */
    private String extractSharedText(final Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);
                return text == null ? null : text.toString();
            }
        }
        return null;
    }

    /**
     * Records the index as the last used tab, then binds it with the search fragment's query and
     * the activity intent's timestamp (-1 before any search). The query is saved to suggestions,
     * and other tabs preloaded, only when it is non-empty and differs from the value under
     * "_SEARCH_WORD".
     */
    private void selectTab(final int index) {
        AppConfig.setLastTabIndex(index, this);
        final SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            final String query = fragment.getQuery();
            final long timestamp = getIntent().getLongExtra("SEARCH_TAB_TIMESTAMP", -1);
            bindTab(index, query, timestamp);
            if (!TextUtils.isEmpty(query)) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                if (!query.equals(prefs.getString("_SEARCH_WORD", ""))) {
                    SuggestionProvider.saveQuery(query, this, prefs);
                    if (prefs.getBoolean("pref_should_preload", false)) {
                        final int count = Translator.getTabCount();
                        // Indices run 1..count to match the browser tabs. Example: count 3, index
                        // 2, preloading on: tab 2 is bound first, then tabs 1 and 3 here.
                        for (int i = 1; i <= count; i++) {
                            if (i != index) {
                                bindTab(i, query, timestamp);
                            }
                        }
                    }
                    fragment.onQuerySaved(this);
                }
            }
            // Any failure while hiding the keyboard is swallowed so the tab switch itself still
            // completes.
            try {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                fragment.hideKeyboard(imm);
            } catch (final Throwable e) {
            }
        }
    }

    private void setSearchQuery(final String query) {
        SearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.setQuery(query);
        }
    }

    /**
     * AdFreeChecker decides the branch: when it reports the add-on installed the container is
     * hidden, otherwise it is shown and the view is built once. The string resource picks the
     * frame: exactly "sp" uses the phone location id and SP size, any other value the tablet id
     * and size.
     */
    private void updateAd() {
        if (AdFreeChecker.hasRemoveAdsInstalled(getPackageManager())) {
            adContainer.setVisibility(View.GONE);
            if (adView != null) {
                adView.c();
            }
        } else {
            adContainer.setVisibility(View.VISIBLE);
            if (adView != null) {
                adView.b();
            } else {
                String adSize = getString(R.string.__adg_ad_size__);
                if ("sp".equals(adSize)) {
                    adView = new com.a.a.a.a_2(this);
                    adView.setLocationId(getString(R.string.adg_location_id));
                    adView.setAdFrameSize(com.a.a.a.a_2.d.SP);
                } else {
                    adView = new com.a.a.a.a_2(this);
                    adView.setLocationId(getString(R.string.adg_location_id_tablet));
                    adView.setAdFrameSize(com.a.a.a.a_2.d.TABLET);
                }
                adView.setAdListener(new AdListener(adView));
                adView.setReloadWithVisibilityChanged(false);
                adView.setFillerRetry(false);
                adContainer.addView(adView);
                adView.setAdBackGroundColor(Color.BLACK);
            }
        }
    }

    /**
     * Returns "" when there is no search fragment, so the external search launchers never receive
     * a missing fragment.
     */
    private String currentQuery() {
        SearchFragment fragment = getSearchFragment();
        return fragment == null ? "" : fragment.getQuery();
    }

    /**
     * The new stamp is recorded first, then every browser tab is retitled from its current
     * translator. Only tabs listed in PrefActivity.changedTabs are reloaded with the current query
     * and timestamp, after their last search id is reset.
     */
    private void refreshTabs() {
        lastPrefStamp = PrefActivity.lastPrefChange;
        final Intent intent = getIntent();
        final TabWidget tabWidget = tabHost.getTabWidget();
        final int tabCount = Translator.getTabCount();
        for (Integer i = 1; i <= tabCount; i++) {
            Translator translator = Translator.getForTab(i, this);
            if (translator != null) {
                try {
                    // Tab view i lines up with translator i because view 0 is the search tab; a
                    // failure for one tab, such as a null view, only skips that tab's title.
                    View tabView = tabWidget.getChildTabViewAt(i);
                    setTabTitle(translator.getName(this), tabView);
                } catch (final Exception e) {
                }
            }
        }
        if (PrefActivity.changedTabs.size() > 0) {
            final SearchFragment searchFragment = getSearchFragment();
            if (searchFragment != null) {
                final String query = searchFragment.getQuery();
                final long timestamp = intent.getLongExtra("SEARCH_TAB_TIMESTAMP", -1);

                // Re-trigger search for changed tabs.
                for (final Integer tabIndex : PrefActivity.changedTabs) {
                    final BrowserFragment browserFragment =
                            (BrowserFragment) tabPagerHelper.getFragment(tabIndex);
                    if (browserFragment != null) {
                        browserFragment.resetLastSearchId();
                        Translator translator = Translator.getForTab(tabIndex, this);
                        browserFragment.loadSearch(translator, query, timestamp);
                    }
                }
            }
        }
        // Cleared on every call, even without a search fragment, so the same changes are not
        // reprocessed on the next onStart.
        PrefActivity.changedTabs.clear();
    }

    private SearchFragment getSearchFragment() {
        return (SearchFragment) tabPagerHelper.getFragment(0);
    }

    /**
     * Null while the search tab (index 0) is current; every caller checks for null or runs only
     * from a browser tab's listener.
     */
    private BrowserFragment getCurrentBrowserTab() {
        final int i = tabHost.getCurrentTab();
        return i > 0 ? (BrowserFragment) tabPagerHelper.getFragment(i) : null;
    }

    private void setupTabs() {
        final TabHost host = tabHost;
        host.setup();

        tabPager = (TabPager) findViewById(R.id.pager);
        tabPager.setOffscreenPageLimit(100);

        // Tabs must be added through this helper, which keeps the tab host and the pager in step;
        // the search tab is added first so it gets index 0.
        tabPagerHelper = new SearchTab(this, host, tabPager);

        TabHost.TabSpec spec = host.newTabSpec("SearchTab");
        setTabIndicator(spec, getString(R.string.tabIndicatorSearch));
        tabPagerHelper.addTab(spec, SearchFragment.class, null);

        int count = Translator.getTabCount();
        // Each browser tab's tag is its translator index as a string; a translator that resolves
        // to null gets no tab.
        for (Integer i = 1; i <= count; i++) {
            Translator translator = Translator.getForTab(i, this);
            if (translator != null) {
                spec = host.newTabSpec(i.toString());
                setTabIndicator(spec, translator.getName(this));
                tabPagerHelper.addTab(spec, BrowserFragment.class, null);
            }
        }

        // Tab 0 is selected before the change listener is attached, so the initial selection runs
        // neither handler.
        host.setCurrentTab(0);
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The host's index drives the pager page; index 0 focuses the query field, and any
                // other index binds that browser tab through selectTab.
                int i = host.getCurrentTab();
                tabPager.setCurrentItem(i);
                if (i == 0) {
                    onSearchTabSelected();
                    if (UrlUtils.isTablet(MainActivity.this)) {
                        // Show keyboard on tablets when returning to search tab from a browser tab.
                        SearchFragment fragment = getSearchFragment();
                        fragment.showKeyboard(
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    }
                } else if (i > 0) {
                    selectTab(i);
                }
            }
        });

        final TabWidget tabWidget = host.getTabWidget();
        final View searchTab = tabWidget.getChildAt(0);
        searchTab.setFocusable(false);
        searchTab.setFocusableInTouchMode(false);
        for (int i = 1; i <= count; i++) {
            final View tab = tabWidget.getChildAt(i);
            tab.setFocusable(false);
            tab.setFocusableInTouchMode(false);

            // Support gestures
            tab.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    boolean consumed = false;
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        view.setTag(true);
                    } else if (MotionEvent.ACTION_CANCEL == action) {
                        view.setTag(false);
                    } else if (MotionEvent.ACTION_UP == action) {
                        // The unboxing relies on ACTION_DOWN having set the tag earlier in the
                        // same gesture.
                        if (view.equals(host.getCurrentTabView()) && (Boolean) view.getTag()) {
                            getCurrentBrowserTab().startScrollAnimation();
                            consumed = true;
                        }
                        view.setTag(false);
                    }
                    return consumed;
                }
            });

            // A long press opens the engine dialog only for a still-pressed, current tab, then
            // clears the flag so the following ACTION_UP does not also start the scroll animation.
            tab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if ((Boolean) view.getTag() && view.equals(host.getCurrentTabView())) {
                        getCurrentBrowserTab().showEngineDialog(host.getCurrentTab());
                        consumed = true;
                    }
                    view.setTag(false);
                    return consumed;
                }
            });
        }
    }

    private void onSearchTabSelected() {
        SearchFragment fragment = getSearchFragment();
        fragment.focusQuery();
    }

    /**
     * Shares the activity lock with playAudio and stopAudio; any exception from isPlaying is
     * reported as not playing.
     */
    private synchronized boolean isAudioPlaying() {
        try {
            return audioPlayer != null && audioPlayer.isPlaying();
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Release runs in finally so it happens even if stop throws, and the field is cleared so
     * isAudioPlaying and the next playAudio see no player; any other error is swallowed.
     */
    private synchronized void stopAudio() {
        try {
            if (audioPlayer != null) {
                try {
                    audioPlayer.stop();
                } finally {
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        } catch (final Throwable e) {
        }
    }

    /**
     * Request code 102 sends the result to onActivityResult, which reads a "query" extra; a
     * failure to start shows a short toast here.
     */
    private void openHistory() {
        try {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 102);
        } catch (final Exception e) {
            Toast.makeText(this, R.string.msg_operation_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores a null translator; a missing tab view or other failure is swallowed, leaving the old
     * title.
     */
    public void updateTabLabel(final int tabIndex, final Translator translator) {
        if (translator != null) {
            try {
                final View tabView = tabHost.getTabWidget().getChildTabViewAt(tabIndex);
                setTabTitle(translator.getName(this), tabView);
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Any earlier player is stopped and released first, so at most one player is held. Preparation
     * is asynchronous: onPrepared rewinds and starts playback. If setDataSource or prepareAsync
     * throws, the error is swallowed and the unprepared player stays in audioPlayer until the next
     * stopAudio.
     */
    public synchronized void playAudio(String url) {
        stopAudio();

        final MediaPlayer player = new MediaPlayer();
        audioPlayer = player;
        // The stream type must be set before preparation, which MediaPlayer requires for it to
        // take effect.
        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(false);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    player.seekTo(0);
                    player.start();
                } catch (final Exception e) {
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // On API 10 and 11 only, the finished player is stopped and released on
                    // PlaybackStopThread after a one-second sleep, and audioPlayer keeps its
                    // reference; on every other level stopAudio clears it at once.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1
                            || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
                        new PlaybackStopThread(mp).start();
                    } else {
                        stopAudio();
                    }
                } catch (final Exception e) {
                }
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (final Exception e) {
        }
    }

    /**
     * The current time in milliseconds goes into the activity intent, so every tab bound for this
     * search gets the same timestamp. From a browser tab, that tab is rebound directly, since
     * selecting the current tab again would not fire the change listener. From the search tab, the
     * stored last tab is selected and its listener calls selectTab; a stored index of 0 leaves the
     * search tab in place.
     */
    public void startSearch(final String query, final String source) {
        Date timestamp = new Date();
        getIntent().putExtra("SEARCH_TAB_TIMESTAMP", timestamp.getTime());
        setSearchQuery(query);

        final int currentTab = tabHost.getCurrentTab();
        if (currentTab > 0) {
            selectTab(currentTab);
        } else {
            int newTabIndex = AppConfig.getLastTabIndex(this);
            tabHost.setCurrentTab(newTabIndex);
        }
    }

    /**
     * A null argument means the current browser tab, and nothing happens on the search tab. Back
     * is always hidden, and forward follows the WebView. Refresh or stop checks isFinished before
     * isLoading, so refresh wins if both are true and the item is disabled if neither is.
     */
    public void updateBrowserMenu(BrowserFragment currentTab) {
        if (!menuPrepared) {
            return;
        }
        if (currentTab == null) {
            currentTab = getCurrentBrowserTab();
        }
        if (currentTab != null) {
            WebView webView = currentTab.getWebView();
            if (goBackItem != null) {
                goBackItem.setVisible(false);
            }
            goForwardItem.setEnabled(webView.canGoForward());
            if (currentTab.isFinished()) {
                refreshOrStopItem.setEnabled(true)
                        .setTitle(R.string.menuBrowserRefresh)
                        .setIcon(R.drawable.ic_menu_refresh);
            } else if (currentTab.isLoading()) {
                refreshOrStopItem.setEnabled(true)
                        .setTitle(R.string.menuBrowserStop)
                        .setIcon(R.drawable.ic_menu_stop);
            } else {
                refreshOrStopItem.setEnabled(false);
            }
        }
    }

    /**
     * The package manager is queried once per activity instance; an empty match list caches false.
     */
    public boolean hasVoiceRecognizer() {
        if (speechAvailable == null) {
            PackageManager pm = getPackageManager();
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
            if (list.size() != 0) {
                speechAvailable = true;
            } else {
                speechAvailable = false;
            }
        }
        return speechAvailable;
    }

    /**
     * A stored "_TRANSLATE_LANG_PAIR" equal to the forward pair key, ignoring case, selects the
     * source language; any other value selects the target. Example: with no stored pair the
     * default is the forward key, so recognition uses the source language. The single free-form
     * result returns to onActivityResult under code 103.
     */
    public void startVoiceSearch() {
        try {
            TranslationProvider provider = ProviderLoader.getProvider();
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String langPairKey =
                    prefs.getString("_TRANSLATE_LANG_PAIR", provider.getPairKey());
            if (provider.getPairKey().equalsIgnoreCase(langPairKey)) {
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, provider.getSourceCode());
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.msg_speek_lang_base));
            } else {
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, provider.getTargetCode());
                i.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.msg_speek_lang_tar));
            }
            i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(i, 103);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    R.string.msg_operation_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    public void showSearchTab() {
        if (tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * Returns -1 until startSearch has stamped the intent.
     */
    public long getSearchTimestamp() {
        final Intent intent = getIntent();
        return intent.getLongExtra("SEARCH_TAB_TIMESTAMP", -1);
    }

    /**
     * An activity that returns no data intent is ignored. For code 102, both OK and CANCELED are
     * accepted, so a query left by the history screen starts a search either way. For code 103,
     * the first recognized phrase only fills the query field and shows the search tab; no search
     * is started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        try {
            switch (requestCode) {
                case 102:
                    if (Activity.RESULT_OK == resultCode || Activity.RESULT_CANCELED == resultCode) {
                        String query = data.getStringExtra("query");
                        if (!TextUtils.isEmpty(query)) {
                            startSearch(query, "history");
                        }
                    }
                    break;
                case 103:
                    Log.i("TextTrans", "MainActivity$onActivityResult");
                    if (Activity.RESULT_OK == resultCode && data != null) {
                        ArrayList<String> list =
                                data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (list != null && list.size() > 0) {
                            setSearchQuery(list.get(0));
                            showSearchTab();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets keep the window's default soft-input behaviour; phones pan the content so the
        // focused field stays visible above the keyboard.
        if (UrlUtils.isTablet(this)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Preferences are migrated before the layout and tabs are set up, so first-run defaults
        // exist before the fragments read them.
        this.migratePreferences(prefs);
        setContentView(R.layout.main);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        adContainer = (ViewGroup) findViewById(R.id.ad_container);
        lastPrefStamp = PrefActivity.lastPrefChange;
        final Intent intent = getIntent();
        // The query is resolved and the language direction saved before setupTabs, and the query
        // is placed in the intent under "SEARCH_TAB_PARAM_QUERY" for code that reads the activity
        // intent.
        final String query = resolveIntentQuery(intent);
        saveLanguageDirection(intent, query);
        intent.putExtra("SEARCH_TAB_PARAM_QUERY", query);
        setupTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity, menu);
        searchOtherItem = menu.findItem(R.id.menu_search_other);
        goBackItem = menu.findItem(R.id.menu_go_back);
        goForwardItem = menu.findItem(R.id.menu_go_forward);
        refreshOrStopItem = menu.findItem(R.id.menu_refresh_or_stop);
        MenuItem voiceSearchItem = menu.findItem(R.id.menu_voice_search);
        // Voice search stays enabled without a recognizer when AppConfig.alwaysEnableVoiceSearch is
        // set; startVoiceSearch then shows a toast if no activity can handle it.
        if (!hasVoiceRecognizer() && !AppConfig.alwaysEnableVoiceSearch) {
            voiceSearchItem.setEnabled(false);
        } else {
            voiceSearchItem.setEnabled(true);
            MenuItemCompat.setShowAsAction(voiceSearchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem historyItem = menu.findItem(R.id.menu_history);
        MenuItemCompat.setShowAsAction(historyItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Back stops playing audio first. Otherwise, on a browser tab, it goes back in the WebView
     * history, or switches to the search tab when there is no history. Only on the search tab does
     * it reach the default handling. Example: a page two links deep needs two presses to return to
     * its first page and a third to reach the search tab.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isAudioPlaying()) {
                stopAudio();
                consumed = true;
            } else {
                BrowserFragment currentTab = getCurrentBrowserTab();
                if (currentTab != null) {
                    WebView webView = currentTab.getWebView();
                    if (webView.canGoBack()) {
                        webView.goBack();
                        consumed = true;
                    } else {
                        tabHost.setCurrentTab(0);
                        consumed = true;
                    }
                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * getIntent is not replaced here, so startSearch keeps stamping the original intent. An empty
     * query still saves the direction but starts nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        final String query = resolveIntentQuery(intent);
        saveLanguageDirection(intent, query);
        if (!TextUtils.isEmpty(query)) {
            final SearchFragment fragment = getSearchFragment();

            fragment.setQuery(query);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            fragment.updateLangRadios(prefs);
            startSearch(query, "SearchDialog");
        }
    }

    /**
     * Returns false for every item, handled or not, so FragmentActivity goes on to dispatch the
     * item to fragments too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Switch back to search view
            tabHost.setCurrentTab(0);
        } else if (item.getItemId() == R.id.menu_history) {
            try {
                openHistory();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(),
                        R.string.msg_operation_not_supported, Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.menu_voice_search) {
            startVoiceSearch();
        } else if (item.getItemId() == R.id.menu_preferences) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setClassName(this, PrefActivity.class.getName());
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(),
                        R.string.msg_operation_not_supported, Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.menu_go_back) {
            BrowserFragment currentTab = getCurrentBrowserTab();
            if (currentTab != null) {
                currentTab.getWebView().goBack();
            }
        } else if (item.getItemId() == R.id.menu_go_forward) {
            BrowserFragment currentTab = getCurrentBrowserTab();
            if (currentTab != null) {
                currentTab.getWebView().goForward();
            }
        } else if (item.getItemId() == R.id.menu_refresh_or_stop) {
            BrowserFragment currentTab = getCurrentBrowserTab();
            if (currentTab != null) {
                if (currentTab.isFinished()) {
                    currentTab.getWebView().reload();
                } else if (currentTab.isLoading()) {
                    currentTab.getWebView().stopLoading();
                }
            }
        } else if (item.getItemId() == R.id.menu_ext_browser) {
            BrowserFragment browserFragment = getCurrentBrowserTab();
            if (browserFragment != null) {
                // The current page URL is handed to any external viewer in a new task; a missing
                // handler shows a short toast.
                String uri = browserFragment.getWebView().getUrl();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Sorry, this operation is not supported on your device.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.menu_search_other__web) {
            // Every external search below receives currentQuery, which is "" when the search
            // fragment is missing.
            ExternalSearchLauncher.createCrossSearch(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_english) {
            ExternalSearchLauncher.createJapaneseEnglish(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_korean) {
            ExternalSearchLauncher.createJapaneseKorean(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_chinese) {
            ExternalSearchLauncher.createJapaneseChinese(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_german) {
            ExternalSearchLauncher.createJapaneseGerman(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_french) {
            ExternalSearchLauncher.createJapaneseFrench(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_italian) {
            ExternalSearchLauncher.createJapaneseItalian(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_spanish) {
            ExternalSearchLauncher.createJapaneseSpanish(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_portuguese) {
            ExternalSearchLauncher.createJapanesePortuguese(currentQuery(), this).launch();
        } else if (item.getItemId() == R.id.menu_search_other__japanese_russian) {
            ExternalSearchLauncher.createJapaneseRussian(currentQuery(), this).launch();
        }
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Cleared so fragment calls to updateBrowserMenu are ignored until the menu is prepared
        // again.
        this.menuPrepared = false;
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set first, so the updateBrowserMenu call below is not skipped. The browser group shows
        // only while the current browser tab is browsing, and the other-search item shows only
        // otherwise.
        menuPrepared = true;
        BrowserFragment currentTab = getCurrentBrowserTab();
        if (currentTab != null && currentTab.isBrowsing()) {
            menu.setGroupVisible(R.id.group_browser, true);
            updateBrowserMenu(currentTab);
            if (searchOtherItem != null) {
                searchOtherItem.setVisible(false);
            }
        } else {
            menu.setGroupVisible(R.id.group_browser, false);
            if (searchOtherItem != null) {
                searchOtherItem.setVisible(true);
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad-free check cache is reset on each start, so installing or removing the add-on
        // takes effect without restarting the activity.
        AdFreeChecker.resetCache();
        updateAd();
        // Uses equals, so a new Date with the same time counts as unchanged;
        // PrefActivity.lastPrefChange must be non-null here.
        if (!PrefActivity.lastPrefChange.equals(lastPrefStamp)) {
            refreshTabs();
        }
    }

    @Override
    protected void onStop() {
        // Search history is trimmed on every stop, and audio is stopped before the activity leaves
        // the foreground.
        SearchHistoryStore historyStore = new SearchHistoryStore(this);
        historyStore.trimHistory();
        stopAudio();
        if (adView != null) {
            adView.c();
        }
        super.onStop();
    }

    /**
     * Holds one player and, after a one-second pause, stops and releases it; every throwable is
     * swallowed, including an interrupt during the sleep, which skips both calls.
     */
    private static class PlaybackStopThread extends Thread {
        private MediaPlayer player;

        PlaybackStopThread(final MediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
                try {
                    player.stop();
                } finally {
                    player.release();
                    player = null;
                }
            } catch (final Throwable e) {
            }
        }
    }
}

/*
 * Settings screen that loads R.xml.preferences and ties it to the rest of the app. On creation it
 * fills the four tab list preferences with translator names and ids and sets their summaries and
 * the text-size summary. It attaches confirm dialogs to the clear-data items and sets up market
 * links for the ad-removal and promotion items, based on which companion packages are installed.
 * While open, it listens for preference changes, refreshes summaries, and writes the static
 * lastPrefChange and changedTabs. The listener is registered in onCreate and removed in onDestroy.
 */
package net.garrario.android.translator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.garrario.android.search.SuggestionProvider;

public class PrefActivity extends PreferenceActivity implements
        OnSharedPreferenceChangeListener {
    /**
     * Reset to the current time on every preference change while this screen is registered,
     * whatever the key; it starts at class-load time.
     */
    public static Date lastPrefChange = new Date();

    /**
     * Tab numbers from 1 to 4 whose translator changed since the screen was last created. It is
     * emptied in onCreate and appended on each change, so a tab changed twice appears twice. Being
     * static, its contents remain after the activity is destroyed.
     */
    public static final List<Integer> changedTabs = new ArrayList<Integer>();

    /**
     * Runs only from the OK button of its confirm dialog; it erases saved WebView usernames and
     * passwords, then shows a toast.
     */
    private void clearPassword() {
        WebViewDatabase.getInstance(this).clearUsernamePassword();
        Toast.makeText(this, R.string.msg_erased_password,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the tab number to its key through TabPrefKeys and asks Translator.getForTab for the
     * stored translator, or the provider's default. That translator's display name becomes the
     * summary. Any exception on the way, such as a key with no matching preference, is caught and
     * the summary keeps its old text.
     */
    private void updateTabSummary(int tabNum) {
        try {
            String prefKey = TabPrefKeys.tabPrefKeys.get(tabNum);
            Translator translator = Translator.getForTab(tabNum, this);
            String title = translator.getDisplayName(this);
            Preference pref = findPreference(prefKey);
            pref.setSummary(title);
        } catch (Exception ex) {
            // Unable to update
        }
    }

    /**
     * Turns the stored value into its visible label by position, so entryValues and entries must
     * list the same options in the same order. Example: if "NORMAL" is at index 1 of entryValues,
     * entries[1] becomes the summary. A value not in the list gives index -1, the array read
     * throws, and the catch leaves the summary unchanged.
     */
    private void updateTextSizeSummary(SharedPreferences sharedPreferences) {
        try {
            // "NORMAL" is the fallback when the key was never written; it must appear in
            // entryValues, or the lookup fails as described above.
            String value = sharedPreferences.getString("pref_text_size",
                    "NORMAL");
            String[] values = getResources().getStringArray(
                    R.array.pref_text_size_entryValues);
            int index = Arrays.asList(values).indexOf(value);
            String[] entries = getResources().getStringArray(
                    R.array.pref_text_size_entries);
            String title = entries[index];

            Preference pref = findPreference("pref_text_size");
            pref.setSummary(title);
        } catch (Exception ex) {
            // Unable to update
        }
    }

    /**
     * Runs only from its confirm dialog; it erases WebView form autofill data and shows a toast.
     */
    private void clearFormData() {
        WebViewDatabase.getInstance(this).clearFormData();
        Toast.makeText(this, R.string.msg_erased_form_data,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Update the title texts of the tab selection preferences.
     */
    private void updateTabSummaries(SharedPreferences sharedPreferences) {
        // Tabs are numbered from 1, so the loop runs from 1 through getTabCount(), which is 4,
        // inclusive.
        int numTabs = Translator.getTabCount();
        for (int i = 1; i <= numTabs; i++) {
            updateTabSummary(i);
        }
    }

    /**
     * Clears the suggestion provider's history and also removes the "_SEARCH_WORD" entry from the
     * default preferences, so both stores are emptied together.
     */
    private void clearSearchHistory() {
        SuggestionProvider.clearSearchHistory(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Editor prefEditor = sp.edit();
        prefEditor.remove("_SEARCH_WORD");
        // commit writes synchronously, so the key is gone before the toast appears.
        prefEditor.commit();
        Toast.makeText(this, R.string.msg_erased_search_history,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every cookie from the WebView cookie store, then shows a toast.
     */
    private void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
        Toast.makeText(this, R.string.msg_erased_cookie,
                Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call; until the XML is inflated, every lookup finds
        // nothing.
        addPreferencesFromResource(R.xml.preferences);

        // Starts a fresh change record each time the screen is created.
        changedTabs.clear();

        PreferenceScreen prefScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = prefScreen.getSharedPreferences();
        // Registered here and removed in onDestroy; between the two, every change reaches
        // onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Both arrays come from the same display-name sort of the registry, so names[i] and ids[i]
        // describe the same translator; picking names[i] stores ids[i].
        CharSequence[] translatorNames = Translator.getDisplayNames(this);
        CharSequence[] translatorIds = Translator.getIds(this);

        ListPreference listPref;
        // These casts and calls are not null-checked. The XML must declare these four keys,
        // matching TabPrefKeys, as ListPreference items.
        listPref = (ListPreference) findPreference("pref_tab1");
        listPref.setEntries(translatorNames);
        listPref.setEntryValues(translatorIds);
        listPref = (ListPreference) findPreference("pref_tab2");
        listPref.setEntries(translatorNames);
        listPref.setEntryValues(translatorIds);
        listPref = (ListPreference) findPreference("pref_tab3");
        listPref.setEntries(translatorNames);
        listPref.setEntryValues(translatorIds);
        listPref = (ListPreference) findPreference("pref_tab4");
        listPref.setEntries(translatorNames);
        listPref.setEntryValues(translatorIds);

        // Sets the initial summaries; later edits refresh them through onSharedPreferenceChanged.
        updateTabSummaries(sharedPreferences);
        updateTextSizeSummary(sharedPreferences);

        // Each optional item is null-checked, so the XML may leave it out without breaking the
        // screen.
        Preference clearPasswordPref = findPreference("pref_browser_clear_password");
        if (clearPasswordPref != null) {
            // A click only opens a confirm dialog, and clearPassword runs only on OK. Returning
            // true marks the click as handled.
            clearPasswordPref
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            final Context context = PrefActivity.this;
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    context);
                            alertDialog
                                    .setTitle(context
                                            .getText(R.string.dialog_clear_password_title));
                            alertDialog
                                    .setMessage(R.string.dialog_clear_password_msg);
                            alertDialog.setPositiveButton(
                                    context.getText(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            clearPassword();
                                        }
                                    });
                            alertDialog
                                    .setNegativeButton(
                                            context.getText(R.string.button_cancel),
                                            null);
                            alertDialog.show();
                            return true;
                        }
                    });
        }

        Preference clearFormDataPref = findPreference("pref_browser_clear_form_data");
        if (clearFormDataPref != null) {
            // Same confirm-then-clear pattern for form data.
            clearFormDataPref
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            final Context context = PrefActivity.this;
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    context);
                            alertDialog
                                    .setTitle(context
                                            .getText(R.string.dialog_clear_form_data_title));
                            alertDialog
                                    .setMessage(R.string.dialog_clear_form_data_msg);
                            alertDialog.setPositiveButton(
                                    context.getText(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            clearFormData();
                                        }
                                    });
                            alertDialog
                                    .setNegativeButton(
                                            context.getText(R.string.button_cancel),
                                            null);
                            alertDialog.show();
                            return true;
                        }
                    });
        }

        Preference clearSearchHistoryPref = findPreference("pref_clear_search_history");
        if (clearSearchHistoryPref != null) {
            // Same pattern; on OK it clears both the suggestion history and the stored search
            // word.
            clearSearchHistoryPref
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            final Context context = PrefActivity.this;
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    context);
                            alertDialog
                                    .setTitle(context
                                            .getText(R.string.dialog_clear_search_history_title));
                            alertDialog
                                    .setMessage(R.string.dialog_clear_search_history_msg);
                            alertDialog.setPositiveButton(
                                    context.getText(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            clearSearchHistory();
                                        }
                                    });
                            alertDialog
                                    .setNegativeButton(
                                            context.getText(R.string.button_cancel),
                                            null);
                            alertDialog.show();
                            return true;
                        }
                    });
        }

        Preference clearCookiePref = findPreference("pref_clear_cookie");
        if (clearCookiePref != null) {
            // Same pattern for cookies.
            clearCookiePref
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            final Context context = PrefActivity.this;
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    context);
                            alertDialog
                                    .setTitle(context
                                            .getText(R.string.dialog_clear_cookie_title));
                            alertDialog
                                    .setMessage(R.string.dialog_clear_cookie_msg);
                            alertDialog.setPositiveButton(
                                    context.getText(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            clearCookies();
                                        }
                                    });
                            alertDialog
                                    .setNegativeButton(
                                            context.getText(R.string.button_cancel),
                                            null);
                            alertDialog.show();
                            return true;
                        }
                    });
        }

        PackageManager pm = getPackageManager();

        Preference removeBannerAdsPref = findPreference("pref_remove_banner_ads");
        if (removeBannerAdsPref != null) {
            // Queried each time the screen is created. The summary changes only when the
            // remove-ads package is present, and the click listener is attached either way.
            boolean adFree = AdFreeChecker.hasRemoveAdsInstalled(pm);
            if (adFree)
                removeBannerAdsPref.setSummary(R.string.msg_already_removed);
            removeBannerAdsPref
                    .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            try {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);
                                // The provider builds the market link from its target and source
                                // language codes.
                                intent.setData(Uri.parse(ProviderLoader.getProvider().getMarketUri()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                // Used when no app handles the market link; a long toast with the
                                // application context replaces the store page.
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.msg_operation_not_supported,
                                        Toast.LENGTH_LONG).show();
                            }
                            return true;
                        }
                    });
        }

        Preference removePromotionPref = findPreference("pref_remove_promotion");
        if (removePromotionPref != null) {
            // Three outcomes: an empty promote string hides the item, an installed price-search
            // app marks it as done, and otherwise a tap opens its market page.
            String promoteMessage = getString(R.string.txt_promote);
            if (TextUtils.isEmpty(promoteMessage)) {
                // Hide promote option if the string resource is empty
                removePromotionPref
                        .setLayoutResource(R.layout.empty_layout);
            } else if (AdFreeChecker.hasPriceSearchInstalled(pm)) {
                removePromotionPref.setSummary(R.string.msg_already_removed);
            } else {
                // If there's a promotion message
                removePromotionPref
                        .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    intent.setData(Uri
                                            .parse("market://details?id=net.garrario.android.pricesearch"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            R.string.msg_operation_not_supported,
                                            Toast.LENGTH_LONG).show();
                                }
                                return true;
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the registration in onCreate.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Updated for every key, including keys this method otherwise ignores.
        lastPrefChange = new Date();
        // A text-size change only refreshes its label; it is not recorded in changedTabs.
        if (key.equals("pref_text_size")) {
            updateTextSizeSummary(sharedPreferences);
        } else if (key.equals("pref_tab1")) {
            // Records tab 1 before refreshing its label. Each tab key adds its own number once per
            // change.
            changedTabs.add(1);
            updateTabSummary(1);
        } else if (key.equals("pref_tab2")) {
            changedTabs.add(2);
            updateTabSummary(2);
        } else if (key.equals("pref_tab3")) {
            changedTabs.add(3);
            updateTabSummary(3);
        } else if (key.equals("pref_tab4")) {
            changedTabs.add(4);
            updateTabSummary(4);
        }
    }
}

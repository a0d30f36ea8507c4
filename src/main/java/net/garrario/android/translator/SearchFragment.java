/*
 * Builds the search panel: a query box, search, voice and erase buttons, a pair of direction
 * radios and a traditional-Chinese checkbox, all wired in onCreateView once the owning
 * MainActivity is known. Searches and voice input are handed to MainActivity. The direction and
 * script choices are kept in the default SharedPreferences, and each real change also stores the
 * current time in the activity's intent under SEARCH_TAB_TIMESTAMP. onResume and
 * onConfigurationChanged re-run the visibility rules for the buttons and the info view, which
 * depend on tablet versus phone, orientation and the loaded TranslationProvider.
 */
package net.garrario.android.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Date;

import net.garrario.android.UrlUtils;

public class SearchFragment extends Fragment {

    /**
     * Cast from getActivity() in onCreateView before any setup runs; every listener and setup
     * method reads it.
     */
    private MainActivity activity;
    private EditText queryInput;
    private Button searchButton;
    private RadioButton tarToBaseRadio;
    private RadioButton baseToTarRadio;
    private CheckBox traditionalChineseBox;
    private ImageButton voiceButton;
    private View eraseButton;
    /**
     * Starts null; updateInfoView treats a null view as hidden and returns false.
     */
    private TextView infoView = null;

    private void updateButtonsVisibility() {
        // Either view can be missing from the inflated layout (findViewById then gave null), in
        // which case nothing changes.
        if ((searchButton == null) || (voiceButton == null)) {
            return;
        }
        Configuration conf = getResources().getConfiguration();
        // Hidden only for a non-tablet in landscape; portrait, square or undefined orientation all
        // show the buttons.
        if (UrlUtils.isTablet(activity) || (Configuration.ORIENTATION_LANDSCAPE != conf.orientation)) {
            // Tabletまたは縦向きなら表示
            searchButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            // 横向きかつTablet以外なら非表示
            searchButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void setupSearchInput() {
        // Calls this class's own onAttach(Context), whose body is empty.
        this.onAttach(activity);
        // A missing or empty extra leaves whatever text the box already holds.
        String query = activity.getIntent().getStringExtra("SEARCH_TAB_PARAM_QUERY");
        if (!TextUtils.isEmpty(query)) {
            queryInput.setText(query);
        }

        queryInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusQuery();
            }
        });
    }

    private void setupLangRadios() {
        // Read once and captured by both listeners, so they save keys of the provider that was
        // current at setup time.
        final TranslationProvider provider = ProviderLoader.getProvider();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The radios are checked from preferences before the listeners are attached, so this
        // initial check writes nothing and records no time.
        updateLangRadios(prefs);

        tarToBaseRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    // Target-to-base stores the reverse pair key; the time is recorded only when
                    // saveLangPair reports an actual change, so re-checking the same direction
                    // does nothing.
                    if (saveLangPair(provider.getReversePairKey(), prefs)) {
                        recordSearchTime();
                    }
                }
            }
        });
        baseToTarRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    // Base-to-target stores the forward pair key, with the same change-only rule.
                    if (saveLangPair(provider.getPairKey(), prefs)) {
                        recordSearchTime();
                    }
                }
            }
        });
    }

    private void setupSearchButton() {
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String query = getQuery();
                    activity.startSearch(query, "SearchButton");
                }
            });
        }
    }

    private void setupVoiceButton() {
        if (voiceButton != null) {
            // Without a recognizer the button is removed from layout and gets no listener;
            // updateButtonsVisibility can set it VISIBLE again later.
            if (!activity.hasVoiceRecognizer()) {
                voiceButton.setVisibility(View.GONE);
            } else {
                voiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startVoiceSearch();
                    }
                });
            }
        }
    }

    private void setupTraditionalChinese() {
        if (traditionalChineseBox != null) {
            final TranslationProvider provider = ProviderLoader.getProvider();

            // The checkbox only applies to providers that need the network; for others it is
            // hidden and its preference is never read.
            if (!provider.requiresNetwork()) {
                traditionalChineseBox.setVisibility(View.GONE);
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean useTraditional = prefs.getBoolean("_PREFER_TRADITIONA_CHINESE", false);
                // Restored before the listener is attached, so restoring causes no write; the
                // listener uses the same key spelling.
                traditionalChineseBox.setChecked(useTraditional);
                traditionalChineseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle records a new time and commits the choice synchronously.
                        recordSearchTime();
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        editor.putBoolean("_PREFER_TRADITIONA_CHINESE", isChecked);
                        editor.commit();
                    }
                });
            }
        }
    }

    private void setupEraseButton() {
        // No null check here, so the layout must contain btnEraseText.
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryInput.setText("");
            }
        });
    }

    private void recordSearchTime() {
        // Epoch milliseconds; each call overwrites the previous value in the same intent.
        long timestamp = new Date().getTime();
        activity.getIntent().putExtra("SEARCH_TAB_TIMESTAMP", timestamp);
    }

    /**
     * Returns true only when the stored pair differs; e.g. stored "AB" and new "ab" are equal
     * ignoring case, so nothing is written and false comes back. An unset preference reads as "",
     * which differs from any non-empty pair.
     */
    public static boolean saveLangPair(String newPair, SharedPreferences prefs) {
        String oldPair = prefs.getString("_TRANSLATE_LANG_PAIR", "");
        if ((oldPair != null) && (oldPair.equalsIgnoreCase(newPair))) {
            return false;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("_TRANSLATE_LANG_PAIR", newPair);
        editor.commit();
        return true;
    }

    public String getQuery() {
        return queryInput.getText().toString();
    }

    public void updateLangRadios(SharedPreferences prefs) {
        TranslationProvider provider = ProviderLoader.getProvider();
        // With nothing stored, the forward key is the default, so a first run checks
        // base-to-target; any other stored value, including the reverse key, checks
        // target-to-base.
        String pair = prefs.getString("_TRANSLATE_LANG_PAIR", provider.getPairKey());
        if (provider.getPairKey().equalsIgnoreCase(pair)) {
            baseToTarRadio.setChecked(true);
        } else {
            tarToBaseRadio.setChecked(true);
        }
    }

    /**
     * 検索文字列にフォーカスを移す
     */
    public void focusQuery() {
        if (!queryInput.requestFocusFromTouch()) {
            queryInput.requestFocus();
        }
    }

    public void showKeyboard(InputMethodManager imm) {
        // A null manager is a no-op, and exceptions from the input method service are swallowed so
        // keyboard handling cannot break the caller.
        if (imm != null) {
            try {
                imm.showSoftInput(queryInput, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void hideKeyboard(InputMethodManager imm) {
        if (imm != null) {
            try {
                // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
                imm.hideSoftInputFromWindow(queryInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void setQuery(String query) {
        queryInput.setText(query);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xross_search, container, false);
        queryInput = (EditText) view.findViewById(R.id.edtSearch);
        eraseButton = view.findViewById(R.id.btnEraseText);
        searchButton = (Button) view.findViewById(R.id.btnSearch);
        voiceButton = (ImageButton) view.findViewById(R.id.btnVoiceSearch);
        tarToBaseRadio = (RadioButton) view.findViewById(R.id.rdLangTar2Base);
        baseToTarRadio = (RadioButton) view.findViewById(R.id.rdLangBase2Tar);
        traditionalChineseBox = (CheckBox) view.findViewById(R.id.chkTraditionalChinese);

        // Throws ClassCastException if hosted by an activity other than MainActivity; the setup
        // calls below depend on it.
        activity = (MainActivity) this.getActivity();
        setupSearchInput();
        setupLangRadios();
        setupSearchButton();
        setupVoiceButton();
        setupTraditionalChinese();
        setupEraseButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfoView(this.getResources().getConfiguration());
        updateButtonsVisibility();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateInfoView(newConfig);
        // Only phones with a network provider re-run the button rule here; other setups keep their
        // last state until the next onResume.
        if (!UrlUtils.isTablet(activity) && ProviderLoader.getProvider().requiresNetwork()) {
            // Phoneの場合のみ
            updateButtonsVisibility();
        }
    }

    /**
     * ConfigurationChanged / onResume時の処理。テキストの有無や、画面の向きで表示を切り替える
     */
    private boolean updateInfoView(Configuration conf) {
        boolean enabledFlag = true;
        if (infoView != null) {
            // Hidden when there is no text, when landscape on a phone, when landscape with a
            // network provider, when AppConfig.hideInfoView is set, or when remove-ads is
            // installed. For example, a tablet in landscape with an offline provider and text
            // shows it, but the same tablet with a network provider hides it.
            if ((TextUtils.isEmpty(infoView.getText())) ||
                    ((Configuration.ORIENTATION_LANDSCAPE == conf.orientation) &&
                            (!UrlUtils.isTablet(activity) || ProviderLoader.getProvider().requiresNetwork())) ||
                    AppConfig.hideInfoView ||
                    AdFreeChecker.hasRemoveAdsInstalled(this.activity.getPackageManager())) {
                // 非表示
                infoView.setEnabled(false);
                infoView.setVisibility(View.GONE);
                enabledFlag = false;
            } else {
                // 表示
                infoView.setEnabled(true);
                infoView.setVisibility(View.VISIBLE);
            }
        } else {
            // 非表示
            enabledFlag = false;
        }
        // True only when infoView exists and was made visible.
        return enabledFlag;
    }

    public void onAttach(Context activity) {
    }

    public void onQuerySaved(Context context) {
    }
}

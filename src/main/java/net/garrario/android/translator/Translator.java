package net.garrario.android.translator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * The super class of translators. Translator also provides methods for
 * reading the tab preferences.
 */
public abstract class Translator {
    /**
     * The number of tabs provided in the main activity. Fixed at 4. It must match the keys in
     * TabPrefKeys and the four list preferences in PrefActivity.
     */
    public final static Integer getTabCount() { return 4; }

    /**
     * Falls back to the provider's translator 0 when the tab has no key, nothing is saved, the
     * saved id is unknown, or reading fails.
     */
    public static final Translator getForTab(Integer tab, Context context) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String prefKey = TabPrefKeys.tabPrefKeys.get(tab);
            if (prefKey != null) {
                String translatorId = sp.getString(prefKey, null);
                if (translatorId != null) {
                    Translator translator = Translator.getById(translatorId);
                    if (translator != null)
                        return translator;
                }
            }
        } catch (Exception ex) { }

        return ProviderLoader.getProvider().getTranslator(0);
    }

	/**
	 * Registered translators by id
	 */
    private static final Dictionary<String, Translator> registry = new Hashtable<String, Translator>();

    static {
        // Fills the registry when the class is first used, so ProviderLoader must return a
        // provider by then.
        register(ProviderLoader.getProvider().getTranslators());
    }

    public static Translator getById(String id) {
        return registry.get(id);
    }

    /**
     * Write the default translator of every tab to the preferences.
     */
    public static void saveDefaults(Editor prefEditor) {
        TranslationProvider provider = ProviderLoader.getProvider();
        Dictionary<Integer, String> prefKeys = TabPrefKeys.tabPrefKeys;
        // Tab i gets provider.getTranslator(i), so the provider must handle types 1 to 4.
        for (int i = 1; i <= getTabCount(); i++) {
            String prefKey = prefKeys.get(i);
            if (prefKey != null) {
                Translator translator = provider.getTranslator(i);
                prefEditor.putString(prefKey, translator.getId());
            }
        }
        // commit() writes synchronously.
        prefEditor.commit();
    }

    /**
     * Keyed by getId(). A repeated id replaces the earlier translator, and a null id makes
     * Hashtable.put throw.
     */
    private static void register(Translator[] translators) {
        for (Translator translator : translators) {
            registry.put(translator.getId(), translator);
        }
    }

	/**
	 * @return id of the translator
	 */
	public abstract String getId();

	/**
	 * @param aPrefs preferences
	 * @return URL of the start page for the stored language direction
	 */
	public abstract String getStartUrl(SharedPreferences aPrefs);

	/**
	 * @param aQuery text to translate
	 * @param aPrefs preferences
	 * @return URL that translates the text in the stored language direction
	 */
	public abstract String getQueryUrl(String aQuery, SharedPreferences aPrefs);

	/**
	 * @param aContext context
	 * @return display name of the translator
	 */
	public abstract String getName(Context aContext);

	/**
	 * @param aContext context
	 * @return display name of the translator
	 */
	public String getDisplayName(Context aContext) {
	    return getName(aContext);
	}

	/**
	 * Loads the URL, posting its query part as form data when there is one.
	 */
	protected void loadQuery(WebView webView, String query) {
	    int i = query.indexOf("?");
	    boolean deprecatedMethodSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	    if (i < 0 || !deprecatedMethodSupported) {
	        webView.loadUrl(query);
	    } else {
	        try {
    	        String queryForPost = query.substring(i + 1);
    	        String queryForLoadUrl = query.substring(0, i);
    	        // getBytes() uses the platform default charset. Any exception is swallowed and
    	        // nothing is loaded.
    	        webView.postUrl(queryForLoadUrl, queryForPost.getBytes());
	        } catch (Throwable throwable) {
	        }
	    }
	}

	/**
	 * Loads the URL; the extra argument is not used by default.
	 */
	public void loadQueryWithExtra(WebView webView, String query, String extra) {
	    webView.loadUrl(query);
	}

    /**
     * Compares translators by display name
     */
    private static class DisplayNameComparator implements Comparator<Object> {
        private final Context context;

        public DisplayNameComparator(Context context) {
            this.context = context;
        }

        /**
         * String.compareTo orders by UTF-16 code units, so the order is case-sensitive.
         */
        public int compareByName(Translator aObj1, Translator aObj2) {
            return aObj1.getDisplayName(context).compareTo(aObj2.getDisplayName(context));
        }

        @Override
        public int compare(Object aObj1, Object aObj2) {
            return compareByName((Translator) aObj1, (Translator) aObj2);
        }
    }

	/**
	 * @return list of display names (to be used as list entries in the
	 *         preferences menu)
	 */
	public static CharSequence[] getDisplayNames(Context context) {
	    List<CharSequence> names = new ArrayList<CharSequence>();
	    for (Translator translator : sortedTranslators(context)) {
	        names.add(translator.getDisplayName(context));
	    }
        return names.toArray(new CharSequence[names.size()]);
	}

	/**
	 * @return list of IDs (to be used as list entry values in the preferences
	 *         menu)
	 */
	public static CharSequence[] getIds(Context context) {
        // Uses the same sort as getDisplayNames, so each id sits at the same index as its name.
        List<CharSequence> ids = new ArrayList<CharSequence>();
        for (Translator translator : sortedTranslators(context)) {
            ids.add(translator.getId());
        }
        return ids.toArray(new CharSequence[ids.size()]);
	}

	/**
	 * @return all translators
	 */
	public static List<Translator> getAllSorted(Context context) {
		// Returns a new list on each call, and sorting it does not change the registry.
		ArrayList<Translator> list = Collections
				.list(registry.elements());
		Collections.sort(list, new DisplayNameComparator(context));
		return list;
	}

    /**
     * Return the list of translators sorted by display names
     */
    private static List<Translator> sortedTranslators(Context context) {
        ArrayList<Translator> list = Collections.list(registry.elements());
        Collections.sort(list, new DisplayNameComparator(context));
        return list;
    }
}

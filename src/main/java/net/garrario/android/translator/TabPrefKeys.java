/*
 * Fixed table from tab numbers 1 to 4 to the preference keys that store each tab's translator id;
 * any other number looks up null.
 */
package net.garrario.android.translator;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Defines mapping from tab numbers to preference keys
 */
public class TabPrefKeys {
    public static final Dictionary<Integer, String> tabPrefKeys;
    
    static {
        tabPrefKeys = new Hashtable<Integer, String>();
        tabPrefKeys.put(1, "pref_tab1");
        tabPrefKeys.put(2, "pref_tab2");
        tabPrefKeys.put(3, "pref_tab3");
        tabPrefKeys.put(4, "pref_tab4");
    }
}

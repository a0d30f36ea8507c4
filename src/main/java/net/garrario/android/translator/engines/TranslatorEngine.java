/*
 * Gives every web engine here one shared rule for turning two stored preferences into a direction
 * code.
 */
package net.garrario.android.translator.engines;

import android.content.SharedPreferences;

import net.garrario.android.translator.ProviderLoader;
import net.garrario.android.translator.Translator;

public abstract class TranslatorEngine extends Translator {

    /**
     * Returns the translation direction: 30 = ja to zh-TW, 31 = ja to zh-CN,
     * 32 = zh-TW to ja, 33 = zh-CN to ja.
     */
    protected int getLanguageMode(SharedPreferences prefs) {
        String langCode = ProviderLoader.getProvider().getPairKey();
        boolean preferTW = prefs.getBoolean("_PREFER_TRADITIONA_CHINESE", false);

        // A missing _TRANSLATE_LANG_PAIR defaults to the provider's pair key and so counts as a
        // match, giving 30 or 31; any other stored value gives 32 or 33.
        if (langCode.equals(prefs.getString("_TRANSLATE_LANG_PAIR", langCode))) {
            if (preferTW) {
                return 30;
            } else {
                return 31;
            }
        } else {
            if (preferTW) {
                return 32;
            } else {
                return 33;
            }
        }
    }
}

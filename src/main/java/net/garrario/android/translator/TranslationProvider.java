package net.garrario.android.translator;

import android.text.TextUtils;

import java.util.Set;

/**
 * Supplies one language pair and its translators. The package names and URIs below are derived
 * from the two language codes.
 */
public abstract class TranslationProvider {
    /**
     * @return a character sequence code that indicates source language.
     */
    public abstract String getSourceCode();

    /**
     * @return a character sequence code that indicates target language.
     */
    public abstract String getTargetCode();

    /**
     * @return true if the source language is in the given set.
     */
    public abstract boolean supportsSource(Set<String> categories);

    /**
     * @return true if the target language is in the given set.
     */
    public abstract boolean supportsTarget(Set<String> categories);

    /**
     * Get the translator of the specified type.
     * @return the translator of specified type.
     */
    public abstract Translator getTranslator(int type);

    /**
     * @return list of supported translators. It will be used to list menu items
     *         and preferences.
     */
    public abstract Translator[] getTranslators();

    /**
     * @return true if any of the translators requires internet connection.
     */
    public boolean requiresNetwork() {
        return false;
    }

    /**
     * @return the URI of the content provider that provides word suggestions.
     */
    public String getSuggestionsUri() {
        // The target code comes first: source "en" and target "ja" give
        // "net.garrario.android.translators.text.jaen.suggestions/default".
        return String.format("net.garrario.android.translators.text.%s%s.suggestions/default", getTargetCode(), getSourceCode());
    }

    /**
     * @return the package name of the option application to remove ads.
     */
    public String getRemoveAdsPackage() {
        // Uses the same target-then-source order as the suggestions URI, so "en" and "ja" give
        // "...text.jaen.remove_ads".
        return String.format("net.garrario.android.translators.text.%s%s.remove_ads", getTargetCode(), getSourceCode());
    }

    /**
     * @return the URI that points to the option application to remove ads.
     */
    public String getMarketUri() {
        // Points to the store page of the package that getRemoveAdsPackage() names.
        return String.format("market://details?id=net.garrario.android.translators.text.%s%s.remove_ads", getTargetCode(), getSourceCode());
    }

    /**
     * @return the string key that indicates the pair of languages.
     */
    public String getPairKey() {
        // Source "en" and target "ja" give "en_ja". getReversePairKey gives "ja_en".
        return String.format("%s_%s", getSourceCode(), getTargetCode());
    }

    /**
     * @return the string key that indicates the pair of languages. The
     * source/target languages are reversed to this method.
     */
    public String getReversePairKey() {
        return String.format("%s_%s", getTargetCode(), getSourceCode());
    }

    /**
     * Indicates the string contains Japanese
     */
    public boolean containsJapanese(String source) {
        // Null or empty input returns false.
        if (!TextUtils.isEmpty(source)) {
            for (int i = 0; i < source.length(); i++) {
                Character.UnicodeBlock block = Character.UnicodeBlock.of(source.charAt(i));
                // Stops at the first hiragana, katakana or CJK unified ideograph. Those ideographs
                // are shared with Chinese, so plain Chinese text also returns true.
                if (Character.UnicodeBlock.HIRAGANA.equals(block) ||
                        Character.UnicodeBlock.KATAKANA.equals(block) ||
                        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block)) {
                    return true;
                }
            }
        }
        return false;
    }
}

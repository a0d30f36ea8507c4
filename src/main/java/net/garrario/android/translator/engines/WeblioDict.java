/*
 * Builds Weblio Chinese–Japanese dictionary URLs, placing the encoded query as the last path
 * segment of a content URL.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class WeblioDict extends TranslatorEngine {
    @Override
    public String getStartUrl(SharedPreferences prefs) {
        return "http://cjjc.weblio.jp/";
    }

    /**
     * Unlike the other engines, this method reads no preferences, so both directions and both
     * scripts give the same URL.
     */
    @Override
    public String getQueryUrl(String query, SharedPreferences prefs) {
        return String.format("http://cjjc.weblio.jp/content/%s", UrlUtils.encode(query));
    }

    @Override
    public String getId() {
        return "Weblio.jp:dict:zhja";
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.name_weblio_dict);
    }
}

/*
 * Builds Bing Translator URLs in which the from and to parameters carry the direction and script
 * picked by getLanguageMode, and the text parameter carries the encoded query.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class BingTran extends TranslatorEngine {

    private final String host = "www.bing.com/translator";

    @Override
    public String getStartUrl(SharedPreferences prefs) {
        // Always opens Japanese to simplified Chinese; unlike getQueryUrl, this ignores
        // the stored preferences.
        return String.format("http://%s/?from=ja&to=zh-CHS", host);
    }

    @Override
    public String getQueryUrl(String query, SharedPreferences prefs) {
        // Each case encodes the query with encodeSpacesAsPercent20, the same helper Baidu and
        // Yandex use, rather than UrlUtils.encode.
        String url;

        // Traditional Chinese is written zh-CHT and simplified zh-CHS. Modes 30 and 31 translate
        // from ja, and 32 and 33 translate into it, so mode 32 gives from=zh-CHT&to=ja&text=
        // followed by the encoded query.
        switch (getLanguageMode(prefs)) {
            case 30:
                url = String.format("http://%s/?from=ja&to=zh-CHT&text=%s", host,
                        UrlUtils.encodeSpacesAsPercent20(query, true));
                break;
            case 31:
                url = String.format("http://%s/?from=ja&to=zh-CHS&text=%s", host,
                        UrlUtils.encodeSpacesAsPercent20(query, true));
                break;
            case 32:
                url = String.format("http://%s/?from=zh-CHT&to=ja&text=%s", host,
                        UrlUtils.encodeSpacesAsPercent20(query, true));
                break;
            case 33:
                url = String.format("http://%s/?from=zh-CHS&to=ja&text=%s", host,
                        UrlUtils.encodeSpacesAsPercent20(query, true));
                break;
            default:
                url = String.format("http://%s/?from=ja&to=zh-CHS", host);
        }

        return url;
    }

    @Override
    public String getId() {
        return "bing.com:trans";
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.name_bing_tran);
    }

}

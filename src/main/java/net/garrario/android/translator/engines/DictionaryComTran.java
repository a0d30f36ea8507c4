/*
 * Builds translate.reference.com URLs whose src and dst parameters come from the mode that
 * getLanguageMode returns. getStartUrl opens the form for that pair, and getQueryUrl adds the text
 * as a query parameter. Both methods use zh-TW for traditional and zh-CN for simplified Chinese.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class DictionaryComTran extends TranslatorEngine {
	@Override
	public String getStartUrl(SharedPreferences prefs) {
		String url;

		// The start page already sets src and dst from the mode; keep these pairs in step with
		// getQueryUrl, which adds only the query parameter.
		switch(getLanguageMode(prefs)) {
		case 30:
			url = "http://translate.reference.com/translate?src=ja&dst=zh-TW";
			break;
		case 31:
			url = "http://translate.reference.com/translate?src=ja&dst=zh-CN";
			break;
		case 32:
			url = "http://translate.reference.com/translate?src=zh-TW&dst=ja";
			break;
		case 33:
			url = "http://translate.reference.com/translate?src=zh-CN&dst=ja";
			break;
		default:
			url = "http://translate.reference.com/";
		}

		return url;
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		// The text is encoded with UrlUtils.encode before the switch, so each case places it after
		// query= as it is; mode 33, for example, gives ...src=zh-CN&dst=ja&query= followed by the
		// encoded text.
		String escaped = UrlUtils.encode(query);
		String url;

		switch(getLanguageMode(prefs)) {
		case 30:
			url = String.format("http://translate.reference.com/translate?src=ja&dst=zh-TW&query=%s", escaped);
			break;
		case 31:
			url = String.format("http://translate.reference.com/translate?src=ja&dst=zh-CN&query=%s", escaped);
			break;
		case 32:
			url = String.format("http://translate.reference.com/translate?src=zh-TW&dst=ja&query=%s", escaped);
			break;
		case 33:
			url = String.format("http://translate.reference.com/translate?src=zh-CN&dst=ja&query=%s", escaped);
			break;
		default:
			url = "http://translate.reference.com/";
		}

		return url;
	}

	@Override
	public String getId() {
		return "Dictionary.com:tran:zhja";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_dictionary_com_tran);
	}
}

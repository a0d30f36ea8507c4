/*
 * Builds So-net translation URLs: one fixed start page, plus result-script URLs whose language
 * code follows the mode from getLanguageMode.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class SonetTran extends TranslatorEngine {
	@Override
	public String getStartUrl(SharedPreferences prefs) {
		// The same page for every mode, and also the default of getQueryUrl.
		return "http://www.so-net.ne.jp/translation/index_cn.html";
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		// The query is encoded once with UrlUtils.encode and placed in the text parameter.
		String escaped = UrlUtils.encode(query);
		String url;

		// JCT is sent only for mode 30 and JC only for mode 31, so the traditional flag changes
		// Japanese-to-Chinese requests. Modes 32 and 33 both send CJ, so there the flag has no
		// effect.
		switch(getLanguageMode(prefs)) {
		case 30:
			url = String.format("http://www.so-net.ne.jp/translation/cgi-bin/text.cgi?text=%s&language=JCT", escaped);
			break;
		case 31:
			url = String.format("http://www.so-net.ne.jp/translation/cgi-bin/text.cgi?text=%s&language=JC", escaped);
			break;
		case 32:
		case 33:
			url = String.format("http://www.so-net.ne.jp/translation/cgi-bin/text.cgi?text=%s&language=CJ", escaped);
			break;
		default:
			url = "http://www.so-net.ne.jp/translation/index_cn.html";
		}

		return url;
	}

	@Override
	public String getId() {
		return "So-net.ne.jp:tran:zhja";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_sonet_tran);
	}
}

/*
 * Builds Weblio Chinese translation URLs: a fixed start page, plus a query URL whose lp and lpf
 * pair follows the direction from getLanguageMode.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class WeblioTran extends TranslatorEngine {
	@Override
	public String getStartUrl(SharedPreferences prefs) {
		return "http://translate.weblio.jp/chinese/";
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		String url;

		// Only the direction counts here. Modes 30 and 31 both send JC and modes 32 and 33 both
		// send CJ, so the traditional preference has no effect.
		switch(getLanguageMode(prefs)) {
		case 30:
		case 31:
			url = String.format("http://translate.weblio.jp/chinese/?lp=JC&lpf=JC&originalText=%s", UrlUtils.encode(query));
			break;
		case 32:
		case 33:
			url = String.format("http://translate.weblio.jp/chinese/?lp=CJ&lpf=CJ&originalText=%s", UrlUtils.encode(query));
			break;
		default:
			url = "http://translate.weblio.jp/chinese/";
		}

		return url;
	}

	@Override
	public String getId() {
		return "Weblio.jp:tran:zhja";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_weblio_tran);
	}
}

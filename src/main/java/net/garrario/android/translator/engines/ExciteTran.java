/*
 * Builds Excite Chinese translation URLs for the direction from getLanguageMode. The wb_lp
 * parameter is JACH in the two Japanese-to-Chinese modes and CHJA in the reverse ones, and
 * big5=yes is set in the traditional modes 30 and 32. getQueryUrl also picks a path segment from
 * the device's default locale, while getStartUrl always uses the chinese path.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.util.Locale;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class ExciteTran extends TranslatorEngine {
	@Override
	public String getStartUrl(SharedPreferences prefs) {
		String url;

		switch(getLanguageMode(prefs)) {
		case 30:
			url = "http://www.excite.co.jp/world/chinese/?wb_lp=JACH&big5=yes&before=";
			break;
		case 31:
			url = "http://www.excite.co.jp/world/chinese/?wb_lp=JACH&big5=no&before=";
			break;
		case 32:
			url = "http://www.excite.co.jp/world/chinese/?wb_lp=CHJA&big5=yes&before=";
			break;
		case 33:
			url = "http://www.excite.co.jp/world/chinese/?wb_lp=CHJA&big5=no&before=";
			break;
		default:
			url = "http://www.excite.co.jp/world/chinese/";
		}

		return url;
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		// The path segment depends on the default locale, not on the preferences. A zh locale with
		// country TW, HK or Hant gives fantizi, any other zh locale gives jiantizi, and every
		// other language keeps chinese.
		Locale locale = Locale.getDefault();
		String type = "chinese";
		String language = locale.getLanguage(), country = locale.getCountry();

		if ("zh".equalsIgnoreCase(language))
			if (("TW".equalsIgnoreCase(country)) || ("HK".equalsIgnoreCase(country)) || ("Hant".equalsIgnoreCase(country)))
				type = "fantizi";
			else
				type = "jiantizi";

		String escaped = UrlUtils.encode(query);
		String url;

		switch(getLanguageMode(prefs)) {
		case 30:
			url = String.format("http://www.excite.co.jp/world/%s/?reverse_option=yes&wb_lp=JACH&big5=yes&before=%s&t=chinese", type, escaped);
			break;
		case 31:
			url = String.format("http://www.excite.co.jp/world/%s/?reverse_option=yes&wb_lp=JACH&big5=no&before=%s&t=chinese", type, escaped);
			break;
		case 32:
			url = String.format("http://www.excite.co.jp/world/%s/?reverse_option=yes&wb_lp=CHJA&big5=yes&before=%s&t=chinese", type, escaped);
			break;
		case 33:
			url = String.format("http://www.excite.co.jp/world/%s/?reverse_option=yes&wb_lp=CHJA&big5=no&before=%s&t=chinese", type, escaped);
			break;
		default:
			url = "http://www.excite.co.jp/world/chinese/";
		}

		return url;
	}

	@Override
	public void loadQueryWithExtra(WebView web, String query, String extra) {
		loadQuery(web, query);
	}

	@Override
	public String getId() {
		return "Excite.co.jp:tran:zhja";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_excite_tran);
	}
}

/*
 * Builds Google Translate URLs for the direction and script picked by getLanguageMode, using zh-TW
 * for traditional and zh-CN for simplified Chinese. The start page is the bare fragment for the
 * pair, and a query URL is that same string with the encoded text appended.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class GoogleTran extends TranslatorEngine {
	@Override
	public String getStartUrl(SharedPreferences prefs) {
		String url;

		// These paths must match the prefixes in getQueryUrl, which appends only the
		// encoded text.
		switch(getLanguageMode(prefs)) {
		case 30:
			url = "https://translate.google.com/#ja/zh-TW/";
			break;
		case 31:
			url = "https://translate.google.com/#ja/zh-CN/";
			break;
		case 32:
			url = "https://translate.google.com/#zh-TW/ja/";
			break;
		case 33:
			url = "https://translate.google.com/#zh-CN/ja/";
			break;
		default:
			url = "https://translate.google.com/";
		}

		return url;
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		String escaped = UrlUtils.encode(query);
		String url;

		switch(getLanguageMode(prefs)) {
		case 30:
			url = "https://translate.google.com/#ja/zh-TW/" + escaped;
			break;
		case 31:
			url = "https://translate.google.com/#ja/zh-CN/" + escaped;
			break;
		case 32:
			url = "https://translate.google.com/#zh-TW/ja/" + escaped;
			break;
		case 33:
			url = "https://translate.google.com/#zh-CN/ja/" + escaped;
			break;
		default:
			url = "https://translate.google.com/";
		}

		return url;
	}

	@Override
	public String getId() {
		return "Google.com:trans:zhja";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_google_tran);
	}
}

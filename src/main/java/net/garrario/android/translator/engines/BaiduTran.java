/*
 * Builds Baidu Translate page URLs for the four Japanese–Chinese directions that getLanguageMode
 * picks, and supplies the engine's id and display name. The start page is the query URL for an
 * empty query, so both follow the same mode.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class BaiduTran extends TranslatorEngine {

	@Override
	public String getStartUrl(SharedPreferences prefs) {
		return getQueryUrl("", prefs);
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		String url;

		// The direction and script go in the URL fragment as source/target, and the encoded text
		// follows them; mode 30, for example, gives a fragment of #jp/cht/ followed by the text.
		switch(getLanguageMode(prefs)) {
		case 30:
			url = String.format("http://translate.baidu.com/#jp/cht/%s", UrlUtils.encodeSpacesAsPercent20(query, true));
			break;
		case 31:
			url = String.format("http://translate.baidu.com/#jp/zh/%s", UrlUtils.encodeSpacesAsPercent20(query, true));
			break;
		case 32:
			url = String.format("http://translate.baidu.com/#cht/jp/%s", UrlUtils.encodeSpacesAsPercent20(query, true));
			break;
		case 33:
			url = String.format("http://translate.baidu.com/#zh/jp/%s", UrlUtils.encodeSpacesAsPercent20(query, true));
			break;
		default:
			url = "http://translate.baidu.com/#jp/zh/";
		}

		return url;
	}

	@Override
	public String getId() {
		return "baidu.com:tran";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_baidu_tran);
	}
}

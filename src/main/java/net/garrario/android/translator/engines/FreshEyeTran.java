/*
 * Builds FreshEye Chinese–Japanese translation URLs. The start page is one fixed form, and
 * getQueryUrl sends the encoded text to a result script, with a charset and a cjjc code chosen by
 * getLanguageMode.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translators.text.zhja.R;

public class FreshEyeTran extends TranslatorEngine {
	@Override
	public String getStartUrl(SharedPreferences prefs) {
		return "http://www.fresheye.com/translate/ft_cjform.html";
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		String escaped = UrlUtils.encode(query);
		String url;

		// The charset is big5 for the traditional modes 30 and 32 and gb2312 for the simplified
		// modes 31 and 33. The cjjc code is jc for both Japanese-to-Chinese modes, and every case
		// adds dic1=eco.
		switch(getLanguageMode(prefs)) {
		case 30:
			url = String.format("http://mt.fresheye.com/ft_cjresult.cgi?gen_text=%s&charset=big5&cjjc=jc&dic1=eco", escaped);
			break;
		case 31:
			url = String.format("http://mt.fresheye.com/ft_cjresult.cgi?gen_text=%s&charset=gb2312&cjjc=jc&dic1=eco", escaped);
			break;
		case 32:
			url = String.format("http://mt.fresheye.com/ft_cjresult.cgi?gen_text=%s&charset=big5&cjjc=ch&dic1=eco", escaped);
			break;
		case 33:
			url = String.format("http://mt.fresheye.com/ft_cjresult.cgi?gen_text=%s&charset=gb2312&cjjc=cj&dic1=eco", escaped);
			break;
		default:
			url = "http://www.so-net.ne.jp/translation/index_cn.html";
		}

		return url;
	}

	@Override
	public String getId() {
		return "Fresheye.com:tran";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_fresheye_tran);
	}
}

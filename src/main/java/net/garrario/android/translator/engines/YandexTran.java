/*
 * Builds Yandex Translate URLs whose lang pair comes from the current TranslationProvider's source
 * and target codes rather than from fixed strings.
 */
package net.garrario.android.translator.engines;

import android.content.Context;
import android.content.SharedPreferences;

import net.garrario.android.UrlUtils;
import net.garrario.android.translator.ProviderLoader;
import net.garrario.android.translator.TranslationProvider;
import net.garrario.android.translators.text.zhja.R;

public class YandexTran extends TranslatorEngine {

	private final String host = "translate.yandex.com";

	@Override
	public String getStartUrl(SharedPreferences prefs) {
		// The start page always uses source-target order and reads no preferences, so it does not
		// follow the reverse direction that getQueryUrl can choose.
		TranslationProvider provider = ProviderLoader.getProvider();
		String url = String.format("https://%s/?lang=%s-%s", host, provider.getSourceCode(), provider.getTargetCode());

		return url;
	}

	@Override
	public String getQueryUrl(String query, SharedPreferences prefs) {
		TranslationProvider provider = ProviderLoader.getProvider();
		String url;

		// Modes 30 and 31 keep source-target order and modes 32 and 33 swap it to target-source,
		// so only the direction matters and the traditional flag is ignored. The text parameter is
		// encoded with encodeSpacesAsPercent20.
		switch(getLanguageMode(prefs)) {
			case 30:
			case 31:
				url = String.format("https://%s/?text=%s&lang=%s-%s", host, UrlUtils.encodeSpacesAsPercent20(query, true), provider.getSourceCode(), provider.getTargetCode());
				break;

			case 32:
			case 33:
				url = String.format("https://%s/?text=%s&lang=%s-%s", host, UrlUtils.encodeSpacesAsPercent20(query, true), provider.getTargetCode(), provider.getSourceCode());
				break;

			default:
				url = "https://" + host;
		}

		return url;
	}

	@Override
	public String getId() {
		return "yandex.com:trans";
	}

	@Override
	public String getName(Context context) {
		return context.getString(R.string.name_yandex_tran);
	}
}

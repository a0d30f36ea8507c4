/*
 * Creates the translation provider lazily by reflection from a fixed class name and keeps it for
 * later calls. If creation fails, the error is logged and null is returned, and the next call
 * tries again.
 */
package net.garrario.android.translator;

import android.util.Log;

/**
 * The class to load TranslationProvider by its class name.
 */
public class ProviderLoader {
	private static TranslationProvider provider = null;
	
	public static TranslationProvider getProvider() {
		if (provider == null) {
			try {
				provider = (TranslationProvider) Class.forName("net.garrario.android.language.JapaneseLanguage").newInstance();
			} catch (Throwable ex) {
				Log.e("TextTrans", ex.toString(), ex);
			}
		}
		return provider;
	}
}

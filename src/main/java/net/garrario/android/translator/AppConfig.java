/*
 * Holds app-wide settings in static fields. The last tab index lives only in memory, so it starts
 * at 1 in each new process, and the history limit is fixed at 100.
 */
package net.garrario.android.translator;

import android.content.Context;

public class AppConfig {
	public static boolean hideInfoView = false;
	public static boolean alwaysEnableVoiceSearch = false;
	public static String userAgent =
			"ExampleApp/1.0 ExampleIntent/4.0 Translator/1.0";
	private static int lastTabIndex = 1;
	public static int getHistoryLimit() {
		return 100;
	}
	static int getLastTabIndex(Context context) {
		return lastTabIndex;
	}
	static void setLastTabIndex(int tabIndex, Context context) {
		lastTabIndex = tabIndex;
	}
}

package net.garrario.android.translator;

import android.content.Context;

public class AppConfig {
	public static boolean firstFlag = false;
	public static boolean secondFlag = false;
	public static String userAgent =
			"ExampleApp/1.0 ExampleIntent/4.0 Translator/1.0";
	/**
	 * Held only in memory. The context arguments are ignored, and the value returns to 1 when the
	 * process restarts.
	 */
	private static int storedValue = 1;
	public static int getLimit() {
		return 100;
	}
	static int getStoredValue(Context c) {
		return	storedValue;
	}
	static void setStoredValue(int v, Context c) {
		storedValue = v;
	}
}

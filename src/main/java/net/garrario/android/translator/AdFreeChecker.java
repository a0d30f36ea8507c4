/*
 * Checks whether two companion packages are installed by asking PackageManager for their package
 * info; a missing package throws, and the catch leaves the answer false. The price-search answer
 * stays in a static cache until resetCache clears it. The remove-ads check queries the package
 * manager on every call.
 */
package net.garrario.android.translator;

import android.content.pm.PackageManager;

public class AdFreeChecker {
	private static Boolean removeAdsCache = null;
	private static Boolean priceSearchCache = null;

	public static void resetCache() {
		priceSearchCache = null;
		removeAdsCache = null;
	}

	public static boolean hasRemoveAdsInstalled(PackageManager pm) {
		removeAdsCache = false;
		try {
			pm.getPackageInfo(
					ProviderLoader.getProvider().getRemoveAdsPackage(), 0);
			removeAdsCache = true;
		} catch (Throwable e) {}
		return removeAdsCache;
	}

	public static boolean hasPriceSearchInstalled(PackageManager pm) {
		if (priceSearchCache == null) {
			priceSearchCache = false;
			try {
				pm.getPackageInfo("net.garrario.android.pricesearch", 0);
				priceSearchCache = true;
			} catch (Throwable e) {}
		}
		return priceSearchCache;
	}
}

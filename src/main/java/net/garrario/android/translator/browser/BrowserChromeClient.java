/*
 * Forwards WebView load progress to the owning BrowserFragment's progress bar, scaling the 0–100
 * value by 100, so 42 becomes 4200.
 */
package net.garrario.android.translator.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class BrowserChromeClient extends WebChromeClient {

	private final BrowserFragment owner;

	public BrowserChromeClient(BrowserFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		ProgressBar progressBar = owner.getProgressBar();
		progressBar.setProgress(newProgress * 100);
	}
}

package net.garrario.android.translator.browser;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrario.android.UrlUtils;
import net.garrario.android.translator.MainActivity;
import net.garrario.android.translator.R;

public class BrowserViewClient extends WebViewClient {
    private final BrowserFragment browser;

    /**
     * Compiled lazily on the first checked resource and reused afterwards.
     */
    private Pattern urlPattern = null;

    public BrowserViewClient(BrowserFragment browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i("TextTrans", "BrowserViewClient#onLoadResource: " + url);
        // Only below API 19; from KitKat on, resources are not inspected.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                if (urlPattern == null) {
                    // Matches .mp3 and .wav endings plus the text-to-speech URL paths listed in
                    // the pattern; find() accepts a match anywhere in the URL.
                    urlPattern = Pattern.compile("https?://\\w*\\.?naver\\.jp/tts/ttsmp3\\.cgi\\?|\\.mp3$|\\.wav$|westatic\\.com/audio/|weblio\\.jp/tts\\?|weblio\\.jp/tts\\-\\w{1,5}\\?|https?://translate\\.google\\.[\\w\\.]+/translate_tts\\?");
                }
                Matcher m = urlPattern.matcher(url);
                // Failures, such as a detached fragment whose getActivity() is null, are
                // swallowed.
                if (m.find()) {
                    ((MainActivity) browser.getActivity()).playAudio(url);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        browser.onPageFinished(url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // super runs first, then the fragment sets its loading flag and shows the progress bar.
        browser.onPageStart();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Needs the fragment attached, since the dialog is built on its activity.
        FragmentActivity activity = browser.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.ssl_error_title);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setMessage(R.string.ssl_error_msg);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK continues the load despite the certificate error; Cancel stops it.
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                handler.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("TextTrans", "BroserViewClient#shouldOverrideUrlLoading: " + url);
        if (null != url) {
            try {
                if (url.startsWith("intent://send")) {
                    try {
                        String txt = UrlUtils.decode(url.substring("intent://send?text=".length()));
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, txt);
                        share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        browser.startActivity(share);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(browser.getActivity(), R.string.msg_operation_not_supported, Toast.LENGTH_LONG).show();
                    }
                    return true;
                } else if (url.startsWith("intent://copy")) {
                    String translation = UrlUtils.decode(url.substring("intent://copy?text=".length()));
                    ClipboardManager clipboard = (ClipboardManager) browser.getActivity().
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(translation);
                    Toast.makeText(browser.getActivity(), R.string.msg_clipboard_copied, Toast.LENGTH_SHORT).show();
                    return true;
                } else if (url.startsWith("http")
                        && !url.startsWith("http://play.google.com")
                        && !url.startsWith("https://play.google.com")
                        && !url.matches("https?\\://[a-zA-Z0-9_\\-\\.]*.?nend\\.net.*")) {
                    // Plain web pages load in the WebView, except Play Store links and hosts
                    // matching the pattern, which fall to the else branch.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Google Playへのアクセスは例外
                    try {
                        Log.i("TextTrans", "Intent.ACTION_VIEW");
                        // Everything else, including non-http schemes, goes to the system as a
                        // browsable VIEW intent; with no handler a toast is shown, and true is
                        // returned either way.
                        Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        share.addCategory(Intent.CATEGORY_BROWSABLE);
                        share.setComponent(null);
                        share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        browser.startActivity(share);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(browser.getActivity(), R.string.msg_operation_not_supported, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            } catch (Throwable e) {
                Log.e("TextTrans", e.toString(), e);
            }
        }
        // Reached for a null URL or after an exception in the branches above.
        return super.shouldOverrideUrlLoading(view, url);
    }
}

/*
 * Launches MainActivity with a plain-text ACTION_SEND Intent, the way a share from another app
 * arrives. It then prints the tab labels, the search box text, the current tab and the URL that
 * tab loaded. It asserts nothing, so it fails only if launching or reading the screen throws.
 */
package net.garrario.android.translator;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as another app shares a text with it, and prints what it shows
 * (see README): mvn -q test -Dtest=StartApp -Dtext=こんにちは
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Without -Dtext, the default text is used.
        String text = System.getProperty("text", "こんにちは");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        MainActivity activity = Screens.launch(send).get();

        TabHost tabHost = Screens.tabHost(activity);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            // The separator goes only between labels, never before the first one.
            labels.append(i == 0 ? "" : " | ").append(Screens.tabLabel(activity, i));
        }
        int current = tabHost.getCurrentTab();
        System.out.println("Tabs:        " + labels);
        System.out.println("Search box:  " + ((EditText) activity.findViewById(R.id.edtSearch)).getText());
        System.out.println("Current tab: " + current + " (" + tabHost.getCurrentTabTag() + ")");
        // Prints null when the current tab's WebView has loaded nothing.
        System.out.println("Loaded URL:  " + Screens.loadedUrl(activity, current));
    }
}

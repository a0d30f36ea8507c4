package net.garrario.android.translator;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import net.garrario.android.translators.text.zhja.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric as another app shares a text with it, and prints what it shows
 * (see README): mvn -q test -Dtest=StartApp -Dtext=こんにちは
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        String text = System.getProperty("text", "こんにちは");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        ShadowLooper.idleMainLooper();

        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.append(i == 0 ? "" : " | ").append(
                    ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
        }
        int current = tabHost.getCurrentTab();
        System.out.println("Tabs:        " + labels);
        System.out.println("Search box:  " + ((EditText) activity.findViewById(R.id.edtSearch)).getText());
        System.out.println("Current tab: " + current + " (" + tabHost.getCurrentTabTag() + ")");
        System.out.println("Loaded URL:  " + Screens.loadedUrl(activity, current));
    }
}

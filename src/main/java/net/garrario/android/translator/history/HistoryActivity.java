/*
 * Shows the search history screen by inflating the history_activity layout. Everything else is
 * inherited from FragmentActivity, and onConfigurationChanged only passes the call to the
 * superclass.
 */
package net.garrario.android.translator.history;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.garrario.android.translator.R;

public class HistoryActivity extends FragmentActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
    }
}

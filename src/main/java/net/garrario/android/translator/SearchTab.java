/*
 * Tab pager adapter for MainActivity. Once a tab view exists, it runs a search query carried in
 * the launching intent's "SEARCH_TAB_PARAM_QUERY" extra.
 */
package net.garrario.android.translator;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import net.garrario.android.TabPagerAdapter;

public class SearchTab extends TabPagerAdapter {
    private MainActivity activity;

    public SearchTab(FragmentActivity fragmentActivity, TabHost tabHost, ViewPager pager) {
        super(fragmentActivity, tabHost, pager);
        // The cast requires the hosting activity to be a MainActivity; any other FragmentActivity
        // throws ClassCastException here.
        activity = (MainActivity)fragmentActivity;
    }

    @Override
    public void onTabViewCreated(View v) {
        super.onTabViewCreated(v);

        Intent intent = activity.getIntent();
        if (intent == null) return;

        // Run a pending search query passed with the launching intent once
        String searchQuery = intent.getStringExtra("SEARCH_TAB_PARAM_QUERY");
        if (!TextUtils.isEmpty(searchQuery)) {
            // Removing the extra before searching means a later onTabViewCreated with the same
            // intent finds no query and does not search again.
            intent.removeExtra("SEARCH_TAB_PARAM_QUERY");
            activity.startSearch(searchQuery, "SearchBox");
        }
    }
}

/*
 * Lists saved searches from SearchHistoryStore and lets the user pick, copy, delete or clear
 * entries. Each onResume rebuilds the adapter from the store through refreshList and
 * createAdapter, which also shows or hides the empty-state view. The historyAdapter field is
 * shared by the options menu, click and context-menu handlers, so they all read positions from the
 * list built at the last refresh. Picking an item returns its text to the host activity as a
 * result and finishes it. An ad view is set up in onCreateView unless
 * AdFreeChecker.hasRemoveAdsInstalled reports true, and onResume and onPause call into it.
 */
package net.garrario.android.translator.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.a.a.a.a_2;

import java.util.List;

import net.garrario.android.search.SearchHistoryItem;
import net.garrario.android.search.SearchHistoryStore;
import net.garrario.android.translator.AdFreeChecker;
import net.garrario.android.translator.AdListener;
import net.garrario.android.translator.R;

public class HistoryFragment extends ListFragment {

    /**
     * Replaced by createAdapter on every refreshList and null until the first one, which
     * onPrepareOptionsMenu checks for.
     */
    private ArrayAdapter<SearchHistoryItem> historyAdapter;

    private View noDataView;

    private ViewGroup adContainer;

    /**
     * Built at most once per fragment instance in setUpAd and left null while ads are off, so
     * onResume and onPause skip it then.
     */
    private a_2 adView;

    /**
     * Hides the container when AdFreeChecker reports true. Otherwise it shows the container and,
     * on the first call only, builds the view. If the __selector__ string resource is "tablet", it
     * uses the tablet location id and frame size, and for any other value it uses the default
     * ones.
     */
    private void setUpAd() {
        boolean hasRemoveAdsInstalled = AdFreeChecker.hasRemoveAdsInstalled(getActivity().getPackageManager());
        if (hasRemoveAdsInstalled) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            if (adView == null) {
                String selector = getString(R.string.__selector__);
                adView = new a_2(getActivity());
                if ("tablet".equals(selector)) {
                    adView.setLocationId(getString(R.string.adg_location_id_tablet));
                    adView.setAdFrameSize(a_2.d.TABLET);
                } else {
                    adView.setLocationId(getString(R.string.adg_location_id));
                    adView.setAdFrameSize(a_2.d.SP);
                }
                adView.setAdListener(new AdListener(adView));
                adView.setReloadWithVisibilityChanged(false);
                adView.setFillerRetry(false);
                adContainer.addView(adView);
                adView.setAdBackGroundColor(Color.BLACK);
            }
        }
    }

    /**
     * Clears the store and then reloads the list from it, so the toast confirms the erase only if
     * the reloaded list really came back empty.
     */
    private void clearAllHistory() {
        new SearchHistoryStore(getActivity()).clearHistory();
        refreshList();
        if (historyAdapter.getCount() == 0) {
            Toast.makeText(getActivity(), R.string.msg_erased_search_history, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the entries from a new store on every call and assigns a new historyAdapter. The
     * return value comes through the overridden getListAdapter, so it is that new adapter rather
     * than whatever the ListFragment still holds.
     */
    private ListAdapter createAdapter() {
        Context context = getActivity();
        List<SearchHistoryItem> list = new SearchHistoryStore(context).getHistoryEntries();
        historyAdapter = new ArrayAdapter<SearchHistoryItem>(context, R.layout.history_list_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HistoryItemHolder holder;
                // Rows are recycled. A null convertView means a row is inflated and a holder is
                // tagged onto it; otherwise the holder tagged earlier is reused, so every row
                // handed back must carry a HistoryItemHolder tag.
                if (convertView == null) {
                    // attachToRoot is false because the ListView adds the returned row itself.
                    View view = getActivity().getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
                    holder = new HistoryItemHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (HistoryItemHolder) convertView.getTag();
                }
                SearchHistoryItem item = getItem(position);
                return holder.bindItem(item);
            }
        };
        return getListAdapter();
    }

    /**
     * With three stored entries the count is 3, so noDataView is hidden; with none it is shown.
     * The adapter is set in both cases.
     */
    private void refreshList() {
        ListAdapter adapter = createAdapter();
        if (adapter.getCount() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        setListAdapter(adapter);
    }

    /**
     * Returns the field instead of the superclass's adapter, which createAdapter relies on to hand
     * back the adapter it has just built.
     */
    @Override
    public ListAdapter getListAdapter() {
        return historyAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.history_list, container, false);

        noDataView = view.findViewById(R.id.history_no_data);

        adContainer = (ViewGroup) view.findViewById(R.id.ad_container);
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
        setUpAd();

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu optionsMenu) {
        // The clear-all item (id 1) is only enabled while there is history
        MenuItem item = optionsMenu.findItem(1);
        if (item != null) {
            // Before the first refreshList the adapter is null, so the item starts out disabled.
            if (historyAdapter == null || historyAdapter.getCount() < 1) {
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Id 1 is the value that onPrepareOptionsMenu looks up and onOptionsItemSelected matches.
        MenuItem item = menu.add(Menu.NONE, 1, 0, R.string.menu_clear_all_history);
        item.setIcon(R.drawable.ic_menu_delete);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchHistoryItem item = historyAdapter.getItem(position);
        String text = item.getText();
        Activity activity = getActivity();
        // The text is sent back under the "query" extra with RESULT_OK, and the activity finishes
        // right away.
        Intent result = new Intent();
        result.putExtra("query", text);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clearing goes through a confirmation dialog. Only the OK button calls
            // clearAllHistory, and the null cancel listener just closes the dialog.
            case 1:
                Context context = getActivity();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(context.getText(R.string.dialog_clear_search_history_title));
                dialogBuilder.setMessage(R.string.dialog_clear_search_history_msg);
                dialogBuilder.setPositiveButton(context.getText(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllHistory();
                    }
                });
                dialogBuilder.setNegativeButton(context.getText(R.string.button_cancel), null);
                dialogBuilder.show();
                break;
            // The home button closes the screen without setting a result.
            case android.R.id.home:
                getActivity().finish();
                break;
        }

        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position is that of the list row the context menu was opened on, which is registered
        // in onActivityCreated.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = menuInfo.position;
        SearchHistoryItem historyItem = historyAdapter.getItem(pos);
        switch (item.getItemId()) {
            // Deletes the entry from the store by its code and removes the same object from the
            // adapter, which updates the list without reloading the store.
            case 1: {
                String key = historyItem.getCode();
                SearchHistoryStore store = new SearchHistoryStore(getActivity());
                store.deleteSearch(key);
                historyAdapter.remove(historyItem);
            }
            break;
            // Copies the entry text and then reads the clipboard back; the toast appears only when
            // the read-back equals the copied text.
            case 2: {
                Activity activity = getActivity();
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                String text = historyItem.getText();
                clipboardManager.setText(text);
                CharSequence clipText = clipboardManager.getText();
                if (text.equals(clipText)) {
                    Toast.makeText(activity, activity.getString(R.string.msg_clipboard_copied) + ": " + clipText, Toast.LENGTH_SHORT).show();
                }

            }
            break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here because getListView needs the view built in onCreateView; without this,
        // long presses open no context menu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The item at the long-pressed position supplies the menu header text.
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = adapterContextMenuInfo.position;
        SearchHistoryItem historyItem = historyAdapter.getItem(pos);

        // These ids must stay in step with the cases handled in onContextItemSelected.
        menu.add(Menu.NONE, 1, 0, R.string.menu_clear_history_item);
        menu.add(Menu.NONE, 2, 0, R.string.menu_copy_search_text);

        menu.setHeaderTitle(historyItem.getText());
    }

    @Override
    public void onResume() {
        super.onResume();

        // adContainer is only set in onCreateView. The check is repeated here so that a change in
        // AdFreeChecker's answer while paused shows or hides the container on return.
        if (adContainer != null) {
            boolean hasRemoveAdsInstalled = AdFreeChecker.hasRemoveAdsInstalled(getActivity().getPackageManager());
            if (hasRemoveAdsInstalled) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
        }

        // Reloads from the store every time the fragment resumes, so the list reflects the store's
        // current contents on each return.
        refreshList();

        // Skipped when setUpAd never built the view, as when AdFreeChecker reported true.
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onPause() {
        // adView is handled before the superclass call here, the reverse of the order in onResume.
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }
}

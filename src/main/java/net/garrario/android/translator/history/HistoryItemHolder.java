/*
 * Caches the text and footer views of one inflated history row, so the adapter looks them up once
 * per row view and bindItem only sets the item's text and formatted time.
 */
package net.garrario.android.translator.history;

import android.view.View;
import android.widget.TextView;

import net.garrario.android.search.SearchHistoryItem;
import net.garrario.android.translator.R;

class HistoryItemHolder {
    private final View rootView;
    private final TextView textView;
    private final TextView footerView;

    public HistoryItemHolder(View view) {
        rootView = view;
        textView = (TextView) view.findViewById(R.id.history_item_text);
        footerView = (TextView) view.findViewById(R.id.history_item_footer);
    }

    public View bindItem(SearchHistoryItem item) {
        textView.setText(item.getText());
        footerView.setText(item.getFormattedTime());
        return rootView;
    }
}

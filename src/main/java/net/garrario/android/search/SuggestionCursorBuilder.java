/*
 * Gathers suggestion rows and then wraps them in an ArrayCursor with the columns that
 * SearchManager reads for suggestions.
 */
package net.garrario.android.search;

import android.app.SearchManager;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class SuggestionCursorBuilder
{
  private static final String[] columns = new String[] { BaseColumns._ID,
      SearchManager.SUGGEST_COLUMN_TEXT_1,
      SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };

  private ArrayList<Object[]>   rows    = new ArrayList<Object[]>();

  public ArrayCursor build()
  {
    // Passes the builder's own list, so rows added after build also appear in the cursor.
    return new ArrayCursor(rows, columns);
  }

  public void addRow(Long id, String keyword)
  {
    // The keyword fills both the displayed text column and the intent data id column.
    rows.add(new Object[] { id, keyword, keyword });
  }

}

/*
 * Reads and writes the search_history table. Each method opens its own helper and database, does
 * one operation and closes the database in a finally block. saveSearch upserts by normalized code,
 * and trimming to the configured limit happens only when trimHistory is called. getRecentSearches
 * returns texts in code order, and getHistoryEntries returns full items with the newest first.
 */
package net.garrario.android.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garrario.android.translator.AppConfig;

public final class SearchHistoryStore
{
  private final Context context;

  public SearchHistoryStore(Context context)
  {
    this.context = context;
  }

  public void clearHistory()
  {
    SearchHistoryOpenHelper helper = new SearchHistoryOpenHelper(context);
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      db.delete("search_history", null, null);
    }
    finally
    {
      db.close();
    }
  }

  public void saveSearch(String query)
  {
    if (!TextUtils.isEmpty(query))
    {
      SearchHistoryOpenHelper helper = new SearchHistoryOpenHelper(context);
      SQLiteDatabase writer = helper.getWritableDatabase();
      try
      {
        String code = query.toLowerCase(Locale.JAPANESE).replaceAll("[\\s\u3000]+", " ").trim();
        ContentValues values = new ContentValues();
        values.put("timestamp", System.currentTimeMillis());
        values.put("search_text", query);
        // Tries an update first and inserts with the code only if no row matched. A repeated query
        // therefore keeps one row and takes the latest spelling and timestamp.
        if (writer.update("search_history", values, String.format("%s=?", "code"), new String[] { code }) == 0)
        {
          values.put("code", code);
          writer.insert("search_history", "timestamp", values);
        }
      }
      finally
      {
        writer.close();
      }
    }
  }

  public List<String> getRecentSearches()
  {
    SearchHistoryOpenHelper helper = new SearchHistoryOpenHelper(context);
    List<String> list = new ArrayList<String>();
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor c = null;
    try
    {
      String[] columns = new String[] { "search_text" };
      // Sorts alphabetically by normalized code, not by recency.
      String sort = String.format("%s ASC", "code");
      c = db.query("search_history", columns, null, null, null, null, sort);
      while (c.moveToNext())
      {
        list.add(c.getString(0));
      }
    }
    finally
    {
      if (c != null)
      {
        c.close();
      }
      db.close();
    }
    return list;
  }

  public void deleteSearch(String query)
  {
    SearchHistoryOpenHelper helper = new SearchHistoryOpenHelper(context);
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      // Matches the argument against code exactly with no normalization, so it must be a code such
      // as SearchHistoryItem.getCode(), not raw text.
      db.delete("search_history", "code=?", new String[] { query });
    }
    finally
    {
      db.close();
    }
  }

  public void trimHistory()
  {
    SearchHistoryOpenHelper helper = new SearchHistoryOpenHelper(context);
    SQLiteDatabase writer = helper.getWritableDatabase();
    Cursor c = null;
    try
    {
      String[] columns = new String[] { "code" };
      String sort = String.format("%s DESC", "timestamp");
      c = writer.query("search_history", columns, null, null, null, null, sort);
      int limit = AppConfig.getHistoryLimit();
      // Rows are newest first; with a limit of 3 and 5 rows, positions 1 to 3 are kept and rows 4
      // and 5 are deleted. Nothing happens when the count is at or below the limit.
      if (c.getCount() > limit)
      {
        int pos = 1;
        while (c.moveToNext())
        {
          if (pos > limit)
          {
            writer.delete("search_history", "code=?", new String[] { c.getString(0) });
          }
          pos++;
        }
      }
    }
    finally
    {
      if (c != null)
      {
        c.close();
      }
      writer.close();
    }
  }

  public List<SearchHistoryItem> getHistoryEntries()
  {
    SearchHistoryOpenHelper helper = new SearchHistoryOpenHelper(context);
    List<SearchHistoryItem> list = new ArrayList<SearchHistoryItem>();
    SQLiteDatabase reader = helper.getReadableDatabase();
    Cursor c = null;
    try
    {
      String[] columns = new String[] { "code", "search_text", "timestamp" };
      String sort = String.format("%s DESC", "timestamp");
      c = reader.query("search_history", columns, null, null, null, null, sort);
      while (c.moveToNext())
      {
        // Column indexes follow the columns array: 0 is code, 1 is search_text and 2 is timestamp.
        SearchHistoryItem entry = new SearchHistoryItem(c.getString(0), c.getString(1), c.getLong(2));
        list.add(entry);
      }
    }
    finally
    {
      if (c != null)
      {
        c.close();
      }
      reader.close();
    }
    return list;
  }
}

/*
 * Serves search suggestions from the stored history as a ContentProvider, and offers static
 * helpers to save and clear queries. Insert, update and delete change nothing and return 0 or
 * null; suggestions are read through query only.
 */
package net.garrario.android.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class SuggestionProvider extends ContentProvider
{
  /**
   * Clear the search history.
   */
  public static void clearSearchHistory(Context context)
  {
    new SearchHistoryStore(context).clearHistory();
  }

  public static void saveQuery(String query, Context context, SharedPreferences prefs)
  {
    if (!TextUtils.isEmpty(query))
    {
      SharedPreferences.Editor editor = prefs.edit();
      // The last query is always stored under "_SEARCH_WORD", even when saving history is turned
      // off.
      editor.putString("_SEARCH_WORD", query);
      editor.apply();
      // History saving defaults to on when the preference has never been set.
      if (prefs.getBoolean("pref_save_search_history", true))
      {
        SearchHistoryStore history = new SearchHistoryStore(context);
        history.saveSearch(query);
      }
    }
  }

  public Cursor searchSuggestions(String query)
  {
    SearchHistoryStore history = new SearchHistoryStore(getContext());
    // Null or empty input becomes "", which every word starts with, so every stored keyword is
    // returned.
    query = TextUtils.isEmpty(query) ? "" : query.toLowerCase();
    List<String> keywords = history.getRecentSearches();
    SuggestionCursorBuilder cursorBuilder = new SuggestionCursorBuilder();
    // The row id is the keyword's index in the code-sorted list, so ids shift whenever history
    // changes.
    for (int i = 0, len = keywords.size(); i < len; ++i)
    {
      String kw = keywords.get(i);
      // Matches on word prefixes: query "wor" matches "hello world" through "world". The break
      // adds each keyword at most once.
      String[] parts = kw.split("\\s+");
      for (String part : parts)
      {
        if (part.toLowerCase().startsWith(query))
        {
          cursorBuilder.addRow(Long.valueOf(i), kw);
          break;
        }
      }
    }
    return cursorBuilder.build();
  }

  @Override
  public int delete(Uri uri, String where, String[] selectionArgs)
  {
    return 0;
  }

  @Override
  public String getType(Uri uri)
  {
    return SearchManager.SUGGEST_MIME_TYPE;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    return null;
  }

  @Override
  public boolean onCreate()
  {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder)
  {
    // The typed query is read from the first selection argument.
    return searchSuggestions(selectionArgs[0]);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
      String[] selectionArgs)
  {
    return 0;
  }

}

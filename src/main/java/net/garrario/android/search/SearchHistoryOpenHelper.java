/*
 * Opens the search history SQLite file at schema version 1 and creates its single table.
 */
package net.garrario.android.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the search history database.
 */
public final class SearchHistoryOpenHelper extends SQLiteOpenHelper
{
  public SearchHistoryOpenHelper(Context context)
  {
    super(context, "SearchHistory.db", null, 1);
  }

  /**
   * Create the database.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Because code is the primary key, each normalized query has at most one row; timestamp holds
    // epoch milliseconds.
    db.execSQL("CREATE TABLE search_history (code TEXT PRIMARY KEY, search_text TEXT, timestamp INTEGER);");
  }

  /**
   * With the version fixed at 1, SQLite never calls this method.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }
}

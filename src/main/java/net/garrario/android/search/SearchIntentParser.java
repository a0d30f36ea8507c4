/*
 * Extracts a search query from an intent. Only ACTION_SEARCH and ACTION_WEB_SEARCH are read, and
 * any other or missing action gives null.
 */
package net.garrario.android.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;

public class SearchIntentParser
{
  public String extractQuery(Context context, Intent intent)
  {
    String action = intent.getAction();
    String query = null;
    if (!TextUtils.isEmpty(action))
    {
      // Tries the SearchManager.QUERY extra first, then a keyword content URI, then EXTRA_TEXT,
      // and stops at the first non-empty value.
      if (Intent.ACTION_SEARCH.equals(action) || Intent.ACTION_WEB_SEARCH.equals(action))
      {
        query = intent.getStringExtra(SearchManager.QUERY);
        if (TextUtils.isEmpty(query))
        {
          Uri uri = intent.getData();
          if (uri != null)
          {
            String uriString = uri.toString();
            // The URI part after the prefix is URL-decoded, so ".../keyword/a+b%20c" yields "a b
            // c". Other URIs are ignored.
            if (uriString.startsWith("content://net.garrario.android/keyword/"))
            {
              query = URLDecoder.decode(uriString.replaceFirst("content://net.garrario.android/keyword/",
                  ""));
            }
          }
          if (TextUtils.isEmpty(query))
          {
            query = intent.getStringExtra(Intent.EXTRA_TEXT);
          }
        }
      }
    }
    return query;
  }
}

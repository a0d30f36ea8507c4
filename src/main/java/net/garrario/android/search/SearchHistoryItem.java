/*
 * Holds one search-history row: its normalized code, the raw search text and the time, which is
 * kept as a Calendar and formatted to minute precision.
 */
package net.garrario.android.search;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SearchHistoryItem
{
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm");
  private final String code;
  private final String text;
  private final Calendar time;

  public SearchHistoryItem(String code, String text, long time)
  {
    this.code = code;
    this.text = text;
    // Uses the default time zone, so for example 0L formats as the local wall-clock time of the
    // epoch.
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(time);
    this.time = c;
  }

  public String getCode()
  {
    return code;
  }

  public String getText()
  {
    return text;
  }

  public String getFormattedTime()
  {
    return dateFormat.format(time.getTime());
  }

  @Override
  public String toString()
  {
    // Returns the raw text, so adapters that call toString show the search as typed.
    return getText();
  }
}

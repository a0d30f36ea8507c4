package net.garrario.android;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import net.garrario.android.translator.R;

public class UrlUtils
{
  /**
   * Computed once, on the first call, and reused for the rest of the process whatever context is
   * passed later.
   */
  private static Boolean tabletCache = null;

  /**
   * Encode a String to UTF-8
   */
  public static String encode(String text)
  {
    return encodeWithCharset(text, "UTF-8");
  }

  /**
   * Try to encode a String to specified charset. Never throws an exception, just tries its best.
   */
  public static String encodeWithCharset(String text, String charset)
  {
    String encoded;
    try
    {
      encoded = URLEncoder.encode(text, charset);
    }
    catch (UnsupportedEncodingException x)
    {
      // The fallback uses the platform default encoding.
      encoded = URLEncoder.encode(text);
    }
    return encoded;
  }

  /**
   * Encode a String to UTF-8
   * 
   * @param requireSpacesToBePercentEncoded
   *          convert spaces to "%20" or leave them as is.
   */
  public static String encodeSpacesAsPercent20(String text, boolean requireSpacesToBePercentEncoded)
  {
    String encoded = encodeWithCharset(text, "UTF-8");
    if (requireSpacesToBePercentEncoded)
    {
      // URLEncoder writes a space as "+" and a literal plus as "%2B", so only spaces change. For
      // example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
      encoded = encoded.replace("+", "%20");
    }
    return encoded;
  }

  public static boolean isTablet(Context context)
  {
    if (tabletCache == null)
    {
      String selector = context.getString(R.string.__selector__);
      tabletCache = "tablet".equals(selector);
    }
    return tabletCache;
  }

  /**
   * Try to decode a String from UTF-8. Never throws an exception, just tries its best.
   */
  public static String decode(String encoded)
  {
    return decodeWithCharset(encoded, "UTF-8");
  }

  /**
   * Try to decode a String from specified charset. Never throws an exception, just tries its best.
   */
  public static String decodeWithCharset(String encoded, String charset)
  {
    String text;
    try
    {
      text = URLDecoder.decode(encoded, charset);
    }
    catch (UnsupportedEncodingException x)
    {
      // The fallback uses the platform default encoding.
      text = URLDecoder.decode(encoded);
    }
    return text;
  }
}

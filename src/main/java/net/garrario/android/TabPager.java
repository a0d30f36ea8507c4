package net.garrario.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that holds the tab pages; TabPagerAdapter keeps it in step with the TabHost.
 */
public class TabPager extends ViewPager
{
  public TabPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
}

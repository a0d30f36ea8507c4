package net.garrario.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Associates fragments shown in a ViewPager with the tabs of a TabHost. Each tab gets an empty
 * dummy view as its content; selecting a tab moves the pager to the matching page, and moving the
 * pager selects the matching tab.
 */
public class TabPagerAdapter extends AbstractFragmentPagerAdapter
    implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener
{
  protected final Context       context;

  private final TabHost         tabHost;
  private final ViewPager       viewPager;
  private final ArrayList<TabInfo> tabs      = new ArrayList<TabInfo>();
  private boolean               tabViewsCreated = false;

  final static class TabInfo
  {
    private final String   tag;
    private final Class<?> clss;
    private final Bundle   args;

    TabInfo(String tagIn, Class<?> clssIn, Bundle argsIn)
    {
      tag = tagIn;
      clss = clssIn;
      args = argsIn;
    }
  }

  /**
   * TabHost needs content for every tab. The real content lives in the ViewPager, so each tab gets
   * an empty view.
   */
  static class DummyTabFactory implements TabHost.TabContentFactory
  {
    private final Context context;

    public DummyTabFactory(Context c)
    {
      context = c;
    }

    @Override
    public View createTabContent(String tag)
    {
      View v = new View(context);
      v.setMinimumWidth(0);
      v.setMinimumHeight(0);
      return v;
    }
  }

  public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager)
  {
    super(activity.getSupportFragmentManager());

    context = activity;

    this.tabHost = tabHost;
    viewPager = pager;

    // Registering the tab and page listeners makes tab selection and pager position follow each
    // other.
    this.tabHost.setOnTabChangedListener(this);
    viewPager.setAdapter(this);
    viewPager.setOnPageChangeListener(this);
  }

  @Override
  public int getCount()
  {
    return tabs.size();
  }

  /**
   * Fragments are tagged with their tab's tag rather than the container id. The index must be
   * below getCount.
   */
  @Override
  protected String makeFragmentName(int viewId, int index)
  {
    return tabs.get(index).tag;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public void addTab(TabHost.TabSpec spec, Class<?> clss, Bundle args)
  {
    // Content has to be set on the spec before tabHost.addTab.
    spec.setContent(new DummyTabFactory(context));
    String tag = spec.getTag();

    TabInfo info = new TabInfo(tag, clss, args);

    // The list and the TabHost grow together, so tab index and page position stay equal.
    tabs.add(info);
    tabHost.addTab(spec);
    // This lets the pager pick up the new page count.
    this.notifyDataSetChanged();
  }

  @Override
  public void onPageSelected(int position)
  {
    tabHost.setCurrentTab(position);
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  /**
   * Returns the fragment for the page at <code>position</code>.
   */
  @Override
  public Fragment getItem(int position)
  {
    TabInfo info = tabs.get(position);
    return Fragment.instantiate(context, info.clss.getName(), info.args);
  }

  public Fragment getFragment(int position)
  {
    TabInfo tab = tabs.get(position);
    // Returns null while the page's fragment has not been created yet.
    return tab != null ? findFragmentByTag(tab.tag) : null;
  }

  /**
   * Runs once the pager's first update has given the pages' fragments their views. It is posted,
   * so that it does not re-enter the pager while it is populating.
   */
  @Override
  public void finishUpdate(final View container)
  {
    super.finishUpdate(container);
    if (!tabViewsCreated && getCount() > 0)
    {
      tabViewsCreated = true;
      container.post(new Runnable()
      {
        @Override
        public void run()
        {
          onTabViewCreated(container);
        }
      });
    }
  }

  /**
   * Called once the tab pages' views exist.
   */
  public void onTabViewCreated(View v)
  {
  }

  @Override
  public void onTabChanged(String tabId)
  {
    int position = tabHost.getCurrentTab();
    viewPager.setCurrentItem(position);
  }
}

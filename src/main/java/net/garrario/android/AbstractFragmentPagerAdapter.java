package net.garrario.android;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * A skeletal PagerAdapter that works with Fragments. Existing fragments are found again by their
 * tag and re-attached; new ones are added.
 * <p>
 * Subclasses provide the pages by overriding <code>getItem</code>.
 */
public abstract class AbstractFragmentPagerAdapter extends PagerAdapter
{
  /**
   * Supplies the transactions for attaching, adding and detaching page fragments.
   */
  private final FragmentManager fragmentManager;

  /**
   * One transaction is shared by every instantiateItem and destroyItem call in an update pass and
   * is committed in finishUpdate. Null means no transaction is open.
   */
  private FragmentTransaction   currentTransaction = null;

  public AbstractFragmentPagerAdapter(FragmentManager fm)
  {
    fragmentManager = fm;
  }

  @Override
  public Object instantiateItem(View container, int position)
  {
    if (this.currentTransaction == null)
    {
      this.currentTransaction = fragmentManager.beginTransaction();
    }

    // The tag comes from the container id and the position, so the same page maps to the same
    // fragment. For example, container id 5 and position 2 give "android:switcher:5:2".
    String name = makeFragmentName(container.getId(), position);

    // Do we already have this fragment?
    Fragment fragment = fragmentManager.findFragmentByTag(name);
    if (fragment != null)
    {
      // Re-attaching keeps the existing instance and its state instead of building a new one
      // through getItem.
      currentTransaction.attach(fragment);
    }
    else
    {
      fragment = getItem(position);
      this.currentTransaction.add(container.getId(), fragment, name);
    }
    return fragment;
  }

  protected String makeFragmentName(int viewId, int index)
  {
    return "android:switcher:" + viewId + ":" + index;
  }

  @Override
  public void destroyItem(View container, int position, Object object)
  {
    if (this.currentTransaction == null)
    {
      this.currentTransaction = fragmentManager.beginTransaction();
    }
    // The fragment is detached, not removed, so it stays in the manager under its tag for
    // instantiateItem to re-attach.
    this.currentTransaction.detach((Fragment) object);
  }

  @Override
  public void startUpdate(View container)
  {
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return ((Fragment) object).getView() == view;
  }

  @Override
  public void finishUpdate(View container)
  {
    if (this.currentTransaction != null)
    {
      this.currentTransaction.commit();
      // The field is cleared before execution so that a later call opens a fresh transaction.
      this.currentTransaction = null;
      // Running the commit now means the fragment views exist before the pager calls
      // isViewFromObject.
      this.fragmentManager.executePendingTransactions();
    }
  }

  /**
   * Return the Fragment associated with a specified position.
   */
  public abstract Fragment getItem(int position);

  /**
   * Find the existing fragment by tag.
   */
  public Fragment findFragmentByTag(String tag)
  {
    return fragmentManager.findFragmentByTag(tag);
  }

  @Override
  public Parcelable saveState()
  {
    // No adapter state is saved, and restoreState ignores its input.
    return null;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader)
  {
  }
}

/*
 * Supplies planning pages to a view pager from a list built once in the constructor: a PageInfo is
 * added for each true visibility flag, in a fixed order. getItem turns a position into a new
 * fragment of that page's type, passing the position as its number. instantiateItem and
 * destroyItem record which fragment instance is currently live for each entry. RefreshPages uses
 * those records to refresh only the pages that exist, and ClearPages removes them and empties the
 * list.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mpagehandler;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MmyFragAdapter extends FragmentPagerAdapter {

    /**
     * The flags are copied from the constructor, but the page list is built from the parameters,
     * so changing a flag later does not add or remove pages.
     */
    public boolean DailyPlanning_Visible;
    public boolean RestPlanning_Visible;
    public boolean WeeklyPlanning_Visible;
    public boolean WeeklyThreePlanning_Visible;
    public boolean FerryPlanning_Visible;
    /**
     * The manager is kept so that ClearPages can remove fragments itself.
     */
    FragmentManager fm;
    /**
     * Raw list of PageInfo in display order, where an index is also the pager position.
     */
    ArrayList listPageInfo = new ArrayList();

    //-----------------------------------------------------------------------
    private class PageInfo
    {
        /**
         * The type string must exactly match the literals tested in getItem and RefreshPages.
         * Otherwise getItem returns null and refreshes skip the page.
         */
        public String type;
        /**
         * Stays null while the page has no live fragment; set in instantiateItem and cleared in
         * destroyItem.
         */
        public Fragment fragment;

        public PageInfo(String type)
        {
            this.type = type;
            fragment = null;
        }
    }

    //-----------------------------------------------------------------------
    public MmyFragAdapter(FragmentManager fm, boolean _DailyPlanning_Visible, boolean _RestPlanning_Visible, boolean _WeeklyPlanning_Visible, boolean _WeeklyThreePlanning_Visible, boolean _FerryPlanning_Visible)
    {
        super(fm);
        this.fm = fm;
        this.DailyPlanning_Visible = _DailyPlanning_Visible;
        this.RestPlanning_Visible = _RestPlanning_Visible;
        this.WeeklyPlanning_Visible = _WeeklyPlanning_Visible;
        this.WeeklyThreePlanning_Visible = _WeeklyThreePlanning_Visible;
        this.FerryPlanning_Visible = _FerryPlanning_Visible;

        // The order is daily, rest, weekly-three, weekly, ferry, so weekly-three comes before
        // weekly regardless of parameter order. For example, only rest and ferry visible gives
        // positions 0 and 1.
        if (_DailyPlanning_Visible)         listPageInfo.add(new PageInfo("dailyplanning"));
        if (_RestPlanning_Visible)          listPageInfo.add(new PageInfo("restplanning"));
        if (_WeeklyThreePlanning_Visible)   listPageInfo.add(new PageInfo("weeklythreeplanning"));
        if (_WeeklyPlanning_Visible)        listPageInfo.add(new PageInfo("weeklyplanning"));
        if (_FerryPlanning_Visible)         listPageInfo.add(new PageInfo("ferryplanning"));
    }

    //---Get Count of Page Fragment---
    @Override
    public int getCount()
    {
        return listPageInfo.size();
    }

    //---Get Page Fragment---
    @Override
    public Fragment getItem(int position)
    {
        // A position outside the list falls through to return null.
        if ((position >= 0) && (position < listPageInfo.size()) )
        {
            PageInfo pi = (PageInfo) listPageInfo.get(position);
            if (pi.type.equals("dailyplanning"))
            {
                MPageDailyPlanning fragment = MPageDailyPlanning.newInstance(position);
                return fragment;
            }

            if (pi.type.equals("restplanning"))
            {
                MPageRestPlanning fragment = MPageRestPlanning.newInstance(position);
                return fragment;
            }

            if (pi.type.equals("weeklyplanning"))
            {
                MPageWeeklyPlanning fragment = MPageWeeklyPlanning.newInstance(position);
                return fragment;
            }

            if (pi.type.equals("weeklythreeplanning"))
            {
                MPageWeeklyThreePlanning fragment = MPageWeeklyThreePlanning.newInstance(position);
                return fragment;
            }

            if (pi.type.equals("ferryplanning"))
            {
                MPageFerryPlanning fragment = MPageFerryPlanning.newInstance(position);
                return fragment;
            }
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The base class may reuse a fragment already held by the FragmentManager instead of
        // calling getItem. Storing its result keeps the record pointing at the instance actually
        // shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        PageInfo pi = (PageInfo)listPageInfo.get(position);
        pi.fragment = fragment;
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        Fragment fragment = (Fragment) object;
        // The page is found by fragment identity, not by position, and its record is cleared so
        // refreshes skip it.
        for (int i=0; i<listPageInfo.size(); i++)
        {
            PageInfo pi = (PageInfo)listPageInfo.get(i);
            if (pi.fragment == fragment)
            {
                pi.fragment = null;
            }
        }
    }


    public void RefreshPages()
    {
        for (int i=0; i<listPageInfo.size(); i++)
        {
            PageInfo pi = (PageInfo)listPageInfo.get(i);
            // Pages that are not instantiated are skipped, because they have no fragment to
            // refresh.
            if (pi.fragment != null)
            {
                // Any exception from a single page, such as a failed cast or a detached fragment,
                // is swallowed so the remaining pages still refresh.
                try
                {
                    if (pi.type.equals("dailyplanning"))                ((MPageDailyPlanning)pi.fragment).RefreshPage();
                    if (pi.type.equals("restplanning"))                 ((MPageRestPlanning)pi.fragment).RefreshPage();
                    if (pi.type.equals("weeklyplanning"))               ((MPageWeeklyPlanning)pi.fragment).RefreshPage();
                    if (pi.type.equals("weeklythreeplanning"))          ((MPageWeeklyThreePlanning)pi.fragment).RefreshPage();
                    if (pi.type.equals("ferryplanning"))                ((MPageFerryPlanning)pi.fragment).RefreshPage();
                }
                catch (Exception ee) {  }
            }
        }
    }

    public void ClearPages()
    {
        for (int i=0; i<listPageInfo.size(); i++)
        {
            PageInfo pi = (PageInfo)listPageInfo.get(i);
            if (pi.fragment != null)
            {
                // Each removal is committed as its own transaction, and the commit runs
                // asynchronously.
                fm.beginTransaction().remove(pi.fragment).commit();
            }

        }
        // After clearing, getCount returns 0, and nothing in this class refills the list.
        listPageInfo.clear();
    }
}

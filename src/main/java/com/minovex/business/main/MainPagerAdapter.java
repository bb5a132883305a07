/*
 * Supplies the main screen's tab fragments to a ViewPager. Each position is mapped through
 * MainPageTabItems to a fragment class and a title string. The adapter also tracks which page is
 * primary. setPrimaryItem treats each page object as a BooleanCallback: it tells the newly
 * selected page true and the previous one false. It holds the current page only through a weak
 * reference, so the adapter does not keep a destroyed fragment alive. getCurrentFragment returns
 * that page, or null when there is none.
 */
package com.minovex.business.main;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.minovex.App;
import com.minovex.business.library.LibraryFragment;
import com.minovex.business.daily.fragment.DailyFragment;
import com.minovex.business.news.NewsFragment;
import com.minovex.business.self.mywork.MyWorkFragment;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.BooleanCallback;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * A reference that has been cleared is handled the same way as no reference.
     */
    private WeakReference<BooleanCallback> currentFragmentRef;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getCurrentFragment() {
        if(currentFragmentRef != null) {
            return (Fragment) currentFragmentRef.get();
        }
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // A tab type that no case handles leaves this null, and getItem returns null.
        BaseFragment fragment = null;
        MainPageTabItems.MainPageType tabType = MainPageTabItems.getPageType(position);

        switch (tabType) {
            case PageType_Library:
                fragment = new LibraryFragment();
                break;

            case PageType_Activity:
                fragment = new NewsFragment();
                break;
            case PageType_Daily:
                fragment = new DailyFragment();
                break;
            case PagetType_MyWorks:
                fragment = new MyWorkFragment();
                break;
        }
        // Gives each MainTabFragment its pager position, which isCurrentTab compares later.
        if(fragment instanceof MainTabFragment) {
            ((MainTabFragment) fragment).setTabIndex(position);
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return MainPageTabItems.getCount();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return App.getInstance().getString(MainPageTabItems.getTitleRes(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast expects every page to implement BooleanCallback; any other page type throws
        // ClassCastException here.
        BooleanCallback detector = (BooleanCallback) object;
        if(detector == null) {
            return;
        }

        // On the first selection, or after the previous page was collected, only the new page is
        // notified, with true.
        if(currentFragmentRef == null || currentFragmentRef.get() == null) {
            detector.onResult(true);
            currentFragmentRef = new WeakReference<>(detector);
        } else {
            // ViewPager calls setPrimaryItem again and again for the same page, so the identity
            // check fires callbacks only on a real change. For example, moving from page 0 to page
            // 1 sends false to page 0 and then true to page 1.
            if(detector != currentFragmentRef.get()) {
                currentFragmentRef.get().onResult(false);
                detector.onResult(true);
                currentFragmentRef = new WeakReference<>(detector);
            }
        }

    }
}

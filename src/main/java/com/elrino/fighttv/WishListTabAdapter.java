/*
 * Supplies the wishlist pager's pages: position 0 gets a video-type WishlistTabFragment and every
 * other position a series-type one, with the page count fixed when the adapter is built.
 */
package com.elrino.fighttv;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class WishListTabAdapter extends FragmentStatePagerAdapter {
    int noOfTabs;

    public WishListTabAdapter(FragmentManager fm, int noOfTabs) {
        super(fm);
        this.noOfTabs = noOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0)
        {
            return  WishlistTabFragment.newInstance("video");
        }
        else {
            return WishlistTabFragment.newInstance("series");
        }



    }

    @Override
    public int getCount() {
        return noOfTabs;
    }
}

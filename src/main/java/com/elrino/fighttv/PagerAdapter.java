/*
 * Creates a CategoryFragment for each tab, passing the "name" and "id" values of the dataList
 * entry at that position. The page count is tabCount, not dataList.size(), so tabCount must not
 * exceed the list's size or getItem fails for the extra positions.
 */
package com.elrino.fighttv;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One CategoryFragment per home tab, built from the "name" and "id" of each dataList entry.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int tabCount;
    ArrayList<HashMap> dataList;

    public PagerAdapter(FragmentManager fm, int tabCount, ArrayList<HashMap> dataList) {
        super(fm);
        this.tabCount = tabCount;
        this.dataList = dataList;
    }

    @Override
    public Fragment getItem(int position) {
        // Both values are read with toString(), so each entry needs a non-null "name" and "id".
        return CategoryFragment.newInstance(dataList.get(position).get("name").toString(), dataList.get(position).get("id").toString());
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}

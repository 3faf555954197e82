/*
 * Feeds a ViewPager one fragment per element of a JSON array, and the fragment-state adapter
 * creates each fragment on demand. optJSONObject passes null to subChannelFragment.newInstance
 * when an element isn't a JSON object.
 */
package com.elrino.fighttv;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubChannelAdapter extends FragmentStatePagerAdapter {
    JSONArray dataArray;

    public SubChannelAdapter(@NonNull FragmentManager fm, JSONArray array) {
        super(fm);
        dataArray = array;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        JSONObject subChannel = dataArray.optJSONObject(position);

        return subChannelFragment.newInstance(subChannel);
    }

    @Override
    public int getCount() {
        return dataArray.length();
    }
}

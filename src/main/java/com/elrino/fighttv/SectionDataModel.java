/*
 * Plain holder for one section: a header title, a key, an orientation and its list of
 * SingleItemModel tiles, each with a getter and setter and no other logic. Fields stay null until
 * set. The list is stored by reference, so later changes to the passed list show through
 * getAllItemsInSection.
 */
package com.elrino.fighttv;

import java.util.ArrayList;

/**
 * One titled row of videos on the home or category page.
 */
public class SectionDataModel {

    String headerTitle, key, orientation;
    ArrayList<SingleItemModel> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public ArrayList<SingleItemModel> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<SingleItemModel> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}

/*
 * Wraps one string given at construction and returns it through getRefresh.
 */
package com.elrino.fighttv;

public class RefreshClass {

    String Refresh;
    public RefreshClass(String Refresh) {
        this.Refresh = Refresh;
    }

    public String getRefresh() {
        return Refresh;
    }
}

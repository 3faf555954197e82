/*
 * Callback the grid adapter fires when scrolling nears the list end.
 */
package com.elrino.fighttv;

public interface OnLoadMoreListener {
    void onLoadMore();
}

package com.elrino.fighttv;

/**
 * Element type of SearchActivity's list, which never holds data.
 */
public class SearchList {
}

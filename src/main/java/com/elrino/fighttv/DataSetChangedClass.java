/*
 * Immutable holder for a boxed position, which may be null.
 */
package com.elrino.fighttv;

public class DataSetChangedClass {
    Integer position;

    public Integer getPosition() {
        return position;
    }

    public DataSetChangedClass(Integer position) {
        this.position = position;
    }
}

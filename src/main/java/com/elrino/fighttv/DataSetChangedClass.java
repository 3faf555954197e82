package com.elrino.fighttv;

public class DataSetChangedClass {
    /**
     * May be null, since the constructor takes any Integer.
     */
    Integer temp;

    public Integer getTemp() {
        return temp;
    }

    public DataSetChangedClass(Integer temp) {
        this.temp = temp;
    }
}

/*
 * Serializable holder for a region choice: one country id, one state id, a set of city ids and a
 * result string, set and read through plain accessors.
 */
package com.calsalia.ecloud.model;

import java.io.Serializable;
import java.util.HashSet;

public class RegionResult implements Serializable {

    private int selectCountry;

    private int selectState;

    /**
     * Null until set; the setter keeps the caller's set and the getter returns it, so changes made
     * through either reference show here.
     */
    private HashSet<Integer> selectCity;

    private String result;

    public int getSelectCountry() {
        return selectCountry;
    }

    public void setSelectCountry(int selectCountry) {
        this.selectCountry = selectCountry;
    }

    public int getSelectState() {
        return selectState;
    }

    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    public HashSet<Integer> getSelectCity() {
        return selectCity;
    }

    public void setSelectCity(HashSet<Integer> selectCity) {
        this.selectCity = selectCity;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

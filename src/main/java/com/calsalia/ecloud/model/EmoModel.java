/*
 * Pairs an int type with a list of Integer values in emos; the list stays null until setEmos is
 * called.
 */
package com.calsalia.ecloud.model;

import java.util.List;

public class EmoModel {
    private int emoType;

    private List<Integer> emos;

    public void setEmoType(int emoType) {
        this.emoType = emoType;
    }

    public void setEmos(List<Integer> emos) {
        this.emos = emos;
    }

    public List<Integer> getEmos() {
        return emos;
    }

    public int getEmoType() {
        return emoType;
    }
}

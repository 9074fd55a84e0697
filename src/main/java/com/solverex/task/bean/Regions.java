/*
 * Code–name lookup table tied to one cityCode, with parallel lists and a code-to-position map that
 * callers keep in step.
 */
package com.solverex.task.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地区
 */
public class Regions {
    // 所属父级
    public int cityCode = -1;
    public ArrayList<Integer> codes = new ArrayList<Integer>();
    public ArrayList<String> names = new ArrayList<String>();
    public HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();

    public int getIndexByCode(int code) {
        if (this.indexes.containsKey(code)) {
            return this.indexes.get(code);
        } else {
            return -1;
        }
    }

    /**
     * Positions outside 0 to codes.size() - 1, including negatives, give -1. For example, with
     * three codes, index 3 returns -1.
     */
    public int getCodeByIndex(int index) {
        if (index >= 0 && index < this.codes.size()) {
            return this.codes.get(index);
        } else {
            return -1;
        }
    }

    public String getNameByCode(int code) {
        int index = getIndexByCode(code);
        if (index >= 0 && index < this.names.size()) {
            return this.names.get(index);
        } else {
            return "";
        }
    }

    /**
     * Resets the three collections together so they stay aligned. cityCode keeps its value, which
     * is -1 unless set.
     */
    public void clear() {
        this.codes.clear();
        this.names.clear();
        this.indexes.clear();
    }
}

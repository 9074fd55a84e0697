package com.solverex.task.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps city codes and names in parallel lists, with indexes mapping a code to its list position.
 * Lookups return -1 or an empty string when a code or index is absent. clear empties all three
 * collections but leaves provinceCode as it is.
 */
public class Cities {
    public ArrayList<Integer> codes = new ArrayList<Integer>();
    public ArrayList<String> names = new ArrayList<String>();
    public HashMap<Integer, Integer> indexes = new HashMap<Integer, Integer>();
    public int provinceCode = -1;

    public int getIndexByCode(int code) {
        return indexes.containsKey(code) ? indexes.get(code) : -1;
    }

    public int getCodeByIndex(int index) {
        return index >= 0 && index < codes.size() ? codes.get(index) : -1;
    }

    public String getNameByCode(int code) {
        int index = getIndexByCode(code);
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    public void clear() {
        codes.clear();
        names.clear();
        indexes.clear();
    }
}

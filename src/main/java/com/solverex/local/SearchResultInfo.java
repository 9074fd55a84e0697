package com.solverex.local;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solverex.util.SPKeys;
import com.solverex.util.SharedPrefsUtils;

import java.util.ArrayList;

/**
 * The goods search history, newest keyword first. It is kept as JSON in the common preferences
 * under key_search_history; the search screen clears it by saving null there.
 */
public class SearchResultInfo {
    private ArrayList<String> list;

    /**
     * @return the stored history, or null when none is stored
     */
    public static SearchResultInfo readObject() {
        return readObject(SPKeys.KEY_SEARCH_HISTORY, SearchResultInfo.class);
    }

    protected static <T extends SearchResultInfo> T readObject(String key, Class<T> type) {
        String json = SharedPrefsUtils.getString3(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, type);
    }

    public void saveObject() {
        SharedPrefsUtils.saveString(getKey(), new Gson().toJson(this));
    }

    /**
     * The preferences key this history is stored under.
     */
    protected String getKey() {
        return SPKeys.KEY_SEARCH_HISTORY;
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}

/*
 * Loads the area.json asset into the app-wide tables held by AngApplication. loadAreaJson reads
 * and parses the asset and turns any read or parse failure into DataDicNotFoundException.
 * parseArea walks the top-level keys: the "area" key fills provinces, per-province Cities and
 * per-city Regions, and every other key becomes a sorted id-to-name dictionary. Along the way
 * parseCities and parseRegions record child-to-parent code maps.
 */
package com.solverex.account;

import android.content.Context;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.exception.DataDicNotFoundException;
import com.solverex.task.bean.Cities;
import com.solverex.task.bean.Regions;
import com.solverex.util.LogUtils;
import com.solverex.util.StreamHelper;
import com.solverex.util.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaDataLoader {

    public static Context getAppContext() {
        return AngApplication.getContext();
    }

    /**
     * @Description: load area json from json file in asset
     */
    public static JSONObject loadAreaJson() throws DataDicNotFoundException {
        InputStream is = null;
        JSONObject jsonObject = null;
        try {
            is = getAppContext().getAssets().open("area.json");
            jsonObject = parseJson(is);
        } catch (Exception e) {
            LogUtils.logException(e.getMessage(), e);
            throw new DataDicNotFoundException(e.getMessage());
        } finally {
            StreamHelper.closeInputStreamQuietly(is);
        }
        return jsonObject;
    }

    /**
     * @Description: parser area json object
     */
    public static void parseArea(JSONObject jsonObject) throws DataDicNotFoundException {
        HashMap<String, TreeMap<Integer, String>> commonDics = new HashMap<String, TreeMap<Integer, String>>();
        JSONArray jsonArray = null;
        JSONObject itemObject = null;
        try {
            Iterator<String> its = jsonObject.keys();
            // Returning here skips the clearing below, but the finally block still runs, so the
            // common dictionaries become an empty map.
            if (null == its) {
                return;
            }
            // The shared tables are cleared in place rather than replaced, because AngApplication
            // hands out these same objects.
            AngApplication.getProvinces().clear();
            AngApplication.getCitiesArray().clear();
            AngApplication.getCityRelatedProvince().clear();
            AngApplication.getRegionsArray().clear();
            AngApplication.getRegionRelatedCity().clear();
            while (its.hasNext()) {
                String key = its.next();
                // The "area" key is matched ignoring case. Each array element is one province, and
                // its position is the province index. Cities are appended in the same order, so
                // getCitiesArray().get(i) belongs to the i-th province.
                if ("area".equalsIgnoreCase(key)) {
                    jsonArray = jsonObject.getJSONArray(key);
                    int itemsCount = jsonArray.length();
                    for (int index = 0; index < itemsCount; index++) {
                        itemObject = jsonArray.getJSONObject(index);
                        // optInt gives 0 when an entry has no id.
                        int provinceCode = itemObject.optInt("id");
                        AngApplication.getProvinces().codes.add(provinceCode);
                        AngApplication.getProvinces().names.add(itemObject.optString("name", ""));
                        AngApplication.getProvinces().indexes.put(provinceCode, index);
                        Cities cities = parseCities(itemObject.optJSONArray("cities"), provinceCode);
                        // Besides its city codes, the Cities index map also gets the province
                        // code, mapped to the province's position.
                        cities.indexes.put(provinceCode, index);
                        AngApplication.getCitiesArray().add(cities);
                    }
                } else {
                    // Any other key must hold an array of {id, name} objects; a value that is not
                    // an array throws JSONException.
                    jsonArray = jsonObject.getJSONArray(key);
                    commonDics.put(key, parseDictionary(jsonArray));
                }
            }

        } catch (JSONException e) {
            // Parsing stops at the first JSONException. Tables filled up to that point keep their
            // contents, and the finally block still publishes whatever dictionaries were built.
            throw new DataDicNotFoundException(getAppContext().getResources().getString(R.string.data_dic_not_found_exception));
        } finally {
            AngApplication.setCommonDics(commonDics);
        }
    }

    /**
     * @Description: parser cities json data
     */
    private static Cities parseCities(JSONArray jsonArray, int provinceCode) {
        Cities cities = new Cities();
        JSONObject itemObject = null;
        JSONArray itemArray = null;
        cities.provinceCode = provinceCode;
        for (int index = 0; index < jsonArray.length(); index++) {
            itemObject = jsonArray.optJSONObject(index);
            int cityCode = itemObject.optInt("id");
            cities.codes.add(cityCode);
            cities.names.add(itemObject.optString("name"));
            cities.indexes.put(cityCode, index);
            AngApplication.getCityRelatedProvince().put(cityCode, provinceCode);
            itemArray = itemObject.optJSONArray("districts");
            if (null != itemArray) {
                Regions regions = parseRegions(itemArray, cityCode);
                // AreaLookup.getRegionByCode finds a city's regions by matching this city-code
                // entry.
                regions.indexes.put(cityCode, index);
                AngApplication.getRegionsArray().add(regions);
            }
        }

        return cities;
    }

    /**
     * @Description: parser regions json data
     */
    private static Regions parseRegions(JSONArray jsonArray, int cityCode) {
        Regions regions = new Regions();
        JSONObject itemObject = null;
        regions.cityCode = cityCode;
        for (int index = 0; index < jsonArray.length(); index++) {
            itemObject = jsonArray.optJSONObject(index);
            int regionCode = itemObject.optInt("id");
            regions.codes.add(regionCode);
            regions.names.add(itemObject.optString("name"));
            regions.indexes.put(regionCode, index);
            AngApplication.getRegionRelatedCity().put(regionCode, cityCode);
        }
        return regions;
    }

    /**
     * @Description: this is a subroutine of parsing json array
     */
    private static TreeMap<Integer, String> parseDictionary(JSONArray jsonArray) throws JSONException {
        TreeMap<Integer, String> dicItems = new TreeMap<Integer, String>();
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject itemObject = jsonArray.getJSONObject(index);
            dicItems.put(itemObject.getInt("id"), itemObject.getString("name"));
        }
        return dicItems;
    }

    /**
     * @Description: create json object from json file in asset
     */
    private static JSONObject parseJson(InputStream input) throws Exception {
        String jsonStr = StreamHelper.readStreamString(input);
        JSONObject jsonObject = null;
        if (!StringUtils.isBlank(jsonStr)) {
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                jsonObject = null;
            }

        }
        if (null == jsonObject) {
            throw new DataDicNotFoundException(getAppContext().getResources().getString(R.string.data_dic_not_found_exception));
        }
        return jsonObject;
    }
}

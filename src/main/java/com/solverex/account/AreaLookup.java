/*
 * Read-only queries over the area tables that AreaDataLoader.parseArea fills, returning the same
 * lists held by AngApplication. A province's cities are found by its position, because the cities
 * array is in province order. A city's regions are found by a scan, because only cities with
 * districts have an entry. Each query returns null when nothing matches the code.
 */
package com.solverex.account;

import com.solverex.app.AngApplication;
import com.solverex.task.bean.Cities;
import com.solverex.task.bean.Provinces;
import com.solverex.task.bean.Regions;

import java.util.ArrayList;

public class AreaLookup {
    public static ArrayList<Integer> getProvinceCodes() {
        return getProvinces().codes;
    }

    public static ArrayList<String> getProvinceNames() {
        return getProvinces().names;
    }

    public static Cities getCityByCode(int provinceCode) {
        // Any position outside the cities array, including a negative one, gives null.
        int provinceIndex = getProvinces().getIndexByCode(provinceCode);
        ArrayList<Cities> citiesArray = getCitiesArray();
        return (0 <= provinceIndex && provinceIndex < citiesArray.size()) ? citiesArray.get(provinceIndex) : null;
    }

    public static Regions getRegionByCode(int cityCode) {
        // Linear scan: the first Regions whose index map holds the city code wins, which is the
        // entry parseCities adds for that city.
        for (Regions regions : getRegionsArray()) {
            if (regions.getIndexByCode(cityCode) != -1) {
                return regions;
            }
        }
        return null;
    }

    public static ArrayList<Integer> getCityCodes(int provinceCode) {
        Cities cities = getCityByCode(provinceCode);
        return (cities == null) ? null : cities.codes;
    }

    public static ArrayList<Integer> getRegionCodes(int cityCode) {
        Regions regions = getRegionByCode(cityCode);
        return (regions == null) ? null : regions.codes;
    }

    public static ArrayList<String> getCityNames(int provinceCode) {
        Cities cities = getCityByCode(provinceCode);
        return (cities == null) ? null : cities.names;
    }

    public static ArrayList<String> getRegionNames(int cityCode) {
        Regions regions = getRegionByCode(cityCode);
        return (regions == null) ? null : regions.names;
    }

    private static Provinces getProvinces() {
        return AngApplication.getProvinces();
    }

    private static ArrayList<Cities> getCitiesArray() {
        return AngApplication.getCitiesArray();
    }

    private static ArrayList<Regions> getRegionsArray() {
        return AngApplication.getRegionsArray();
    }

}

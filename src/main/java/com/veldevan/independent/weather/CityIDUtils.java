/*
 * Resolves a numeric area ID from province, city and county names by fetching three levels of JSON
 * tables over HTTP, each mapping codes to names. getCityID chains the lookups: getprovshiID finds
 * the province code in the national table. getStationID then uses that code to open the province's
 * table and find the city code. getAreaID uses the province and city codes together to find the
 * county code. Each lookup reads the whole response into a string and scans it with
 * findKeyByValue.
 */
package com.veldevan.independent.weather;

import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CityIDUtils {
    public static final String TAG = "CityIDUtils";
    /**
     * Walks the JSON object's keys and returns the first one whose value, as a string, occurs
     * inside the given value, so matching is by substring: a table entry "Nanjing" matches the
     * input "Nanjing City". Returns null when nothing matches or when reading, parsing or a null
     * value throws inside the try.
     */
    protected static String findKeyByValue(InputStream is, String value) {
        byte[] byteArray = HttpUtils.getInstance().convertIsToByteArray(is);
        String str = new String(byteArray);
        try {
            Map<String, Object> map = getStringToMap(str);
            JSONObject json = new JSONObject(str);
            Iterator entries = json.keys();
            while (entries.hasNext()) {
                String key = String.valueOf(entries.next().toString());
                String mValue = String.valueOf(json.get(key));
                if (value.contains(mValue)) {
                    return key;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }


    public static String getAreaID(String preStr, String value) {
        String url = "http://www.weather.com.cn/data/city3jdata/station/" + preStr + ".html";
        InputStream is = HttpUtils.getInstance().getInputStream(url);
        return findKeyByValue(is, value);
    }

    /**
     * Builds the ID by joining the province, city and county codes, with the county defaulting to
     * "01" when the county is null or unmatched. When the city code is "00", the county code goes
     * before it. With province "10101", city "00" and county "01" the result is "10101"+"01"+"00"
     * = "101010100". With city "02" it is "10101"+"02"+"01" = "101010201".
     */
    public static String getCityID(String province, String city, String county) {
        String procityID = getprovshiID(province);
        String countyID = "01";
        String cityID = "";
        String fullCityID;
        if (city != null) {
            // A failed city lookup leaves cityID empty, so fullCityID is just the province code
            // and the county lookup below searches the table named by that code.
            cityID = getStationID(procityID, city);
            if (cityID == null) {
                cityID = "";
            }
            fullCityID = procityID + cityID;
            if (county != null) {
                String areaID = getAreaID(fullCityID, county);
                if (areaID != null) {
                    countyID = areaID;
                }
            }
        } else {
            fullCityID = procityID;
            countyID = "";
        }
        // With no city, or a city that matched nothing or whose lookup failed, this returns the
        // province code alone.
        if (TextUtils.isEmpty(cityID)) {
            return fullCityID;
        }
        Log.d(TAG, "provId=" + procityID + ",localityId=,subLocalityId=" + countyID);
        if (cityID.equals("00")) {
            return procityID + countyID + cityID;
        } else {
            return procityID + cityID +countyID;
        }
    }
    public static String getStationID(String preStr, String value) {
        String url = "http://www.weather.com.cn/data/city3jdata/provshi/" + preStr + ".html";
        InputStream is = HttpUtils.getInstance().getInputStream(url);
        return findKeyByValue(is, value);
    }
    /**
     * Splits the text on commas and each piece on colons, storing the second part as the key and
     * the first as the value. A repeated key keeps the later value, and a piece with no colon
     * throws ArrayIndexOutOfBoundsException.
     */
    public static Map<String, Object> getStringToMap(String str) {
        String[] entries = str.split(",");
        Map<String, Object> map = new HashMap();
        for (int i = 0; i < entries.length; i++) {
            String[] pair = entries[i].split(":");
            map.put(pair[1], pair[0]);
        }
        return map;
    }

    public static String getprovshiID(String value) {
        InputStream is = HttpUtils.getInstance().getInputStream("http://www.weather.com.cn/data/city3jdata/china.html");
        return findKeyByValue(is, value);
    }
}

/*
 * Fetches current weather for a city key as XML over HTTP and pulls out the city name,
 * temperature, humidity and first weather type with a pull parser. getCurWeather builds the
 * request URL, hands the stream to parseWeatherInfo and stamps the city key onto the result.
 */
package com.veldevan.independent.weather;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class WeatherUtils {
    public static final String TAG = "WeatherUtils";

    /**
     * If parsing throws, the WeatherInfo created first is returned, still carrying cityurl, so
     * callers get a non-null object whose other fields keep their defaults.
     */
    public static WeatherInfo getCurWeather(String cityurl) {
        WeatherInfo weatherInfo = new WeatherInfo();
        String url = "http://wthrcdn.etouch.cn/WeatherApi?citykey=" + cityurl;
        InputStream is = HttpUtils.getInstance().getInputStream(url);
        try {
            weatherInfo = parseWeatherInfo(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        weatherInfo.cityurl = cityurl;
        Log.d(TAG, weatherInfo.toString());
        return weatherInfo;
    }


    public static WeatherInfo parseWeatherInfo(InputStream is) throws Exception {
        WeatherInfo info = new WeatherInfo();
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "utf-8"); // 设置输入流 并指明编码方式

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if (name.equals("city")) {
                        String tagName = parser.nextText();
                        info.cityname = tagName;
                    } else if (name.equals("wendu")) {
                        info.wendu = parser.nextText();
                    } else if (name.equals("shidu")) {
                        info.shidu = parser.nextText();
                    } else if (name.equals("type")) {
                        if (TextUtils.isEmpty(info.weather))
                            info.weather = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            // nextText leaves the parser on the closing tag, so this next() moves on to the event
            // after it.
            eventType = parser.next();
        }
        return info;
    }
}

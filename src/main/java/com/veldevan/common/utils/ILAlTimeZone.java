/*
 * Converts the device's current UTC offset into an integer zone code and exposes the default zone
 * ID. Whole-hour offsets east of UTC map to themselves. Whole-hour offsets west map to 24 plus the
 * offset. The listed half-hour and quarter-hour offsets get codes 24 to 37, and anything else
 * falls back to 8.
 */
package com.veldevan.common.utils;

import com.fentaria.loglib.Ilog;

import java.util.TimeZone;

public class ILAlTimeZone {

    public static int getTimeZoneEnum(){
        TimeZone tz = TimeZone.getDefault();
        // getOffset at the current instant includes any daylight-saving shift, unlike
        // getRawOffset, which is only logged.
        int offset = tz.getOffset(System.currentTimeMillis());
        // Offsets in whole quarter hours divide exactly, so the float comparisons below can use
        // ==. For example, +05:45 is 20,700,000 ms; /3600 gives 5750 and /1000f gives 5.75.
        float deltaTime = offset/3600/1000f;

        Ilog.i("AlTimeZone","getTimeZoneEnum  getRawOffset "+tz.getRawOffset() + "  offset => "+deltaTime);
        int beijingTimeZone = 8;
        // Offsets 0 through 14 return their own value, so +8 returns 8.
        if (deltaTime == 0){
            return (int)deltaTime;
        }else if (deltaTime == 1){
            return (int)deltaTime;
        }else if (deltaTime == 2){
            return (int)deltaTime;
        }else if (deltaTime == 3){
            return (int)deltaTime;
        }else if (deltaTime == 4){
            return (int)deltaTime;
        }else if (deltaTime == 5){
            return (int)deltaTime;
        }else if (deltaTime == 6){
            return (int)deltaTime;
        }else if (deltaTime == 7){
            return (int)deltaTime;
        }else if (deltaTime == 8){//8
            return (int)deltaTime;
        }else if (deltaTime == 9){
            return (int)deltaTime;
        }else if (deltaTime == 10){
            return (int)deltaTime;
        }else if (deltaTime == 11){
            return (int)deltaTime;
        }else if (deltaTime == 12){
            return (int)deltaTime;
        }else if (deltaTime == 13){
            return (int)deltaTime;
        }else if (deltaTime == 14){
            return (int)deltaTime;
        }else if (deltaTime == -1){
            return 23;
        }else if (deltaTime == -2){
            return 22;
        }else if (deltaTime == -3){
            return 21;
        }else if (deltaTime == -4){
            return 20;
        }else if (deltaTime == -5){
            return 19;
        }else if (deltaTime == -6){
            return 18;
        }else if (deltaTime == -7){
            return 17;
        }else if (deltaTime == -8){
            return 16;
        }else if (deltaTime == -9){
            return 15;
        }else if (deltaTime == -10){
            return 14;
        }else if (deltaTime == -11){
            return 13;
        }else if (deltaTime == -12){
            return 12;//(GMT-12:00)埃尼威托克岛,夸贾林环礁岛
        }
        else if (deltaTime == 3.5){
            return 24;//(GMT+03:30)伊朗
        }else if (deltaTime == 4.5){
            return 25;//(GMT+04:30)阿富汗
        }
        else if (deltaTime == 5.5){
            return 26;//(GMT+05:30)印度斯坦
        }
        else if (deltaTime == 5.75){
            return 27;//(GMT+05:45)
        }
        else if (deltaTime == 6.5){
            return 28;
        }
        else if (deltaTime == 8.5){
            return 29;//(GMT+08:30)北韩
        }
        else if (deltaTime == 8.75){
            return 30;//(GMT+08:45)尤克拉
        }
        else if (deltaTime == 9.5){
            return 31;//(GMT+09:30)
        }
        else if (deltaTime == 10.5){
            return 32;//(GMT+10:30)罗德霍威岛
        }
        else if (deltaTime == 12.75){
            return 33;//(GMT+12:45)查特姆群岛
        }
        else if (deltaTime == 13.75){
            return 34;//(GMT+13:45)查特姆群岛
        }
        else if (deltaTime == -2.5){
            return 35;//(GMT-02:30)纽芬兰
        }
        else if (deltaTime == -3.5){
            return 36;
        }else if (deltaTime == -9.5){
           return 37;//(GMT-09:30)马克萨斯群岛;
        }
        else{
            // Reached for any offset not listed, such as -13 or +15, and also for offsets that are
            // not whole quarter hours.
            return beijingTimeZone;//默认北京时间
        }


    }

    /**
     * Returns the default zone's ID string, independent of the numeric code above.
     */
    public static String getTimeZoneID(){
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

}

/*
 * Turns device event data from several sources (recorded time segments, JSON arrays from cloud
 * queries and a keyed JSON object of sessions) into EventItemInfo lists, then orders and groups
 * them for display. Each parser resolves a numeric event type and falls back to type 1 when the
 * shared type table has no entry for it. Most parsers can also filter by a requested type, where 0
 * keeps all. Device fields are filled from the EventDevice, preferring the nickname over the
 * device name. The type table and the keyword-to-type map are built lazily on first use and kept
 * in static fields. generateEventsList relies on the hour that sortEventsData sets and on items of
 * the same hour lying next to each other, which the newest-first sort provides.
 */
package com.veldevan.event.helper;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILTimeUtils;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.model.EventTimeBean;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.bean.ItemCheck;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeSegmentedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; once created, the two lazily built tables are shared by every caller for
 * the life of the process.
 */
public class EventDataHelper {

    /**
     * Cached table from event type number to an ItemCheck holding the localized label; keys are 1
     * to 15 plus 20, so a lookup for any other number returns null.
     */
    private static SparseArray<ItemCheck> eventTypeArray;
    /**
     * Cached map from upper-case keywords to type numbers, filled by getEventTypeMap; it also maps
     * WARN to 21, which has no entry in eventTypeArray.
     */
    public static Map<String, Integer> mEventTypeMap;

    private static final String TAG = "EventDataHelper";

    /**
     * Builds the table once, reading labels through the application context, so the labels follow
     * the locale in effect at the first call. Each entry starts unchecked, and every later caller
     * receives the same ItemCheck objects.
     */
    public static SparseArray<ItemCheck> generateEventTypeArray() {
        if (eventTypeArray == null) {
            eventTypeArray = new SparseArray<>();
            eventTypeArray.put(1, new ItemCheck(1, BaseApp.getContext().getString(R.string.imi_move), false));
            eventTypeArray.put(2, new ItemCheck(2, BaseApp.getContext().getString(R.string.imi_sound), false));
            eventTypeArray.put(3, new ItemCheck(3, BaseApp.getContext().getString(R.string.imi_human_shape), false));
            eventTypeArray.put(4, new ItemCheck(4, BaseApp.getContext().getString(R.string.imi_animal), false));
            eventTypeArray.put(5, new ItemCheck(5, BaseApp.getContext().getString(R.string.imi_intrusion), false));
            eventTypeArray.put(6, new ItemCheck(6, BaseApp.getContext().getString(R.string.imi_crossing), false));
            eventTypeArray.put(7, new ItemCheck(7, BaseApp.getContext().getString(R.string.imi_fall), false));
            eventTypeArray.put(8, new ItemCheck(8, BaseApp.getContext().getString(R.string.imi_human_face), false));
            eventTypeArray.put(9, new ItemCheck(9, BaseApp.getContext().getString(R.string.imi_key_area), false));
            eventTypeArray.put(10, new ItemCheck(10, BaseApp.getContext().getString(R.string.imi_abnormal_sound), false));
            eventTypeArray.put(11, new ItemCheck(11, BaseApp.getContext().getString(R.string.imi_cry), false));
            eventTypeArray.put(12, new ItemCheck(12, BaseApp.getContext().getString(R.string.imi_smiling), false));
            eventTypeArray.put(13, new ItemCheck(13, BaseApp.getContext().getString(R.string.imi_linger), false));
            eventTypeArray.put(14, new ItemCheck(14, BaseApp.getContext().getString(R.string.imi_car), false));
            eventTypeArray.put(15, new ItemCheck(15, BaseApp.getContext().getString(R.string.imi_bell), false));
            eventTypeArray.put(20, new ItemCheck(20, BaseApp.getContext().getString(R.string.imi_no_body), false));
        }
        return eventTypeArray;
    }


    /**
     * Flattens events into hour headers, each an expandable EventTimeBean carrying that hour's
     * events as sub-items. Returns null rather than an empty list when ILCheckUtils reports the
     * input empty.
     */
    public static List<MultiItemEntity> generateEventsList(List<EventItemInfo> eventItemInfos) {
        if (ILCheckUtils.isEmpty(eventItemInfos)) {
            return null;
        }
        // Start value that no hour from sortEventsData (0 to 23) can equal, so the first event
        // always opens a header.
        int hour = -1;
        List<MultiItemEntity> list = new ArrayList<>();
        for (EventItemInfo eventItemInfo : eventItemInfos) {
            // A header is added only when the hour differs from the previous event's. For example,
            // events at 14:10, 14:02 and 13:40 give a "14:00" header with two sub-items, then a
            // "13:00" header with one. Equal hours must be adjacent for each hour to appear once.
            if (eventItemInfo.getHour() != hour) {
                hour = eventItemInfo.getHour();
                // The label is the raw hour plus ":00", so hour 9 gives "9:00" without a leading
                // zero.
                EventTimeBean item = new EventTimeBean(eventItemInfo.getHour() + ":00");
                list.add(item);
                // Rescans the whole input once per header to collect every event with that hour;
                // the scan stops at the first null entry.
                for (EventItemInfo itemInfo : eventItemInfos) {
                    if (itemInfo == null) {
                        break;
                    }
                    if (itemInfo.getHour() == hour) {
                        item.addSubItem(itemInfo);
                    }
                }
            }
        }

        return list;
    }


    /**
     * Created on the first call; later calls return the same mutable map.
     */
    public static Map<String, Integer> getEventTypeMap() {
        if (mEventTypeMap == null) {
            mEventTypeMap = new HashMap<>();
            mEventTypeMap.put("MOVE", 1);
            mEventTypeMap.put("VOICE", 2);
            mEventTypeMap.put("PEOPLE", 3);
            mEventTypeMap.put("PET", 4);
            mEventTypeMap.put("OVER_AREA", 5);
            mEventTypeMap.put("CROSSING", 6);
            mEventTypeMap.put("FALL", 7);
            mEventTypeMap.put("FACE", 8);
            mEventTypeMap.put("KEY_AREA", 9);
            mEventTypeMap.put("SOUND", 10);
            mEventTypeMap.put("CRY", 11);
            mEventTypeMap.put("LAUGHTER", 12);
            mEventTypeMap.put("STAY", 13);
            mEventTypeMap.put("VEHICLE", 14);
            mEventTypeMap.put("BELL", 15);
            mEventTypeMap.put("NOBODY", 20);
            mEventTypeMap.put("WARN", 21);
        }

        return mEventTypeMap;
    }

    public static boolean isEventTypeValid(int eventType) {
        // the type keys are not contiguous, so check that the key exists
        return (eventType > 0 && generateEventTypeArray().get(eventType) != null);
    }

    /**
     * Converts recorded time segments into events, mapping each record code through
     * parseHistoryToEventType and keeping only the requested type unless eventType is 0. The event
     * id is the segment's start time as text. Only the type name is set, not a numeric event type
     * or any picture fields.
     */
    public static List<EventItemInfo> parseAlHistoryEvents(List<TimeSegmentedItem> items, EventDevice ownerDevice, int eventType) {
        List<EventItemInfo> eventList = new ArrayList<>();
        String nickName = TextUtils.isEmpty(ownerDevice.getNickName()) ? ownerDevice.getDeviceName() : ownerDevice.getNickName();
        String deviceId = ownerDevice.getDeviceId();
        for (TimeSegmentedItem item : items) {
            // For example, recordType 22 maps to 3 and 26 maps to 5; codes without a case become
            // 1.
            int curEventType = parseHistoryToEventType(item.recordType);
            if (!isEventTypeValid(curEventType)) {
                curEventType = 1;
            }
            // The filter runs after the fallback, so a request for type 1 also returns segments
            // whose code was unknown.
            if (eventType != 0 && eventType != curEventType) {
                continue;
            }
            EventItemInfo eventItemInfo = new EventItemInfo();
            // Here the Ali flag depends on the device model, while the JSON parsers below always
            // set it to true.
            eventItemInfo.setAli(IMIEventManager.getInstance().isAliDev(ownerDevice.getModel()));
            eventItemInfo.setDeviceId(deviceId);
            eventItemInfo.setProductKey(ownerDevice.getModel());
            eventItemInfo.setDeviceName(nickName);
            eventItemInfo.setEventId(String.valueOf(item.startTime));
            eventItemInfo.setStartTime(item.startTime);
            eventItemInfo.setEndTime(item.endTime);
            // After the fallback above, curEventType is always a table key, so this lookup cannot
            // return null.
            ItemCheck eventTypeItem = generateEventTypeArray().get(curEventType);
            eventItemInfo.setEventTypeName(eventTypeItem.getValue());
            eventList.add(eventItemInfo);
        }
        return eventList;
    }

    /**
     * Parses a JSON array of cloud events with no type filter. Picture fields are copied as
     * strings, and the UTC time string sets both the event time and the start time.
     */
    public static List<EventItemInfo> parseAliAllEvents(JSONArray jsonBody, EventDevice ownerDevice) {
        List<EventItemInfo> eventList = new ArrayList<>();
        String nickName = TextUtils.isEmpty(ownerDevice.getNickName()) ? ownerDevice.getDeviceName() : ownerDevice.getNickName();
        String deviceId = ownerDevice.getDeviceId();
        for (int m = 0; m < jsonBody.length(); m++) {
            JSONObject jsonObject = jsonBody.optJSONObject(m);
            String pictureUrl = jsonObject.optString("eventPicUrl");
            String thumbUrl = jsonObject.optString("eventPicThumbUrl");
            EventItemInfo eventItemInfo = new EventItemInfo();
            eventItemInfo.setAli(true);
            eventItemInfo.setDeviceId(deviceId);
            eventItemInfo.setProductKey(ownerDevice.getModel());
            eventItemInfo.setDeviceName(nickName);
            eventItemInfo.setPictureId(jsonObject.optString("eventPicId"));
            eventItemInfo.setPictureTime(jsonObject.optString("eventTime"));
            // The full picture URL is preferred; the thumbnail URL is used when eventPicUrl is
            // absent or empty, since optString returns an empty string for a missing key.
            eventItemInfo.setPictureUrl(TextUtils.isEmpty(pictureUrl) ? thumbUrl : pictureUrl);
            eventItemInfo.setPictureTimeUTC(jsonObject.optString("eventTimeUTC"));
            eventItemInfo.setEventId(jsonObject.optString("eventId"));
            // optInt yields 0 for a missing or non-numeric field; isEventTypeValid rejects 0, so
            // such entries are labelled as type 1.
            int eventType = jsonObject.optInt("eventType");
            if (!EventDataHelper.isEventTypeValid(eventType)) {
                eventType = 1;
            }
            eventItemInfo.setEventType(eventType);
            ItemCheck eventTypeItem = generateEventTypeArray().get(eventType);
            eventItemInfo.setEventTypeName(eventTypeItem.getValue());
            // An item is added only after its UTC time parses. A failure ends the whole loop, so
            // the result holds only the entries before the failing one.
            try {
                Date eventDate = ILTimeUtils.parseUTCText(eventItemInfo.getPictureTimeUTC());
                eventItemInfo.setEventTime(eventDate.getTime());
                eventItemInfo.setStartTime(eventDate.getTime());
                eventList.add(eventItemInfo);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return eventList;
    }


    /**
     * Parses cloud video records, keeping only the requested type unless eventType is 0. Start and
     * end times come from beginTimeUTC and endTimeUTC, and the file name is kept on the item.
     */
    public static List<EventItemInfo> parseAliCloudEvents(JSONArray jsonBody, EventDevice ownerDevice, int eventType) {
        List<EventItemInfo> eventList = new ArrayList<>();
        String nickName = TextUtils.isEmpty(ownerDevice.getNickName()) ? ownerDevice.getDeviceName() : ownerDevice.getNickName();
        String deviceId = ownerDevice.getDeviceId();
        for (int m = 0; m < jsonBody.length(); m++) {
            JSONObject jsonObject = jsonBody.optJSONObject(m);
            // A missing type defaults to -1, which isEventTypeValid rejects, so the entry becomes
            // type 1 before the filter is applied.
            int curType = jsonObject.optInt("eventType", -1);
            if (!isEventTypeValid(curType)) {
                curType = 1;
            }
            if (eventType != 0 && eventType != curType) {
                continue;
            }

            EventItemInfo eventItemInfo = new EventItemInfo();
            eventItemInfo.setAli(true);
            eventItemInfo.setDeviceId(deviceId);
            eventItemInfo.setProductKey(ownerDevice.getModel());
            eventItemInfo.setDeviceName(nickName);
            String snapshotUrl = jsonObject.optString("snapshotUrl");
            eventItemInfo.setPictureUrl(snapshotUrl);
            String beginTimeUTC = jsonObject.optString("beginTimeUTC");
            String endTimeUTC = jsonObject.optString("endTimeUTC");
            eventItemInfo.setFileName(jsonObject.optString("fileName"));
            ItemCheck eventTypeItem = generateEventTypeArray().get(curType);
            eventItemInfo.setEventTypeName(eventTypeItem.getValue());
            // Both times must parse for the item to be added; if either fails, parsing stops at
            // this entry.
            try {
                Date startDate = ILTimeUtils.parseUTCText(beginTimeUTC);
                Date endDate = ILTimeUtils.parseUTCText(endTimeUTC);
                eventItemInfo.setStartTime(startDate.getTime());
                eventItemInfo.setEndTime(endDate.getTime());
                eventList.add(eventItemInfo);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        return eventList;
    }

    /**
     * Parses cloud picture records with the same type filter. Entries with neither pictureUrl nor
     * thumbUrl are skipped before any item is built.
     */
    public static List<EventItemInfo> parseAliCloudPicEvents(JSONArray jsonBody, EventDevice ownerDevice, int eventType) {
        List<EventItemInfo> eventList = new ArrayList<>();
        String nickName = TextUtils.isEmpty(ownerDevice.getNickName()) ? ownerDevice.getDeviceName() : ownerDevice.getNickName();
        String deviceId = ownerDevice.getDeviceId();
        for (int m = 0; m < jsonBody.length(); m++) {
            JSONObject jsonObject = jsonBody.optJSONObject(m);
            int curType = jsonObject.optInt("eventType", -1);
            if (!isEventTypeValid(curType)) {
                curType = 1;
            }
            if (eventType != 0 && eventType != curType) {
                continue;
            }
            String pictureUrl = jsonObject.optString("pictureUrl");
            String thumbUrl = jsonObject.optString("thumbUrl");
            if (TextUtils.isEmpty(pictureUrl) && TextUtils.isEmpty(thumbUrl)) {
                continue;
            }
            EventItemInfo eventItem = new EventItemInfo();
            eventItem.setAli(true);
            eventItem.setDeviceId(deviceId);
            eventItem.setProductKey(ownerDevice.getModel());
            eventItem.setDeviceName(nickName);
            String pictureId = jsonObject.optString("pictureId");
            // An empty pictureId leaves both the picture id and the event id unset.
            if (!TextUtils.isEmpty(pictureId)) {
                // Slashes become underscores, so "a/b/c" is stored as "a_b_c" in both the picture
                // id and the event id.
                if (pictureId.contains("/")) {
                    pictureId = pictureId.replace("/", "_");
                }
                eventItem.setPictureId(pictureId);
                eventItem.setEventId(pictureId);
            }
            eventItem.setPictureUrl(TextUtils.isEmpty(pictureUrl) ? thumbUrl : pictureUrl);
            eventItem.setPictureTimeUTC(jsonObject.optString("pictureTimeUTC"));
            ItemCheck eventTypeItem = generateEventTypeArray().get(curType);
            eventItem.setEventTypeName(eventTypeItem.getValue());
            try {
                // The picture's UTC time becomes both the event time and the start time; a parse
                // failure ends the loop, keeping only earlier entries.
                Date eventDate = ILTimeUtils.parseUTCText(eventItem.getPictureTimeUTC());
                eventItem.setEventTime(eventDate.getTime());
                eventItem.setStartTime(eventDate.getTime());
                eventList.add(eventItem);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return eventList;
    }

    /**
     * Follows parseAlHistoryEvents, but takes TimeItem records, maps their codes through
     * parseIMIHistoryToEventType and widens zero-length segments.
     */
    public static List<EventItemInfo> parseIMIHistoryEvents(List<TimeItem> items, EventDevice ownerDevice, int eventType) {
        List<EventItemInfo> eventList = new ArrayList<>();
        String nickName = TextUtils.isEmpty(ownerDevice.getNickName()) ? ownerDevice.getDeviceName() : ownerDevice.getNickName();
        String deviceId = ownerDevice.getDeviceId();
        for (TimeItem item : items) {
            int curEventType = parseIMIHistoryToEventType(item.recordType);
            if (!isEventTypeValid(curEventType)) {
                curEventType = 1;
            }
            if (eventType != 0 && eventType != curEventType) {
                continue;
            }
            long startTime = item.startTime;
            long endTime = item.endTime;
            // A segment whose start equals its end is logged and given one second of length; for
            // example, start 5000 and end 5000 become 5000 to 6000.
            if (startTime == endTime) {
                Ilog.e(TAG, "parseIMIHistoryEvents startTime == endTime.");
                endTime += 1000L;
            }
            EventItemInfo eventItemInfo = new EventItemInfo();
            eventItemInfo.setAli(IMIEventManager.getInstance().isAliDev(ownerDevice.getModel()));
            eventItemInfo.setDeviceId(deviceId);
            eventItemInfo.setProductKey(ownerDevice.getModel());
            eventItemInfo.setDeviceName(nickName);
            // The id is built from the record's original start time; only the end time is ever
            // adjusted.
            eventItemInfo.setEventId(String.valueOf(item.startTime));
            eventItemInfo.setStartTime(startTime);
            eventItemInfo.setEndTime(endTime);
            ItemCheck eventTypeItem = generateEventTypeArray().get(curEventType);
            eventItemInfo.setEventTypeName(eventTypeItem.getValue());
            eventList.add(eventItemInfo);
        }
        return eventList;
    }

    /**
     * Reads every value of rootObj as a session object, ignoring the keys, in the order
     * rootObj.keys() returns them. The eventTypes list only decides how the label is chosen, not
     * which sessions are kept.
     */
    public static List<EventItemInfo> parseImiEvents(JSONObject rootObj, EventDevice eventDevice, List<String> eventTypes) {
        List<EventItemInfo> itemInfoList = new ArrayList<>();
        String nickName = TextUtils.isEmpty(eventDevice.getNickName()) ? eventDevice.getDeviceName() : eventDevice.getNickName();
        String deviceId = eventDevice.getDeviceId();
        Iterator<String> iterator = rootObj.keys();
        JSONObject eventObj;
        while (iterator.hasNext()) {
            try {
                // getJSONObject throws when a value is not an object; the catch below then ends
                // the loop, keeping the sessions already added.
                eventObj = rootObj.getJSONObject(iterator.next());
                EventItemInfo eventItem = new EventItemInfo();
                String thumbUrl = eventObj.optString("thumbPath");
                // Sessions without a thumbPath are skipped entirely.
                if (TextUtils.isEmpty(thumbUrl)) {
                    continue;
                }
                long startTime = eventObj.optLong("startTime");
                long endTime = eventObj.optLong("endTime");
                // Same one-second widening as in parseIMIHistoryEvents.
                if (startTime == endTime) {
                    Ilog.e(TAG, "parseImiEvents startTime == endTime.");
                    endTime += 1000L;
                }
                String thumbKey = eventObj.optString("thumbKey");

                String bucket = eventObj.optString("bucket");
                // The picture URL field receives a fastjson document holding thumbPath, thumbKey,
                // bucket and pk, instead of a plain URL string.
                com.alibaba.fastjson.JSONObject picBody = new com.alibaba.fastjson.JSONObject();
                picBody.put("thumbPath", thumbUrl);
                picBody.put("thumbKey", thumbKey);
                picBody.put("bucket", bucket);
                picBody.put("pk", eventDevice.getModel());

                eventItem.setThumbUrl(thumbUrl);
                eventItem.setBucket(bucket);
                eventItem.setProductKey(eventDevice.getModel());
                eventItem.setThumbKey(thumbKey);
                eventItem.setPictureUrl(picBody.toJSONString());
                eventItem.setSessionId(eventObj.optString("sessionId"));
                // The session id is used as both the session id and the event id.
                eventItem.setEventId(eventObj.optString("sessionId"));
                eventItem.setDeviceName(nickName);
                eventItem.setDeviceId(deviceId);
                eventItem.setStartTime(startTime);
                eventItem.setEndTime(endTime);
                // With no requested types, the label lists every flag set on the session.
                // Otherwise, one label is taken from IMIEventManager's current eventType.
                if (ILCheckUtils.isEmpty(eventTypes)) {
                    List<String> tagTypes = new ArrayList<>();
                    // Several flags share one label: car or bicycle gives the car label, animal,
                    // cat or dog gives the animal label, and humanFace or pir gives the face
                    // label. optBoolean treats a missing flag as false.
                    if (eventObj.optBoolean("car") || eventObj.optBoolean("bicycle")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_car));
                    }
                    if (eventObj.optBoolean("animal") || eventObj.optBoolean("cat") || eventObj.optBoolean("dog")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_animal));
                    }
                    if (eventObj.optBoolean("cry")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_cry));
                    }
                    // goods has its own label string but no entry in eventTypeArray.
                    if (eventObj.optBoolean("goods")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_goods));
                    }
                    if (eventObj.optBoolean("humanFace") || eventObj.optBoolean("pir")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_human_face));
                    }
                    if (eventObj.optBoolean("humanShape")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_human_shape));
                    }
                    if (eventObj.optBoolean("move")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_move));
                    }
                    if (eventObj.optBoolean("linger")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_linger));
                    }
                    if (eventObj.optBoolean("bell")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_bell));
                    }
                    if (eventObj.optBoolean("area")) {
                        tagTypes.add(BaseApp.getContext().getString(R.string.imi_key_area));
                    }

                    // Labels are joined with " | " in the fixed order of the checks above. For
                    // example, a session with move and bell set gets the move label, then " | ",
                    // then the bell label.
                    if (!ILCheckUtils.isEmpty(tagTypes)) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(tagTypes.get(0));
                        for (int m = 1; m < tagTypes.size(); m++) {
                            builder.append(" | ");
                            builder.append(tagTypes.get(m));
                        }
                        eventItem.setEventTypeName(builder.toString());
                    } else {
                        // A session with no flags set gets the type 1 label.
                        eventItem.setEventTypeName(generateEventTypeArray().get(1).getValue());
                    }
                } else {
                    // The lookup returns null for a type with no table entry; then, or when the
                    // label is empty, the type 1 label is used.
                    ItemCheck eventTypeItem = generateEventTypeArray().get(IMIEventManager.getInstance().eventType);
                    if (eventTypeItem != null && !TextUtils.isEmpty(eventTypeItem.getValue())) {
                        eventItem.setEventTypeName(eventTypeItem.getValue());
                    } else {
                        eventItem.setEventTypeName(generateEventTypeArray().get(1).getValue());
                    }
                }

                itemInfoList.add(eventItem);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return itemInfoList;
    }


    /**
     * Sorts newest first by start time, then sets each item's hour, event time and HH:mm picture
     * time from its start time in the default time zone. The sorted copy is written back, so the
     * caller's list object keeps its identity.
     */
    public static void sortEventsData(List<EventItemInfo> items) {
        List<EventItemInfo> cloneList = new ArrayList<>(items);
        // 排序
        Collections.sort(cloneList, (o1, o2) -> {
            // The arguments are reversed to give descending order; Collections.sort is stable, so
            // items with equal start times keep their relative order.
            return Long.compare(o2.getStartTime(), o1.getStartTime());
        });

        items.clear();
        items.addAll(cloneList);

        for (EventItemInfo item : items) {
            Log.d(TAG, "event start time: " + item.getStartTime());
            TimeZone tzDefault = TimeZone.getDefault();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date date = new Date(item.getStartTime());
            // Date.getHours uses the default time zone and gives 0 to 23; generateEventsList
            // groups on this value.
            item.setHour(date.getHours());
            df.setTimeZone(tzDefault);
            // After sorting, the event time always equals the start time, overwriting any value a
            // parser set.
            item.setEventTime(date.getTime());
            // pictureTime becomes an HH:mm string such as "14:05", replacing the eventTime text
            // that parseAliAllEvents stored there.
            item.setPictureTime(df.format(date));
            Log.d(TAG, "eventTime: " + item.getEventTime());
        }
    }


    /**
     * Maps TimeSegmentedItem record codes to event types, with 1 for any code without a case.
     * Every possible result is a key of eventTypeArray.
     */
    public static int parseHistoryToEventType(int recordType) {
        int eventType = 1;
        switch (recordType) {
            case 22:
                eventType = 3;
                break;
            case 26:
                eventType = 5;
                break;
            case 24:
                eventType = 9;
                break;
            case 25:
                eventType = 20;
                break;
            case 23:
                eventType = 10;
                break;
        }
        return eventType;
    }

    /**
     * Maps TimeItem record codes to event types; codes without a case become 1, and every possible
     * result is a key of eventTypeArray.
     */
    public static int parseIMIHistoryToEventType(int recordType) {
        int eventType = 1;
        switch (recordType) {
            case 4:
                eventType = 3;
                break;
            case 5:
                eventType = 8;
                break;
            case 9:
                eventType = 4;
                break;
            case 10:
                eventType = 13;
                break;
            case 6:
                eventType = 11;
                break;
            case 8:
                eventType = 14;
                break;
            case 20:
                eventType = 15;
                break;
        }
        return eventType;
    }


    /**
     * Turns a type number into a lower camel case keyword; numbers outside the table, including 0,
     * give an empty string. These keywords differ from the keys of mEventTypeMap: for example, 12
     * gives "smiling" while that map uses LAUGHTER.
     */
    public static String parseImiEventType(int eventType) {
        switch (eventType) {
            case 1:
                return "move";
            case 2:
                return "sound";
            case 4:
                return "animal";
            case 3:
                return "humanShape";
            case 5:
                return "intrusion";
            case 6:
                return "crossing";
            case 7:
                return "fall";
            case 8:
                return "humanFace";
            case 9:
                return "keyArea";
            case 10:
                return "abnormalSound";
            case 11:
                return "cry";
            case 12:
                return "smiling";
            case 13:
                return "linger";
            case 14:
                return "car";
            case 15:
                return "bell";
            case 20:
                return "nobody";
            default:
                return "";
        }
    }


}

/*
 * Implements the log library's event reporting strategy and has two paths. Simple events (type,
 * id, value) are encoded as five-element JSON arrays and stored one row each through a SQLite DAO.
 * Once the stored row count reaches the threshold, all rows are removed and posted together in one
 * batch request. Point-parameter objects are serialized with fastjson and posted at once, skipping
 * the database, to an endpoint chosen by their runtime class; a list of time points goes out as
 * one JSON array. Every request is fire-and-forget: response data is ignored and failures are only
 * logged.
 */
package com.veldevan.independent.data;

import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.sqlite.dao.BaseDaoInterface;
import com.veldevan.independent.data.bean.IMIEventItem;
import com.veldevan.independent.http.retrofit.RemoteRetrofitApi;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.strategy.IEventLogReportStrategy;
import com.fentaria.loglib.statistics.strategy.bean.BasePointParams;
import com.fentaria.loglib.statistics.strategy.bean.CrashPointParams;
import com.fentaria.loglib.statistics.strategy.bean.ErrorPointValueParams;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上报日志
 */
public class IMIEventLogReportStrategy implements IEventLogReportStrategy {

    private static final String TAG = "IMIEventLogReportStrategy";
    public static final int DEFAULT_MAX_REPORT_COUNT = 10;
    /**
     * Batch threshold checked after each insert: with 10, the insert that brings the table to 10
     * rows uploads all 10; rows already in the table from earlier count too.
     */
    private final int reportCount = DEFAULT_MAX_REPORT_COUNT;//当达到多少个时，上报一次
    private final BaseDaoInterface<IMIEventItem> mEventItemDao;

    public IMIEventLogReportStrategy() {
        // One DAO is fetched at construction and used by every simple-event call for insert, query
        // and delete.
        this.mEventItemDao = BaseDaoFactory.getInstance().getBaseDao(IMIEventItem.class);

    }

    @Override
    public void report(int type, String eventId, Object value) {
        // An empty map makes the did and model slots of the stored array empty strings.
        report(type, eventId, value, new HashMap<String, Object>());
    }

    @Override
    public void report(BasePointParams pointParams) {
        // Same as reportNoneAuth: goes straight to the network and is never stored.
        reportLogNoneAuthPoint(pointParams);
    }

    @Override
    public void reportList(List<TimePointValueParams> list) {
        reportLogNoneAuthPointList(list);
    }

    @Override
    public void report(int type, String eventId, Object value, @Nullable Map<String, Object> maps) {
        // Array layout is [type, eventId, value, did, model]. For example, report(2, "open", null,
        // {did="abc"}) stores [2,"open",1,"abc",""]. The did and model entries must be Strings,
        // since the casts below throw ClassCastException otherwise.
        JSONArray array = new JSONArray();
        array.put(type);
        array.put(eventId);
        array.put(value != null ? value : 1);
        array.put(maps != null && maps.get("did") != null ? (String) maps.get("did") : "");
        array.put(maps != null && maps.get("model") != null ? (String) maps.get("model") : "");
        IMIEventItem item = new IMIEventItem(array.toString());
        this.mEventItemDao.insert(item);
        // Reads every stored row, so the threshold compares the whole table, not just rows added
        // in this process.
        List<IMIEventItem> allList = this.mEventItemDao.query();
        if (allList.size() >= reportCount) {
            // Snapshot of the rows to delete and send, taken before the DAO is changed.
            List<IMIEventItem> list = new ArrayList<>(allList);
            // Every uploaded row is deleted, and before the request is sent. Failed uploads are
            // not retried.
            for (IMIEventItem sent : list) {
                this.mEventItemDao.delete(sent);
            }
            reportLogPoint(list);
        }
    }

    @Override
    public void reportNoneAuth(BasePointParams pointParams) {
        reportLogNoneAuthPoint(pointParams);
    }

    /**
     * Parses each stored string back into a JSONArray so the body is an array of arrays, e.g.
     * [[2,"open",1,"abc",""],...]; a row whose text fails to parse is left out of the batch.
     */
    private void reportLogPoint(List<IMIEventItem> dataList) {

        JSONArray jsonArray = new JSONArray();
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            try {
                jsonArray.put(new JSONArray(dataList.get(i).getEventItem()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
        // The response body is ignored; only a request error is logged.
        RemoteRetrofitApi.getClient().reportLogPoint(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<Object>() {
                    @Override
                    protected void onData(Object bean) {

                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        super.onRequestError(e);
                        Ilog.e(TAG, "reportLogPoint onError " + e.toString());
                    }
                });

    }

    /**
     * 上报 日志列表 无鉴权
     */
    private void reportLogNoneAuthPointList(List<TimePointValueParams> list) {

        // fastjson turns the list into a JSON array of bean objects, one per TimePointValueParams.
        com.alibaba.fastjson.JSONArray jsonArray = (com.alibaba.fastjson.JSONArray) JSON.toJSON(list);
        Ilog.d(TAG, "reportLogNoneAuthPointList: " + jsonArray.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());

        // The whole list goes to the same time-point endpoint a single TimePointValueParams uses.
        RemoteRetrofitApi.getClient().reportLogNoneAuthTimePoint(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<Object>() {
                    @Override
                    protected void onData(Object bean) {
                        Log.d(TAG, "onResult: " + bean);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        super.onRequestError(e);
                        Ilog.e(TAG, "reportLogNoneAuthTimePoint exception  " + e.toString());
                    }
                });
    }


    /**
     * 上报 单对象日志 无鉴权
     */
    private void reportLogNoneAuthPoint(BasePointParams pointParams) {

        // The cast requires the params to serialize to a JSON object, which fastjson does for bean
        // types.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(pointParams);
        Ilog.d(TAG, "reportLogNoneAuthPoint: data " + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());


        // Endpoint is picked by runtime type, error first, then time, then crash; any other
        // BasePointParams subtype is serialized and logged but no request is made.
        if (pointParams instanceof ErrorPointValueParams) {//错误日志
            RemoteRetrofitApi.getClient().reportLogNoneAuthErrorPoint(requestBody)
                    .compose(RxHelper.handleResult())
                    .subscribe(new RxSubscribe<Object>() {
                        @Override
                        protected void onData(Object bean) {
                        }

                        @Override
                        protected void onRequestError(RxHelper.ReqException e) {
                            super.onRequestError(e);
                            Ilog.e(TAG, "reportLogNoneAuthErrorPoint exception  " + e.toString());
                        }
                    });
        } else if (pointParams instanceof TimePointValueParams) {//耗时日志

            RemoteRetrofitApi.getClient().reportLogNoneAuthTimePoint(requestBody)
                    .compose(RxHelper.handleResult())
                    .subscribe(new RxSubscribe<Object>() {
                        @Override
                        protected void onData(Object bean) {
                        }

                        @Override
                        protected void onRequestError(RxHelper.ReqException e) {
                            super.onRequestError(e);
                            Ilog.e(TAG, "reportLogNoneAuthTimePoint exception  " + e.toString());
                        }
                    });

        } else if (pointParams instanceof CrashPointParams) {//崩溃日志

            // Crash points go to the plugin crash endpoint with the same serialized body.
            RemoteRetrofitApi.getClient().reportPluginCrash(requestBody)
                    .compose(RxHelper.handleResult())
                    .subscribe(new RxSubscribe<Object>() {
                        @Override
                        protected void onData(Object bean) {
                        }

                        @Override
                        protected void onRequestError(RxHelper.ReqException e) {
                            super.onRequestError(e);
                            Ilog.e(TAG, "reportLogNoneAuthTimePoint exception  " + e.toString());
                        }
                    });
        }

    }

}

/*
 * Concrete client whose base URL is read from the SDK's current server index according to a host
 * type name, with request headers from IMINetHttpConfig. Its networkListener turns finished traces
 * into time-point events for the URL paths a subclass lists in getReportTimeUrl. The static
 * factories build a new instance, and therefore a new OkHttpClient, on every call.
 */
package com.veldevan.independent.http.retrofit;

import android.text.TextUtils;

import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.sdk.country.ServerIndex;
import com.veldevan.independent.http.data.NetworkTraceBean;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;
import com.fentaria.loglib.statistics.strategy.bean.TimePointValueParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class CommonRetrofitApi extends BaseNetHttpApi {

    /**
     * Left empty by the no-argument constructor, so getBaseURL throws unless a subclass overrides
     * it.
     */
    private String mHostTypeName = "";
    public static final String SERVER_TYPE_CLOUD = "cloudServer";//云心的服务器
    public static final String SERVER_TYPE_IMI = "imiServer";//IMI 自己的服务器

    public CommonRetrofitApi() {
    }

    public CommonRetrofitApi(String type) {
        mHostTypeName = type;
    }

    public static <T> T getClient(String type, Class<T> cls) {
        // Each call builds a new instance with its own OkHttpClient and Retrofit.
        return new CommonRetrofitApi(type).create(cls);
    }

    public static CommonRetrofitApi create(String type) {
        return new CommonRetrofitApi(type);
    }

    /**
     * 设置需要上报时间的URL，
     *
     * @return 需要上报耗时的URL路径，不含Base URL
     */
    public List<String> getReportTimeUrl() {
        // An empty list turns timing reports off; subclasses override this to list paths.
        return new ArrayList<>();
    }

    @Override
    public void networkListener(NetworkTraceBean traceBean) {
        super.networkListener(traceBean);

        List<String> reportTimeUrlList = getReportTimeUrl();
        if (reportTimeUrlList.isEmpty()) {
            return;
        }

        String url = traceBean.getUrl();
        // The base URL is stripped before matching. With a base ending in a slash, a request to
        // that base plus "user/info" gives "user/info", which must equal a list entry exactly.
        String filterUrl = url.replace(getBaseURL(), "");
        boolean contains = reportTimeUrlList.contains(filterUrl);
        Ilog.d(getClass().getSimpleName(), "traceEnd: contains " + contains + " url " + url);
        //判断URL 是否需要上报
        if (contains) {
            //从调用查询到获取到数据需要的时间
            Long totalTime = (Long) traceBean.getTraceItemList().get(NetworkTraceBean.TRACE_NAME_TOTAL);
            Map<String, Long> networkEventsMap = traceBean.getNetworkEventsMap();
            Long startTime = networkEventsMap.get(NetworkTraceBean.CALL_START);
            Long endTime = networkEventsMap.get(NetworkTraceBean.CALL_END);

            // Path separators become underscores, so "user/info" is reported under "user_info".
            String key = filterUrl.replace("/", "_");

            // Request params the logging interceptor captured for this URL; null when no
            // plain-text body was logged.
            String logInfo = traceBean.getReqLogInfo().get(IMIHttpLoggingInterceptor.LOG_INFO_PARAMS);

            // A trace missing total, start or end time is dropped without reporting.
            if (totalTime == null || startTime == null || endTime == null) {
                return;
            }

            Ilog.d(getClass().getSimpleName(), "traceEnd: totalTime "
                    + totalTime + " key " + key + " startTime " + startTime + " endTime  " + endTime + " logInfo " + logInfo);

            EventLogHelper.addNoneAuthTime(new TimePointValueParams(key, totalTime, startTime, endTime, logInfo));
        }
    }

    @Override
    public String getBaseURL() {
        if (TextUtils.isEmpty(mHostTypeName)) {
            throw new IllegalArgumentException("mHostTypeName can not be null");
        }

        // Looked up on every call, so a change in the country's server index changes the URL, and
        // the next create rebuilds Retrofit.
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        ServerIndex.ImiServerBean imiServerBean = serverIndex.getImiServer();

        ServerIndex.CloudServerBean cloudServerBean = serverIndex.getCloudServer();

        String url;
        // Any name other than the cloud type, including an unknown one, selects the IMI server.
        switch (mHostTypeName) {
            case SERVER_TYPE_CLOUD:
                url = cloudServerBean.getReleaseUrl();
                break;
            case SERVER_TYPE_IMI:
            default:
                url = imiServerBean.getReleaseUrl();
                break;
        }

        return url;
    }

    @Override
    public Request.Builder addHeader(Request.Builder builder) {
        return IMINetHttpConfig.addHeader(builder);
    }
}

/*
 * Provides one shared client for the IOauthRemoteService interface on the server named imiServer,
 * built through CommonRetrofitApi, and tells that base class which login paths belong in its
 * report-time list.
 */
package com.veldevan.iot.aep.oa.core;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;
import com.veldevan.iot.aep.oa.core.net.IOauthRemoteService;

import java.util.ArrayList;
import java.util.List;

public class OauthRetrofitApi extends CommonRetrofitApi {

    /**
     * Created when the class loads; the public constructor still allows extra instances for other
     * server names.
     */
    private static final OauthRetrofitApi INSTANCE = new OauthRetrofitApi("imiServer");

    public OauthRetrofitApi(String serverName) {
        super(serverName);
    }

    public static OauthRetrofitApi getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is cached here: each call goes through create on the shared instance and passes its
     * result straight back.
     */
    public static IOauthRemoteService getClient() {
        return OauthRetrofitApi.getInstance().create(IOauthRemoteService.class);
    }

    /**
     * Builds a fresh list on each call holding five login paths: mobile and email code login,
     * browser tick, overseas code login and v2 password login.
     */
    @Override
    public List<String> getReportTimeUrl() {
        List<String> urls = new ArrayList<>();
        urls.add(OAUrlConstants.ACCOUNT_CODE_LOGIN_MOBILE);
        urls.add(OAUrlConstants.ACCOUNT_CODE_LOGIN_EMAIL);
        urls.add(OAUrlConstants.ACCOUNT_OAUTH_BROWSER_TICK_URL);
        urls.add(OAUrlConstants.ACCOUNT_CODE_LOGIN);
        urls.add(OAUrlConstants.ACCOUNT_PWD_LOGIN_V2);
        return urls;
    }
}

/*
 * Mirrors OauthRetrofitApi for the IUserRemoteService interface: one static instance on the
 * imiServer server, a getClient shortcut that goes through CommonRetrofitApi.create, and its own
 * report-time path list.
 */
package com.veldevan.iot.aep.oa.core;

import com.veldevan.independent.http.retrofit.CommonRetrofitApi;
import com.veldevan.iot.aep.oa.core.net.IUserRemoteService;

import java.util.ArrayList;
import java.util.List;

public class UserRetrofitApi extends CommonRetrofitApi {

    private static final UserRetrofitApi INSTANCE = new UserRetrofitApi("imiServer");

    public UserRetrofitApi(String serverName) {
        super(serverName);
    }

    public static UserRetrofitApi getInstance() {
        return INSTANCE;
    }

    public static IUserRemoteService getClient() {
        return UserRetrofitApi.getInstance().create(IUserRemoteService.class);
    }

    /**
     * Returns a new list of three paths; ACCOUNT_PWD_LOGIN_V2 is also in OauthRetrofitApi's list,
     * so it appears in both.
     */
    @Override
    public List<String> getReportTimeUrl() {
        List<String> urls = new ArrayList<>();
        urls.add(OAUrlConstants.ACCOUNT_BIND_URL);
        urls.add(OAUrlConstants.ACCOUNT_USER_INFO_URL);
        urls.add(OAUrlConstants.ACCOUNT_PWD_LOGIN_V2);
        return urls;
    }
}

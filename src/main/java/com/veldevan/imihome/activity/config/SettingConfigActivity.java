/*
 * Developer options screen that shows and switches server settings, debug switches and several
 * diagnostic tools. initView binds the views and sets the switch states. initData and setListener
 * then use the fields that initView assigned, so they depend on it having run first. The server
 * choices are kept in SharePreUtil under "service_config", "service_gray_config", "custom_service"
 * and "custom_cache_service". Custom domains all pass through toggleService, which also sets the
 * network base URL. The other tools are a ping diagnostic, a location check, a region lookup from
 * SIM and network codes, and a text replay of the recorded events in SDKInitEnd.mPlaybackEvents.
 */
package com.veldevan.imihome.activity.config;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.network.utils.SimCardUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.diagnostic.ping.NetDiagnosticListener;
import com.veldevan.imihome.R;
import com.veldevan.imihome.pub.SDKInitEnd;
import com.veldevan.imihome.widget.debug.CustomServiceDialog;
import com.veldevan.imihome.widget.debug.ServiceGraySelectDialog;
import com.veldevan.imihome.widget.debug.ServiceSelectDialog;
import com.veldevan.independent.bean.RegionCodeInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.lockregion.LocationManager;
import com.veldevan.independent.utils.APPDebugConfig;
import com.veldevan.independent.weather.LocalityInfo;
import com.veldevan.iot.aep.utils.DiagnosticToolsDialogHelper;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.rn.ILRnKit;
import com.veldevan.sdk.IMIHomeSDK;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ServerIndex;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.CommonBottomPopupWindow;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.telvelia.statistics.monitor.model.EventData;
import com.telvelia.statistics.playback.PlaybackHelper;
import com.telvelia.statistics.playback.model.EventInfo;
import com.xiaomi.smarthome.common.ui.widget.SwitchButton;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Clickable rows are routed by view id through onClick. The location and PLMN text views and the
 * three switches get their own lambdas in setListener.
 */
public class SettingConfigActivity extends BaseImiActivity implements View.OnClickListener {

    private TextView mMTitleBarText;
    private ImageView mTitleBarReturn;
    private SwitchButton mSwitchBtnRnSetting;
    private SwitchButton mSwitchBtnLockSetting;
    private View mTestCheckPing;
    private View mUserPlayback;
    private TextView mLocation;
    private TextView mSdkLevel;
    private LinearLayout mLlServerEnv;
    /**
     * Shows the selected main environment name in parentheses, for example "(release)".
     */
    private TextView mTvServerEnv;
    /**
     * Shows the gray option picked in showGrayServiceSelect in parentheses. Nothing on this screen
     * fills it at startup.
     */
    private TextView mTvServerGrayEnv;
    private SwitchButton mSwitchBtnDeviceRn;
    private LinearLayout mLlCustomServer;
    /**
     * Holds the base URL in use. The custom-server popup prefills from this text, and it is
     * updated whenever a domain is applied.
     */
    private TextView mTvCustomServer;
    /**
     * Starts with the layout's text. A tap runs getDefaultRegion, which replaces the text with the
     * raw operator codes and the server result or error.
     */
    private TextView mTvPlmn;

    /**
     * Opens the network diagnostic dialog and reports its outcome as a monitor event under the
     * fixed uid "test".
     */
    private void checkDiagnostic() {
        new DiagnosticToolsDialogHelper() {

            @Override
            public void onNetCheckFinish(String info, NetDiagnosticListener.SetUpValue setUpValue) {
                Log.d("Diagnostic", "onNetCheckFinish: info " + info + " setUpValue " + setUpValue);
                // The result code is "-1" only when the result is FAIL and "0" for any other
                // value, so a null setUpValue also reports "0".
                EventOption errorOption = EventOption.getErrorOption(
                        String.valueOf(setUpValue == NetDiagnosticListener.SetUpValue.FAIL ? -1 : 0)
                        , info);
                errorOption.setUid("test");
                EventLogHelper.monitor("IMIPingServerResult", errorOption);
            }
        }.showDialog(activity(), "test");
    }

    /**
     * Runs a one-off location check. Success writes the locality to mLocation, and failure only
     * shows a toast with the message and code.
     */
    private void getLocation() {
        new LocationManager().locationCheck(new LocationManager.OnLocationCallback() {
            @Override
            public void onFailure(int i, String s) {
                ToastUtil.showLongToast(activity(), "获取location 失败 " + s + i);
            }

            @Override
            public void onSuccess(final LocalityInfo locality) {
                Log.d(TAG, "onSuccess: address " + locality.toString());
                // The text update is posted with runOnUiThread so the TextView is changed on the
                // main thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLocation.setText(locality.toString());
                    }
                });
            }
        });
    }

    /**
     * Centered input popup for typing a custom domain, prefilled with the URL currently shown.
     * Both button handlers close the popup with an explicit dismiss().
     */
    private void showAddServiceDialog() {
        final CommonBottomPopupWindow popup = new CommonBottomPopupWindow(activity());
        popup.getInputBox().setEditText(mTvCustomServer.getText().toString());
        popup.setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.ok_button))
                .setTitle("输入域名")
                .setBtnHorizontal()
                .dismissInternal(false)
                .showInput(true)
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onNegativeSelect() {
                        popup.dismiss();
                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean data) {
                        // The input is trimmed before the check so surrounding spaces neither fail
                        // the match nor get stored.
                        String trim = popup.getInputBox().getEditText().getText().toString().trim();
                        // Only input that passes matcherService is shown and applied. Rejected
                        // input gets a toast and leaves every setting unchanged.
                        if (RegexUtils.matcherService(trim)) {
                            mTvCustomServer.setText(trim);
                            ToastUtil.showMessage(activity(), "操作成功");
                            toggleService(trim);

                        } else {
                            ToastUtil.showMessage(activity(), "输入域名不符合规则");
                        }
                        popup.dismiss();

                    }

                    @Override
                    public void onItemSelect(int index, CommonBottomPopupWindow.ItemBean data) {

                    }

                })
                .setMargin(DensityUtil.dip2px(activity(), 20), 0, DensityUtil.dip2px(activity(), 20), 0)
                .setBackground(R.drawable.imi_bg_common_center_dialog)
                .build()
                .showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Lets the user pick the gray option. It is saved only on confirm and, unlike
     * showServiceSelect, nothing is sent to ILNetKit here.
     */
    private void showGrayServiceSelect() {
        String serviceConfig = SharePreUtil.getString(activity(), "service_gray_config", "");
        // A stored non-empty value is kept as it is. When nothing is stored, the preselection is
        // "gray" in a debug build and "normal" otherwise.
        if (TextUtils.isEmpty(serviceConfig) && ImiSDKManager.getInstance().isDebug()) {
            serviceConfig = "gray";
        } else if (TextUtils.isEmpty(serviceConfig) && !ImiSDKManager.getInstance().isDebug()) {
            serviceConfig = "normal";
        }
        ServiceGraySelectDialog dialog = new ServiceGraySelectDialog(activity(), serviceConfig);
        dialog.setOnClickListener(new ServiceGraySelectDialog.OnClickListener() {
            @Override
            public void confirm(String flavorGray) {
                SharePreUtil.putString(activity(), "service_gray_config", flavorGray);
                mTvServerGrayEnv.setText(String.format("(%s)", flavorGray));
                ToastUtil.showMessage(activity(), "操作成功");
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }

    /**
     * Builds the domain picker list in this order: the add-new prompt, the current server's
     * release URL, then the cached custom domains. For example, if the cache holds "A,B" and both
     * entries match, the list is [prompt, releaseUrl, A, B].
     */
    private void showServerDialog() {

        List<String> domainList = new ArrayList<>();
        String cacheService = SharePreUtil.getString(activity(), "custom_cache_service", "");
        if (!TextUtils.isEmpty(cacheService)) {
            // toggleService writes the cache with a leading comma, so the split gives an empty
            // first element. Only entries that pass matcherService are listed.
            String[] split = cacheService.split(",");
            for (String service : split) {
                if (RegexUtils.matcherService(service)) {
                    domainList.add(service);
                }
            }
        }
        String env = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex().getImiServer().getReleaseUrl();
        // Each add(0, …) is inserted ahead of the earlier one, which is why the prompt ends up
        // above the release URL.
        domainList.add(0, env);
        domainList.add(0, "输入新的域名");

        CustomServiceDialog dialog = new CustomServiceDialog(activity(), domainList);
        dialog.setOnClickListener(new CustomServiceDialog.OnClickListener() {
            @Override
            public void addService() {
                // The prompt entry only opens the input popup. The typed domain is applied there,
                // not through confirm.
                showAddServiceDialog();
            }

            @Override
            public void confirm(String customService) {
                mTvCustomServer.setText(customService);
                ToastUtil.showMessage(activity(), "操作成功");
                // A picked entry, including the release URL, goes through toggleService, so
                // picking the release URL clears the stored custom service.
                toggleService(customService);
            }

            @Override
            public void cancel() {

            }

        });
        dialog.show();
    }

    /**
     * Picks the main environment. On confirm it saves the choice, switches the network kit with
     * changeServerEnv and updates the label. When nothing is stored, the preselection is "debug"
     * or "release" depending on the build type.
     */
    private void showServiceSelect() {
        String serviceConfig = SharePreUtil.getString(activity(), "service_config", "");
        if (TextUtils.isEmpty(serviceConfig) && ImiSDKManager.getInstance().isDebug()) {
            serviceConfig = "debug";
        } else if (TextUtils.isEmpty(serviceConfig) && !ImiSDKManager.getInstance().isDebug()) {
            serviceConfig = "release";
        }
        ServiceSelectDialog dialog = new ServiceSelectDialog(activity(), serviceConfig);
        dialog.setOnClickListener(new ServiceSelectDialog.OnClickListener() {
            @Override
            public void confirm(String selectService) {
                SharePreUtil.putString(activity(), "service_config", selectService);
                ILNetKit.getDefault().changeServerEnv(selectService);
                mTvServerEnv.setText(String.format("(%s)", selectService));
                ToastUtil.showMessage(activity(), "操作成功");
            }

            @Override
            public void cancel() {

            }
        });
        dialog.show();
    }

    /**
     * Turns the recorded events into readable rows with a note and the time since the previous
     * kept event, then lists them in a dialog. By the inline notes, type 0 is a click, 1 is back,
     * 4 is a popup shown, 5 is a popup closed and 6 is a route jump.
     */
    private void showTextPlayback() {
        List<EventData> mPlaybackEvents = SDKInitEnd.mPlaybackEvents;
        int size = mPlaybackEvents.size();
        List<EventInfo> infos = new ArrayList<>(size);
        // Starts from element 0 when there is one, so the first kept event gets a takeTime of 0.
        long lastTime = size > 0 ? mPlaybackEvents.get(0).eventTime : 0;

        for (int i = 0; i < size; i++) {
            EventData eventData = mPlaybackEvents.get(i);
            EventInfo eventInfo = PlaybackHelper.convertEventInfo(eventData);
            // Events that cannot be converted are skipped without moving lastTime, so the next
            // kept event's time also covers the skipped one.
            if (eventInfo == null) {
                continue;
            }
            // For a click, the row text is built by PlaybackHelper.getClickInfo from the converted
            // event.
            if (eventInfo.eventType == 0) { // 点击
                eventInfo.content = PlaybackHelper.getClickInfo(eventInfo);
            } else if (eventInfo.eventType == 1) { //返回
                // 上一个是页面
                if (infos.size() > 0 && infos.get(infos.size() - 1).eventType == 6) {
                    eventInfo.content = "(返回上级页面)";
                }
            } else if (eventInfo.eventType == 4) { //弹窗展示
                // The next event's type is read from the raw list. When a popup is shown and then
                // closed right away, both events are dropped: i++ plus the loop increment skip two
                // entries, and lastTime stays where it was.
                if (i + 1 < size && mPlaybackEvents.get(i + 1).eventType == 5) {
                    i++; // 跳过关闭事件
                    continue;
                }
                // A popup is marked as opened by the page only when the last kept row is a click.
                if (infos.size() > 0 && infos.get(infos.size() - 1).eventType == 0) {
                    eventInfo.content = "(页面弹出弹窗)";
                }
            } else if (eventInfo.eventType == 5) { //弹窗关闭
                // A close is marked only when the last kept row is a click. A close that directly
                // follows its popup never gets here, because that pair was dropped above.
                if (infos.size() > 0 && infos.get(infos.size() - 1).eventType == 0) {
                    eventInfo.content = "(页面弹窗被关闭)";
                }
            } else if (eventInfo.eventType == 6) { // 路由跳转
                // The route target is read from the event data under the key "an".
                String an = eventInfo.eventData.get("an");
                if (TextUtils.isEmpty(an)) {
                    return;
                }
                eventInfo.content = "跳转至 " + an;
            }
            // Time is measured from the previous kept event. Events at 1000, 1500 and 4200 ms give
            // 0, 500 and 2700.
            eventInfo.takeTime = eventData.eventTime - lastTime;
            infos.add(eventInfo);
            lastTime = eventData.eventTime;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("文字回放");
        builder.setView(R.layout.playback_text);
        builder.setNegativeButton("关闭", (dialog, which) -> {
        });
        AlertDialog dialog = builder.create();
        // The ListView is looked up only after show(), once the layout passed to setView has been
        // installed in the dialog.
        dialog.show();

        ((ListView) dialog.findViewById(R.id.listview)).setAdapter(new ComAdapter<EventInfo>(this, infos) {
            @Override
            public void convert(ViewHolder holder, EventInfo item, int position) {
                holder.setTextView(R.id.tv_text_playback_event, item.eventDesc);
                holder.setTextView(R.id.tv_playback_content_text, item.content);
                // Shows whole seconds and then tenths. 2750 ms is shown as 2' 7", and the
                // remaining 50 ms are dropped.
                holder.setTextView(R.id.tv_text_playback_time, item.takeTime / 1000 + "' " + item.takeTime % 1000 / 100 + "\"");
            }

            @Override
            public int getDefaultLayoutID(int position) {
                return R.layout.playback_text_item;
            }
        });
    }

    /**
     * Applies a domain right away as the network base URL. The release URL of the current server
     * index counts as no custom service; any other URL is saved as the custom service and added to
     * the domain cache.
     */
    private void toggleService(String url) {
        ServerIndex serverIndex = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex();
        ILNetKit.getDefault().setBaseUrl(url);
        // Matching the release URL clears "custom_service" and leaves the cache untouched.
        if (TextUtils.equals(serverIndex.getImiServer().getReleaseUrl(), url)) {
            SharePreUtil.putString(activity(), "custom_service", "");
        } else {
            SharePreUtil.putString(activity(), "custom_service", url);
            String cacheService = SharePreUtil.getString(activity(), "custom_cache_service", "");
            // The URL is appended only when the cache text does not already contain it. For
            // example, an empty cache and URL U give ",U".
            if (!cacheService.contains(url)) {
                cacheService += "," + url;
                SharePreUtil.putString(activity(), "custom_cache_service", cacheService);
            }
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_config;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Shows the RN SDK level and the stored environment. When nothing is stored, the label reads
     * "release" whatever the build type.
     */
    @Override
    public void initData() {
        String serviceConfig = SharePreUtil.getString(activity(), "service_config", "");
        String sdkLevel = ILRnKit.getSDKLevel();
        mSdkLevel.setText(String.format("RNSDK-Level:%s", sdkLevel));
        if (!TextUtils.isEmpty(serviceConfig)) {
            mTvServerEnv.setText(String.format("(%s)", serviceConfig));
        } else {
            mTvServerEnv.setText(String.format("(%s)", "release"));
        }
    }

    /**
     * Binds every view field. The switches start from the live RN debug flag, the static
     * APPDebugConfig.sisTestLocation and the stored force-RN boolean, and the custom-server label
     * starts from IMIHomeSDK.getBaseUrl().
     */
    @Override
    public void initView() {
        TextView titleText = (TextView) findView(R.id.title_bar_title);
        titleText.setText("开发者选项");
        mMTitleBarText = (TextView) findView(R.id.title_bar_text);
        mTitleBarReturn = (ImageView) findView(R.id.title_bar_return);
        mTvPlmn = (TextView) findView(R.id.tv_plmn);
        // The title bar text is shown as the reset action that onClick handles.
        mMTitleBarText.setVisibility(View.VISIBLE);
        mMTitleBarText.setText("重置");
        mTestCheckPing = findView(R.id.ll_test_ping);
        mUserPlayback = findView(R.id.ll_user_playback);
        mLlServerEnv = (LinearLayout) findView(R.id.ll_server_env);
        mTvServerEnv = (TextView) findView(R.id.tv_server_env);
        mTvServerGrayEnv = (TextView) findView(R.id.tv_server_gray);
        mSwitchBtnRnSetting = (SwitchButton) findView(R.id.switch_btn_rn_setting);
        mSwitchBtnRnSetting.setChecked(ILRnKit.isRNDebug());
        mSwitchBtnLockSetting = (SwitchButton) findView(R.id.switch_btn_lock_region_setting);
        mSwitchBtnLockSetting.setChecked(APPDebugConfig.sisTestLocation);
        mSwitchBtnDeviceRn = (SwitchButton) findView(R.id.switch_btn_device_rn);
        boolean check = SharePreUtil.getBoolean(activity(), "sp_key_device_use_rn_force", false);
        mSwitchBtnDeviceRn.setChecked(check);
        mLocation = (TextView) findView(R.id.tv_location);
        mSdkLevel = (TextView) findView(R.id.tv_sdk_level);
        mLlCustomServer = (LinearLayout) findView(R.id.ll_custom_server);
        mTvCustomServer = (TextView) findView(R.id.tv_custom_server);
        mTvCustomServer.setText(IMIHomeSDK.getBaseUrl());
    }

    /**
     * Dispatches clicks by view id. Ids that no branch lists are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reset writes the build type's default name to "service_config" and to the label. It does
        // not call changeServerEnv, and it leaves the gray and custom-server settings as they are.
        if (id == R.id.title_bar_text) {
            if (ImiSDKManager.getInstance().isDebug()) {
                SharePreUtil.putString(activity(), "service_config", "debug");
                mTvServerEnv.setText(String.format("(%s)", "debug"));
            } else {
                SharePreUtil.putString(activity(), "service_config", "release");
                mTvServerEnv.setText(String.format("(%s)", "release"));
            }
            ToastUtil.showMessage(activity(), "操作成功");
        } else if (id == R.id.ll_server_gray) {//服务环境切换
            showGrayServiceSelect();
        } else if (id == R.id.ll_server_env) {
            showServiceSelect();
        } else if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.ll_test_ping) {
            checkDiagnostic();
        } else if (id == R.id.ll_custom_server) {
            showServerDialog();
        } else if (id == R.id.ll_user_playback) {
            showTextPlayback();
        }
    }

    /**
     * Reads the operator and country codes from the network and the SIM, asks the server for the
     * device region, and shows the raw codes together with the result or the error in mTvPlmn.
     */
    public void getDefaultRegion() {
        String networkOperator = SimCardUtils.getNetworkOperator(activity());
        String networkCountryIso = SimCardUtils.getNetworkCountryIso(activity());
        String simOperator = SimCardUtils.getSimOperator(activity());
        String simCountryIso = SimCardUtils.getSimCountryIso(activity());
        // The text is declared final because both callbacks below capture it.
        final String networkInfo = " networkOperator :" + networkOperator + "\n networkCountryIso :" + networkCountryIso + " simOperator :" + simOperator + "\n simCountryIso :" + simCountryIso;
        IMIServerConfigApi.getInstance().getDeviceRegion(
                simCountryIso, networkCountryIso,
                simOperator, networkOperator,
                new ImiCallback<RegionCodeInfo>() {
                    @Override
                    public void onFailed(int errorCode, String error) {
                        Ilog.d(TAG, "get default area Failed: " + error);
                        mTvPlmn.setText(MessageFormat.format("{0}\nerror:{1}", networkInfo, error));
                    }

                    @Override
                    public void onSuccess(RegionCodeInfo data) {
                        Ilog.d(TAG, "onSuccess: " + data.toString());
                        // The success text adds the network domain abbreviation and the SIM area
                        // code after the raw codes.
                        mTvPlmn.setText(MessageFormat.format("{0}\nnetWorkDomainAbbreviation:{1} \n simAreaCode:{2}", networkInfo, data.getNetWorkDomainAbbreviation(), data.getSimAreaCode()));
                    }
                });


    }

    /**
     * Registers every listener. The switches write their new state at once: the RN debug flag
     * through ILRnKit, the in-memory static APPDebugConfig field, and the persisted force-RN
     * preference.
     */
    @Override
    public void setListener() {
        // The gray row has no field, so it is looked up here by id.
        findView(R.id.ll_server_gray).setOnClickListener(this);
        mLlServerEnv.setOnClickListener(this);
        mMTitleBarText.setOnClickListener(this);
        mTitleBarReturn.setOnClickListener(this);
        mTestCheckPing.setOnClickListener(this);
        mUserPlayback.setOnClickListener(this);
        mLlCustomServer.setOnClickListener(this);
        mLocation.setOnClickListener((view) -> getLocation());
        mTvPlmn.setOnClickListener((view) -> getDefaultRegion());
        mSwitchBtnRnSetting.setOnCheckedChangeListener((buttonView, isChecked) ->
                ILRnKit.setRNDebug(isChecked)
        );
        // Only the static field is changed, so this setting is not persisted by this screen.
        mSwitchBtnLockSetting.setOnCheckedChangeListener((buttonView, isChecked) ->
                        APPDebugConfig.sisTestLocation = isChecked
        );
        mSwitchBtnDeviceRn.setOnCheckedChangeListener((buttonView, isChecked) ->
                SharePreUtil.putBoolean(activity(), "sp_key_device_use_rn_force", isChecked)
        );
    }
}

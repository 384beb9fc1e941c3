/*
 * Drives one step of a server-configured device-binding wizard. It reads the model description,
 * device object, step number, link-mode index and action from the launching intent. It then asks
 * the server for page layouts for every link type of the model and fills a fixed set of template
 * views from the page whose step order matches. The server response is cached in
 * mBindPageLayoutMap, so cycling the link mode redraws from the cache without a new request. Each
 * button carries an action string that toNextPage maps to this screen at a later step or to
 * another binding screen. Links may open an FAQ page, and a separate text link loads an RN bundle
 * before binding a local device.
 */
package com.veldevan.imihome.activity.template;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.GpsUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILNetworkUtils;
import com.veldevan.common.utils.ILToastUtil;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imifeedbackmodule.activity.IMICommFaqActivity;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.BleDeviceListActivityV2;
import com.veldevan.imihome.activity.link.BottomFaqActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;
import com.veldevan.imihome.activity.link.apscan.ApScanActivity;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.LinkTypeUtils;
import com.veldevan.rn.core.updatekit.RNUpdateObject;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.callback.AnimatePageCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zalritec.core.IScanPlugin;

/**
 * 此页面是复用页面
 * 管控前端布局
 * 跳转到 BaseWaitBindTemplate 页面,需要如下参数
 * 以下参数
 * 页面参数
 *
 * @see #KEY_WORK_TYPE_SORT WorkTypeSort 第N步
 * @see #KEY_LINK_MODE_INDEX LinkModeIndex 连接方式
 * @see #KEY_ELEMENT_ACTION action --> 用于判断前进参考或后退参数
 * 跳转绑定结果页面,需要如下参数
 * @see ILModels.ModelInfosBean 服务器上拿到的设备说明
 * @see DeviceInfo 启动页面的设备对象，已注入设备model , name , mac 信息
 */
public class BaseWaitBindTemplate extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * Intent extra key for the 1-based step number; createIntent writes it and handleIntent reads
     * it with a default of 1.
     */
    public static final String KEY_WORK_TYPE_SORT = "key_WorkTypeSort_index";
    /**
     * Intent extra key for the position in the model's link-type list; handleIntent falls back to
     * 0 when it is absent.
     */
    public static final String KEY_LINK_MODE_INDEX = "key_link_mode_index";
    /**
     * Intent extra key for the action string of the element that opened this step; the "des"
     * element uses it to rewrite digits in its text.
     */
    public static final String KEY_ELEMENT_ACTION = "key_element_action";
    static final String TAG = BaseWaitBindTemplate.class.getSimpleName();
    /**
     * Three page states are registered: empty, animated loading and error. initData attaches them
     * to the root view, and the retry handler of those pages calls reqLayoutInfo again.
     */
    private LoadSir mLoadSir = new LoadSir.Builder().addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback()).build();
    LoadService mLoadService;

    private TextView mBindTitle; //标题
    private TextView mBindSubTitle; //副标题
    private ImageView mBindDevIcon; //设备图
    private TextView mBindLink; //链接
    private CheckBox mBindCheckBok1; //下方 checkbox
    private Button mBindButton1; //下方 按钮
    private Button mBindButton2; //下方 按钮

    /**
     * Holds the seven template views that drawTemplateUI hides before each draw; initView fills it
     * once.
     */
    private final List<View> mTemplateViewList = new ArrayList<>();

    private TextView mTvLocalDevConnect;

    //不同属性的按钮数量和位置是由布局动态指定的

    /**
     * 其他参数
     */
    private ILModels.ModelInfosBean modelInfosBean; //服务器配置的 Model
    /**
     * Compared with each server page's own workTypeSort to pick the page for this step.
     */
    private int mWorkTypeSort = 1; //第几次进入绑定步骤,第一次会是 1
    /**
     * Must be a valid index into mLinkTypeArray, because getLinkTypeCloud reads the list at this
     * position with no bounds check.
     */
    private int mLinkModeIndex = 0; //当前连接方式在列表中的位置
    private List<String> mLinkTypeArray; //连接方式列表
    private DeviceInfo mDeviceInfo; //设备对象
    /**
     * Stays null until the first layout request succeeds; drawTemplateUIData returns early on
     * null, so a redraw before then shows nothing new.
     */
    private Map<String, List<QueryLayoutPageResult>> mBindPageLayoutMap; //服务器配置
    private String mElementAction;
    /**
     * True when the current mode has more pages than the current step. With 3 pages, step 2 gives
     * 3 - 2 = 1, so it is true; step 3 gives 0, so it is false. It gates the "next" actions in
     * toNextPage.
     */
    private boolean mExistNextPage;
    /**
     * Assigned only in reqLayoutInfo, and only when there are at least two link types on step 1.
     * setChangeButtonText dereferences it, and changeBindMode is reached only through this view's
     * click listener.
     */
    private TextView tvBindModeChange; //切换连接方式按钮

    //加载 FAQ 参数
    private XQProgressDialog mXQProgressDialog;
    /**
     * Last download percent that was logged; onDownloading compares new values against it.
     */
    private int mPercent;

    //添加设备二维码方式
    private final AddDeviceScanPlugin mAddDeviceScanPlugin = new AddDeviceScanPlugin(new IScanPlugin() {
        @Override
        public boolean executePlugin(Context context, String s) {
            Log.d(TAG, "IScanPlugin executePlugin  s : " + s);
            return false;
        }

        @Override
        public void dealCode(Context context, String s) {

            // Parameters missing from the scanned URI come back as null from getQueryParameter, so
            // the model, names and token may be null on the new device object.
            Uri uri = Uri.parse(s);
            //拿到扫描的码 做处理
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.mModel = uri.getQueryParameter("pk");
            deviceInfo.mDeviceName = uri.getQueryParameter("dn");
            // The "dn" parameter is written to both mDeviceName and name.
            deviceInfo.name = uri.getQueryParameter("dn");
            deviceInfo.token = uri.getQueryParameter("token");

            Log.d(TAG, "IScanPlugin dealCode  mModel : " + deviceInfo.getModel() + "-  name --  " + deviceInfo.name + "--- token --" + deviceInfo.token);
            startActivity(BindAndUseActivity.createIntent(activity(), deviceInfo));
            // The wizard step is closed once the scanned device has been handed on.
            finish();
        }
    }, "AddDeviceScanPlugin");


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wait_bind_template;
    }

    @Override
    public void setListener() {
        // Only the title-bar return view goes through onClick; the local-connect link starts the
        // RN bundle flow instead.
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.tv_local_dev_connect).setOnClickListener((View v) -> {
            //本地已广播的设备
            preloadRN();

        });
    }

    /**
     * 加载RN流程
     */
    private void preloadRN() {
        // The network check comes first: with no network the user gets a toast, and neither the
        // progress dialog nor the bundle load is started.
        if (!ILNetworkUtils.isNetworkAvailable(BaseWaitBindTemplate.this)) {
            ToastUtil.showLongToastSafe(BaseWaitBindTemplate.this, R.string.comm_network_error_retry);
            return;
        }

        // The non-cancellable dialog stays up until onError, onHandleComplete or onHandleError
        // cancels it.
        showXqProgressDialog();
        RNBundle rnBundle = RNBundle.createLoad(mDeviceInfo.getModel(), false);
        // For a local-connect device, the bundle's device id is set to the model string.
        if (mDeviceInfo.getIsLocalConnect()) {
            rnBundle.getDeviceInfo().setDeviceId(mDeviceInfo.getModel());
        }

        RNUpdateObject rnUpdate = new RNUpdateObject();
        rnUpdate.startPlugin(rnBundle);

        rnUpdate.setOnRNDownloadListener(new RNUpdateObject.onRNDownloadListener() {
            @Override
            public void onDownloading(long total, long current) {
                // The value is computed in float. For example, 512 of 2048 bytes gives 512 * 100 /
                // 2048 = 25. A total of 0 gives Infinity, which casts to Integer.MAX_VALUE, or NaN
                // when current is also 0, which casts to 0.
                int percent = (int) (current * 1.0f * 100 / total);
                //保留2%变化
                if (Math.abs(percent - mPercent) <= 2) {
                    return;
                }
                mPercent = percent;
                Log.d(TAG, MessageFormat.format("{0}%", percent));

            }

            @Override
            public void onDownloadComplete(String path) {
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "onError: " + message);
                // A download error shows a toast, closes this step and then removes the dialog.
                ILToastUtil.showLongToast(activity(), R.string.imi_no_permission_call_admin);
                finish();
                Ilog.e(TAG, "ILReactActivity onHandleError " + message.toString());
                cancelXqProgressDialog();
            }

        });
        rnUpdate.setOnHandleListener(new RNUpdateObject.BundleHandleListener() {
            @Override
            public void onHandleComplete() {
                cancelXqProgressDialog();
                // For a local-connect device, the plugin tag from the update object is stored on
                // the device before the bind result screen receives it.
                if (mDeviceInfo.getIsLocalConnect()) {
                    mDeviceInfo.setPluginTag(rnUpdate.getPluginTag());
                }

                Ilog.d(TAG, "ILReactActivity onHandleComplete: ");
                // The move to the bind result screen is posted through mHandler rather than run
                // inside the listener callback.
                mHandler.post(() -> {
                    bindLocalDevice();
                });
            }

            @Override
            public void onHandleError(RNBundleStartException e) {

                // Only error code 30000 shows a toast and closes the screen. Any other code only
                // logs and removes the dialog, so the user stays on this step.
                if (e.errorCode == 30000) {
                    ILToastUtil.showLongToast(activity(), R.string.imi_no_permission_call_admin);
                    finish();
                }

                Ilog.e(TAG, "ILReactActivity onHandleError " + e.toString());
                cancelXqProgressDialog();
            }

        });

    }


    /**
     * 循环显示连接模式切换按钮
     */
    private void changeBindMode() {
        // With fewer than two link types there is nothing to cycle through, so the label and the
        // layout are left unchanged.
        if (mLinkTypeArray.size() < 2) {
            Ilog.w(TAG, "Cannot support change bind mode!");
            return;
        }
        Ilog.d(TAG, "change start LinkModeIndex " + mLinkModeIndex + " LinkType " + mLinkTypeArray.get(mLinkModeIndex));
        // 循环显示连接模式切换按钮
        mLinkModeIndex = (mLinkModeIndex + 1) % mLinkTypeArray.size();
        Ilog.d(TAG, "change end  LinkModeIndex " + mLinkModeIndex + " LinkType " + mLinkTypeArray.get(mLinkModeIndex));
        // The label is refreshed first, and then the cached layouts are redrawn for the new mode
        // without a network request.
        setChangeButtonText();
        drawTemplateUIData(mBindPageLayoutMap);

    }

    /**
     * Runs on every onResume. If the GPS provider is enabled it does nothing. Otherwise a dialog
     * offers the location settings, and cancelling it closes this step.
     */
    private void checkLocationSetting() {

        boolean checkLocation = GpsUtils.checkGpsProviderEnabled(activity());
        Ilog.i(TAG, "checkLocationSetting: checkGpsProviderEnabled :  " + checkLocation);
        if (checkLocation) {
            return;
        }
        // A new dialog is built on each resume while GPS stays off.
        ImiDialog imiDialog = ImiDialog.show(activity());
        imiDialog.setTitleText(R.string.device_link_permission_wifi_location);
        imiDialog.setPositiveButton(R.string.open_setting);
        imiDialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                finish();
            }

            @Override
            public void onClickOk(View view) {
                // Opens the location settings. When the user returns, onResume runs this check
                // again.
                GpsUtils.openLocationSetting(activity());
            }
        });
    }

    /**
     * 解析跳转数据
     * 1。解析页面信息
     * 2。解析设备信息
     */
    @Override
    protected void handleIntent(Intent intent) {
        // These keys must match those written by createIntent; the optional "mac" extra is never
        // written there.
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mWorkTypeSort = intent.getIntExtra(KEY_WORK_TYPE_SORT, 1);
        mLinkModeIndex = intent.getIntExtra(KEY_LINK_MODE_INDEX, 0);
        mElementAction = intent.getStringExtra(KEY_ELEMENT_ACTION);
        String mac = intent.getStringExtra("mac");
        // Both parcelables are required. Without either one the screen finishes, and
        // mLinkTypeArray is never assigned.
        if (modelInfosBean == null || mDeviceInfo == null) {
            Log.d(TAG, "handleIntent: " + modelInfosBean + " " + mDeviceInfo);
            finish();
            return;
        }
        // A non-empty "mac" extra replaces the device address; an empty or missing one leaves it
        // as it was.
        if (!TextUtils.isEmpty(mac)) {
            mDeviceInfo.setAddress(mac);
        }
        Ilog.i(TAG, " mDeviceInfo " + mDeviceInfo.toString());
        // The order of this list defines what mLinkModeIndex points to and which keys the layout
        // map is searched with.
        mLinkTypeArray = modelInfosBean.getConnectMethodArray();
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; all requests are made directly from this activity.
        return null;
    }

    @Override
    public void initView() {
        mBindTitle = (TextView) findView(R.id.tv_wait_bind_title);
        mBindSubTitle = (TextView) findView(R.id.tv_wait_bind_subTitle);
        mBindDevIcon = (ImageView) findView(R.id.iv_wait_bind_dev_icon);
        mBindLink = (TextView) findView(R.id.iv_wait_bind_link_1);
        mBindCheckBok1 = (CheckBox) findView(R.id.cb_wait_bind_bottom_1);
        mBindButton1 = (Button) findView(R.id.btn_wait_bind_bottom_1);
        mBindButton2 = (Button) findView(R.id.btn_wait_bind_bottom_2);
        mTvLocalDevConnect = (TextView) findView(R.id.tv_local_dev_connect);
        mTvLocalDevConnect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        // drawTemplateUI decides visibility by view identity, not by position, so the order here
        // does not affect the result.
        mTemplateViewList.add(mBindTitle);
        mTemplateViewList.add(mBindSubTitle);
        mTemplateViewList.add(mBindDevIcon);
        mTemplateViewList.add(mBindLink);
        mTemplateViewList.add(mBindCheckBok1);
        mTemplateViewList.add(mBindButton1);
        mTemplateViewList.add(mBindButton2);
    }

    @Override
    public void initData() {
        // The retry handler and the direct call below share reqLayoutInfo, so a retry repeats the
        // whole request.
        mLoadService = mLoadSir.register(findView(R.id.bind_template_root), view -> reqLayoutInfo());
        reqLayoutInfo();
    }

    private void reqLayoutInfo() {
        // When the model lists no link types, no request is sent and the loading state is never
        // shown.
        if (ILCheckUtils.isEmpty(mLinkTypeArray)) {
            return;
        }
        mLoadService.showCallback(AnimatePageCallback.class);
        // The mode switch appears only on the first step. Later steps keep the mode index they
        // received through the intent.
        if (mLinkTypeArray.size() > 1 && mWorkTypeSort == 1) {
            tvBindModeChange = (TextView) findViewById(R.id.title_bar_text);
            tvBindModeChange.setVisibility(View.VISIBLE);
            tvBindModeChange.setTextColor(ContextCompat.getColor(BaseWaitBindTemplate.this.activity(), R.color.main_color));
            tvBindModeChange.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvBindModeChange.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            setChangeButtonText();
            tvBindModeChange.setOnClickListener((v) -> changeBindMode());
        }


        Log.d(TAG, "reqLayoutInfo mList: " + mLinkTypeArray);
        // A single request covers all link types of the model. The response map is keyed by the
        // same link-type strings that getLinkTypeCloud returns.
        IMIServerConfigApi.getInstance().queryBindLayout(modelInfosBean.getProductKey(), mLinkTypeArray, new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
            @Override
            public void onSuccess(Map<String, List<QueryLayoutPageResult>> data) {
                // The map is cached before drawing so that changeBindMode can redraw without
                // another request.
                runOnUiThread(() -> {
                    Log.d(TAG, "reqLayoutInfo onSuccess :" + data.toString());
                    // 先解析引导配置页
                    mBindPageLayoutMap = data;
                    drawTemplateUIData(data);
                    mLoadService.showSuccess();
                });


            }

            @Override
            public void onFailed(int code, String error) {
                Log.e(TAG, "reqLayoutInfo failed :" + error);
                // The error page's retry handler calls reqLayoutInfo again.
                mLoadService.showCallback(ErrorCallback.class);
            }
        });

    }

    private void setChangeButtonText() {
        ILLinkType linkType = getLinkType();
        // Only WN and WN_QR get the Wi-Fi label; every other type, AP and BLE_1 included, gets the
        // wired label.
        if (linkType == ILLinkType.WN || linkType == ILLinkType.WN_QR) {
            tvBindModeChange.setText(getResources().getString(R.string.imi_bind_by_WIFI));
        } else {
            tvBindModeChange.setText(getResources().getString(R.string.imi_bind_by_wired));
        }
    }

    /**
     * 获取连接方式
     */
    private ILLinkType getLinkType() {
        String linkTypeCloud = getLinkTypeCloud();
        ILLinkType LinkType;
        // Two cloud strings are mapped by hand. Any other string must equal an ILLinkType constant
        // name exactly, or valueOf throws IllegalArgumentException.
        if ("IMI_AP_PAIR_BIND".equals(linkTypeCloud)) {
            LinkType = ILLinkType.AP_PAIR_BIND;
        } else if ("IMI_BLE_PAIR_BIND".equals(linkTypeCloud)) {
            LinkType = ILLinkType.BLE_1;
        } else {
            LinkType = ILLinkType.valueOf(linkTypeCloud);
        }
        return LinkType;
    }

    /**
     * 根据 mode 与 页面 对应，drawTemplateUI
     *
     */
    private void drawTemplateUIData(Map<String, List<QueryLayoutPageResult>> pageLayoutMap) {
        // The map is null before the first successful response.
        if (pageLayoutMap == null) {
            return;
        }

        // A mode with no pages, or no entry in the map, leaves the current views untouched.
        String layoutMode = getLinkTypeCloud();

        List<QueryLayoutPageResult> queryLayoutPageResults = pageLayoutMap.get(layoutMode);
        if (ILCheckUtils.isEmpty(queryLayoutPageResults)) {
            return;
        }
        // This is computed before the range check, so it is updated even when the step is out of
        // range. For example, 2 pages at step 3 gives -1, so it is false.
        mExistNextPage = queryLayoutPageResults.size() - mWorkTypeSort >= 1;
        // A step beyond the number of configured pages draws nothing, and the previous content
        // stays on screen.
        if (queryLayoutPageResults.size() < mWorkTypeSort) {
            return;
        }
        //获取 mode 对应的第 mWorkTypeSort 次步骤
        QueryLayoutPageResult layoutPage = getLayoutPage(queryLayoutPageResults, mWorkTypeSort);
        drawTemplateUI(layoutPage);
    }

    /**
     * 从服务器的配置中,获取指定 mode 第N次step 配置
     * 例如一共配置了 3步,那么当前次数 1就显示对应 layout 的第一次出现 mode为当前 mode 的页面
     * for each appear order
     *
     * @param queryLayoutPageResults 服务器返回配置项
     * @param order                  第几次打开,从 1开始记录
     */
    private QueryLayoutPageResult getLayoutPage(List<QueryLayoutPageResult> queryLayoutPageResults, int order) {

        // When several pages share the same order, the first one in the server's list is used.
        for (QueryLayoutPageResult layoutPageResult : queryLayoutPageResults) {
            if (layoutPageResult.getWorkTypeSort() == order) {
                return layoutPageResult;

            }
        }
        return null;
    }

    /**
     * 我们页面的数量是动态的
     * 1。一个页面中的局部元素是默认隐藏的
     * 2。需要按顺序读取 需要显示的元素,并进行展示
     * 3。如果是无参数的，那么就默认隐藏
     * 4。button 按钮根据逻辑进行隐藏
     * 5。link 进行点击事件跳转页面
     * 6。checkbox 控制后面button的点击方式
     */
    private void drawTemplateUI(QueryLayoutPageResult layoutPageResult) {
        if (layoutPageResult == null) {
            return;
        }
        List<QueryLayoutPageResult.PageLayoutBean> pageLayoutBeans = layoutPageResult.getPageLayout();
        //设为全部隐藏,默认几个元素必须隐藏,
        //checkbox 为了布局,但是默认隐藏

        int templateViewCount = mTemplateViewList.size();
        int elementCount = pageLayoutBeans.size();
        for (int i = 0; i < templateViewCount; i++) {
            View view = mTemplateViewList.get(i);
            if (view == mBindButton2 || view == mBindCheckBok1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // Elements are applied in server order, so a "check" element that comes after a button
        // does not change that button's enabled state here; only its later toggling updates
        // button1 and button2.
        for (int i = 0; i < elementCount; i++) {
            QueryLayoutPageResult.PageLayoutBean bean = pageLayoutBeans.get(i);

            String bean_elementType = bean.getElementType();
            String bean_content = bean.getContent();
            String bean_action = bean.getAction();
            // Empty content hides the matching view, but its text and click listener are still set
            // from this element.
            boolean blankStr = TextUtils.isEmpty(bean_content);

            // Element types not listed here are skipped, and their views stay hidden from the
            // reset above.
            switch (bean_elementType) {
                case "text":
                    if (blankStr) {
                        mBindTitle.setVisibility(View.INVISIBLE);
                    } else {
                        mBindTitle.setVisibility(View.VISIBLE);
                    }
                    mBindTitle.setText(bean_content);

                    break;
                case "des":
                    // When the incoming action contains "next_031", the last underscore-separated
                    // part of the action replaces every run of digits in the text. For example,
                    // action "next_031" with the text "step 2 of 4" gives "step 031 of 031".
                    if (!TextUtils.isEmpty(mElementAction) && mElementAction.contains("next_031") && !blankStr) {
                        String[] split = mElementAction.split("_");
                        String num = split[split.length - 1];
                        bean_content = bean_content.replaceAll("\\d+", num);
                    }
                    if (blankStr) {
                        mBindSubTitle.setVisibility(View.INVISIBLE);
                    } else {
                        mBindSubTitle.setVisibility(View.VISIBLE);
                    }
                    mBindSubTitle.setText(bean_content);
                    break;
                case "img":
                    if (blankStr) {
                        mBindDevIcon.setVisibility(View.INVISIBLE);
                    } else {
                        mBindDevIcon.setVisibility(View.VISIBLE);
                    }
                    // The image is requested even when the content is empty; only the visibility
                    // depends on it.
                    ImageUtils.getInstance().display(mBindDevIcon, bean_content);
                    break;
                case "link":
                    if (blankStr) {
                        mBindLink.setVisibility(View.INVISIBLE);
                    } else {
                        mBindLink.setVisibility(View.VISIBLE);
                    }
                    mBindLink.setText(bean_content);
                    mBindLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                    mBindLink.getPaint().setAntiAlias(true);//抗锯齿
                    //跳转逻辑
                    mBindLink.setOnClickListener((v) -> {
                        // A link with no action does nothing when tapped.
                        if (TextUtils.isEmpty(bean_action)) {
                            return;
                        }
                        if (bean_action.startsWith("tip")) {
                            // For a "tip" action, the part after the first underscore is the FAQ
                            // layout type; "tip_x" gives "x". With no underscore, indexOf returns
                            // -1 and the whole string is kept.
                            String layoutType = bean_action.substring(bean_action.indexOf("_") + 1);
                            reqFAQLayoutInfo(layoutType);
                            return;
                        }
                        // Every other action opens the common FAQ page, passing along the action
                        // and the model's id and name.
                        startActivity(IMICommFaqActivity.Companion.createIntent(activity(), bean_action, modelInfosBean.getModel(), modelInfosBean.getName()));
                    });
                    break;
                case "button":
                // "button" and "button1" both drive mBindButton1.
                case "button1":
                    if (blankStr) {
                        mBindButton1.setVisibility(View.INVISIBLE);
                    } else {
                        mBindButton1.setVisibility(View.VISIBLE);
                        // The button's enabled state follows the checkbox's current checked state.
                        // When the checkbox is not visible, the button is enabled no matter what.
                        mBindButton1.setEnabled(mBindCheckBok1.isChecked());
                        if (mBindCheckBok1.getVisibility() != View.VISIBLE) {
                            mBindButton1.setEnabled(true);
                        }
                    }
                    mBindButton1.setText(bean_content);
                    //跳转逻辑
                    mBindButton1.setOnClickListener((v) -> {
                        //页面跳转
                        toNextPage(bean_action);
                    });
                    break;
                case "button2":
                    if (blankStr) {
                        // A blank button2 is set to GONE, whereas a blank button1 is only
                        // INVISIBLE.
                        mBindButton2.setVisibility(View.GONE);
                    } else {
                        mBindButton2.setVisibility(View.VISIBLE);
                        mBindButton2.setEnabled(mBindCheckBok1.isChecked());
                        if (mBindCheckBok1.getVisibility() != View.VISIBLE) {
                            mBindButton2.setEnabled(true);
                        }
                    }
                    mBindButton2.setText(bean_content);
                    //跳转逻辑
                    mBindButton2.setOnClickListener((v) -> {
                        //页面跳转
                        toNextPage(bean_action);
                    });
                    break;

                case "check":
                    //勾选状态控制按钮是否可点击
                    if (blankStr) {
                        mBindCheckBok1.setVisibility(View.GONE);
                    } else {
                        mBindCheckBok1.setVisibility(View.VISIBLE);
                    }
                    // The checked state is not reset between draws, so a state set under one mode
                    // carries over after changeBindMode redraws.
                    mBindCheckBok1.setText(bean_content);
                    // The checkbox listener toggles both button1 and button2.
                    mBindCheckBok1.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        mBindButton1.setEnabled(isChecked);
                        mBindButton2.setEnabled(isChecked);
                    });
                    break;
            }
        }


        // Runs after each draw, showing the local-connect link only for devices flagged for local
        // connection.
        mTvLocalDevConnect.setVisibility(mDeviceInfo.getIsLocalConnect() ? View.VISIBLE : View.GONE);
    }

    /**
     * 跳转下一级的逻辑判断
     *
     */
    private void toNextPage(String action) {
        // Actions are compared in the order below. An action that matches none of them, including
        // "next" when mExistNextPage is false, does nothing.
        Log.d(TAG, "toNextPage: action " + action);
        if ("finish_SelectParentDevice".equals(action)) {
            // With no parent device id, the user is sent to choose a gateway; otherwise the host
            // API opens the bind result page.
            if (TextUtils.isEmpty(mDeviceInfo.getPrentDevID())) {
                //跳转选择父设备界面
                startActivity(GateWayChooseActivity.createIntent(activity(), mDeviceInfo));
            } else {
                //跳转绑定结果界面
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.BindResult, activity(), mDeviceInfo);
            }

            // This step is not finished. It is registered on the "activity_stack_bind" stack
            // instead.
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if ("finish_Bind".equals(action)) {
            //跳转绑定结果界面
            startActivity(BindResultActivity.createIntent(activity(), null, getLinkType(), mDeviceInfo));
            finish();
        } else if ("finish_ConfigWIFI".equals(action)) {
            //跳转配置 WIFI 页面
            if (ILLinkType.AP == getLinkType()) {
                startActivity(ApScanActivity.createIntent(this, mDeviceInfo));
            } else {
                startActivity(CommConfigWifiActivity.createIntent(activity(), mDeviceInfo, ILLinkType.BLE_1 == getLinkType()));
            }

            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if ("finish_QR".equals(action)) {
            //进入扫码页面
            mAddDeviceScanPlugin.toScanPage(activity());
        } else if ("finish_Ble".equals(action)) {
            //进入BLE 蓝牙列表
            if (ContextCompat.checkSelfPermission(activity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLongToast(activity(), "no Permission");
                return;
            }
            startActivity(BleDeviceListActivityV2.createIntent(activity(), mDeviceInfo));
            finish();
        } else if (mExistNextPage && "next".equals(action)) {
            //下一级页面
            startActivity(createIntent(activity(), modelInfosBean, mDeviceInfo, mWorkTypeSort + 1, mLinkModeIndex, action));
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if (mExistNextPage && !TextUtils.isEmpty(action) && action.contains("next_031")) {
            //下一级页面
            startActivity(createIntent(activity(), modelInfosBean, mDeviceInfo, mWorkTypeSort + 1, mLinkModeIndex, action));
            ActivityManager.getInstance().addStack("activity_stack_bind", this);
        } else if ("bind_mode_AP".equals(action)) {
            //跳转配置 WIFI 页面
            startActivity(CommConfigWifiActivity.createIntent(activity(), mDeviceInfo, false, ILLinkType.AP.info()));
            finish();
        } else if ("index_pag_3".equals(action)) {
            startActivity(createIntent(activity(), modelInfosBean, mDeviceInfo, 2, mLinkModeIndex, action));
            finish();
        }
    }


    /**
     * Entry point for the first step with the first link mode.
     */
    public static Intent createIntent(Context context, @NonNull ILModels.ModelInfosBean modelInfos, @NonNull DeviceInfo devInfo) {
        return createIntent(context, modelInfos, devInfo, 1, 0);

    }

    public static Intent createIntent(Context context, @NonNull ILModels.ModelInfosBean modelInfos, @NonNull DeviceInfo devInfo, int workTypeSort, int linkModeIndex) {
        // An empty action means the "des" digit substitution is skipped on the opened step.
        return createIntent(context, modelInfos, devInfo, workTypeSort, linkModeIndex, "");
    }

    /**
     * The extra keys written here are the ones handleIntent reads.
     */
    public static Intent createIntent(Context context, @NonNull ILModels.ModelInfosBean modelInfos, @NonNull DeviceInfo devInfo, int workTypeSort, int linkModeIndex, String action) {
        Intent intent = new Intent(context, BaseWaitBindTemplate.class);
        intent.putExtra("key_device_modelInfosBean", modelInfos);
        intent.putExtra(KEY_WORK_TYPE_SORT, workTypeSort);
        intent.putExtra(KEY_LINK_MODE_INDEX, linkModeIndex);
        intent.putExtra(KEY_ELEMENT_ACTION, action);
        intent.putExtra("key_device_deviceinfo", devInfo);
        return intent;
    }


    @Override
    public void onClick(View v) {
        // Only the title-bar return view is wired to this listener.
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    /**
     * This needs mLinkTypeArray to be set and mLinkModeIndex to be in range. It drives both the
     * layout lookup and getLinkType.
     */
    private String getLinkTypeCloud() {
        return mLinkTypeArray.get(mLinkModeIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on each resume, coming back from the settings with GPS still off shows
        // the dialog again.
        checkLocationSetting();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 1显示 FAQ 前进动画
     * 2preLoader 图片
     */
    private void reqFAQLayoutInfo(String layoutType) {
        // Every path below removes this dialog: a missing or empty page list, a failed request, or
        // intoFAQ.
        showXqProgressDialog();

        List<String> modeList = new ArrayList<>();
        // The FAQ layout type is converted to the cloud link-type key, which is used both in the
        // request and to read the response.
        String cloudLinkType = LinkTypeUtils.parseLinkType(layoutType); //解析跳转type
        modeList.add(cloudLinkType);
        IMIServerConfigApi.getInstance().queryBindLayout(modelInfosBean.getProductKey(), modeList, new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
            @Override
            public void onSuccess(Map<String, List<QueryLayoutPageResult>> data) {
                Log.d(TAG, "reqFAQLayoutInfo onSuccess :" + data.toString());
                List<QueryLayoutPageResult> queryLayoutPageResultList = data.get(cloudLinkType);
                if (queryLayoutPageResultList == null) {
                    cancelXqProgressDialog();
                    return;
                }
                // Same as an isEmpty check: an empty list closes the dialog and opens nothing.
                if (queryLayoutPageResultList.size() > 0 == false) {
                    cancelXqProgressDialog();
                    return;
                }
                // Only the first page of the FAQ layout is used.
                QueryLayoutPageResult queryLayoutPageResult = queryLayoutPageResultList.get(0);
                List<QueryLayoutPageResult.PageLayoutBean> pageLayout = queryLayoutPageResult.getPageLayout();
                int size = pageLayout.size();

                for (int i = 0; i < size; i++) {
                    QueryLayoutPageResult.PageLayoutBean pageLayoutBean = pageLayout.get(i);
                    String content = pageLayoutBean.getContent();
                    // The FAQ page opens only after its first image has been preloaded, whether
                    // the preload succeeds or fails. If the page has no image the FAQ opens at
                    // once.
                    if ("img".equals(pageLayoutBean.getElementType())) {
                        //预加载完成,进入页面
                        Glide.with(activity()).downloadOnly().load(content).listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                intoFAQ(queryLayoutPageResult, layoutType);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                intoFAQ(queryLayoutPageResult, layoutType);
                                return false;
                            }
                        }).preload();


                        // Returning here means only the first image is preloaded, and intoFAQ
                        // below is skipped because a Glide callback will call it instead.
                        return;
                    }
                }
                intoFAQ(queryLayoutPageResult, layoutType);
            }

            @Override
            public void onFailed(int code, String error) {
                Log.e(TAG, "reqFAQLayoutInfo failed :" + error);
                cancelXqProgressDialog();
                // A failure also puts the main page into its error state, and its retry handler
                // requests the main layout again.
                mLoadService.showCallback(ErrorCallback.class);
            }
        });
    }

    /**
     * Called either from a Glide callback or directly from onSuccess. It removes the dialog before
     * opening the bottom FAQ page with this page and layout type.
     */
    final void intoFAQ(QueryLayoutPageResult queryLayoutPageResult, String layoutType) {
        cancelXqProgressDialog();
        startActivity(BottomFaqActivity.createIntent(activity(), modelInfosBean, mDeviceInfo, layoutType, queryLayoutPageResult));
    }

    /**
     * Any previous dialog is cancelled first, so at most one exists at a time. It cannot be
     * cancelled by the user, so every flow must call cancelXqProgressDialog.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    /**
     * Posted to the UI thread, so callbacks on other threads can call it. When no dialog is shown,
     * it does nothing.
     */
    protected void cancelXqProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    /**
     * Binds over LOCAL_TCP and closes this step; it is reached after the RN bundle has finished
     * loading.
     */
    private void bindLocalDevice() {
        startActivity(BindResultActivity.createIntent(this, ILLinkType.LOCAL_TCP, mDeviceInfo));
        finish();
    }

}

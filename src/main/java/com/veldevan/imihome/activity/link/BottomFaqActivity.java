/*
 * Shows a sheet along the bottom of the screen. Its title, subtitle, image and button are filled
 * from a QueryLayoutPageResult page layout. handleIntent reads the extras and works out the link
 * type, initView sizes the window and collects the four template views, and drawTemplateUI writes
 * each layout element into its view. When the caller passes a layout, it is drawn on every
 * onResume and no request is sent. Otherwise initData asks the server for the product's pages and
 * draws the one at the page index. The button only closes the sheet, and finish plays the slide
 * animation on the way out.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.QueryLayoutPageResult;
import com.veldevan.independent.utils.LinkTypeUtils;
import com.fentaria.view.callback.AnimatePageCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BottomFaqActivity extends BaseImiActivity<BasePresenter> {
    public static final String KEY_LINK_MODE_INDEX = "key_link_mode_index";
    public static final String KEY_DEVICE_PAGE_INDEX = "key_page_index";
    public static final String KEY_PAGE_LAYOUT = "pageLayout";
    /**
     * Layout given directly by the caller. When it is not null, no server query is made and this
     * layout is drawn instead.
     */
    private QueryLayoutPageResult mPageLayout;
    /**
     * Text after the first underscore of the action, or empty when the action has none; e.g.
     * "faq_BLE" gives "BLE".
     */
    private String mLinkType = "";
    private DeviceInfo mDeviceInfo;
    private ILModels.ModelInfosBean modelInfosBean;

    private TextView mBindTitle;
    private TextView mBindSubTitle;
    private ImageView mBindDevIcon;
    private Button mBindButton1;

    private LoadService mLoadService;
    /**
     * The four template views in the order title, subtitle, icon, button, filled in initView.
     * drawTemplateUI hides all of them before drawing, so any element the page leaves out stays
     * invisible.
     */
    private final List<View> mTemplateViewList = new ArrayList<>();
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimatePageCallback.class)
            .build();
    /**
     * Which page of the server's list to draw; 0 when the extra is absent.
     */
    private int mPageIndex = 0;
    private int mLinkModeIndex = 0;
    private String action;
    /**
     * True when at least one page follows mPageIndex in the server's list; the arithmetic is
     * traced in onSuccess.
     */
    private boolean mExistNextPage;

    /**
     * Opens the sheet in query mode. currentIndex selects the page inside the server's page list.
     * The link type is the one the action string carries after its first underscore, whatever
     * linkModeCurrentIndex says.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean, DeviceInfo deviceInfo, String action, int currentIndex, int linkModeCurrentIndex) {
        Intent intent = new Intent(context, BottomFaqActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        intent.putExtra(KEY_DEVICE_PAGE_INDEX, currentIndex);
        intent.putExtra(KEY_LINK_MODE_INDEX, linkModeCurrentIndex);
        intent.putExtra("tip", action);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Opens the sheet in direct mode: the given layout is drawn in onResume and initData sends no
     * request, so no page index is stored.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean, DeviceInfo deviceInfo, String action, QueryLayoutPageResult pageLayout) {
        Intent intent = new Intent(context, BottomFaqActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        intent.putExtra(KEY_PAGE_LAYOUT, pageLayout);
        intent.putExtra("tip", action);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Carries no model or device extras, so handleIntent finishes the activity straight away.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BottomFaqActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bottom_dialog;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public boolean isTitleEnable() {
        return false;
    }

    /**
     * Needs the views bound in initView. Elements are matched by their type string, and an element
     * of a type not handled here is skipped. A second element of the same type overwrites the
     * first. Empty content hides the view, but its text or image is still set.
     */
    private void drawTemplateUI(QueryLayoutPageResult pageLayout) {
        List<QueryLayoutPageResult.PageLayoutBean> pageLayoutBeans = pageLayout.getPageLayout();
        int visibleCount = mTemplateViewList.size();
        int contentCount = pageLayoutBeans.size();

        // 全部隐藏
        for (int i = 0; i < visibleCount; i++) {
            View view = mTemplateViewList.get(i);
            view.setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < contentCount; i++) {
            QueryLayoutPageResult.PageLayoutBean layoutBean = pageLayoutBeans.get(i);
            String content = layoutBean.getContent();
            boolean isEmpty = TextUtils.isEmpty(content);
            switch (layoutBean.getElementType()) {
                case "text":
                    if (isEmpty) {
                        mBindTitle.setVisibility(View.INVISIBLE);
                    } else {
                        mBindTitle.setVisibility(View.VISIBLE);
                    }
                    mBindTitle.setText(content);
                    break;
                case "img":
                    if (isEmpty) {
                        mBindDevIcon.setVisibility(View.INVISIBLE);
                    } else {
                        mBindDevIcon.setVisibility(View.VISIBLE);
                    }
                    ImageUtils.getInstance().display(mBindDevIcon, content);
                    break;
                case "des":
                    if (isEmpty) {
                        mBindSubTitle.setVisibility(View.INVISIBLE);
                    } else {
                        // The server text holds the two characters backslash and n where a line
                        // break is meant, so each such pair becomes a real newline; e.g. "a\nb" as
                        // sent shows on two lines.
                        content = content.replace("\\n", "\n");
                        mBindSubTitle.setVisibility(View.VISIBLE);
                    }
                    mBindSubTitle.setText(content);
                    break;
                // Both type names drive the one button, whose only action is to close the sheet.
                case "button":
                case "button1":
                    if (isEmpty) {
                        mBindButton1.setVisibility(View.INVISIBLE);
                    } else {
                        mBindButton1.setVisibility(View.VISIBLE);
                    }

                    mBindButton1.setText(content);
                    mBindButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends only one link type, the one taken from the action, so its pages are read from index 0
     * of that list whatever link-mode index the caller passed.
     */
    private void reqLayoutInfo() {
        List linkTypes = new ArrayList<>();

        linkTypes.add(LinkTypeUtils.parseLinkType(mLinkType));
        // handleIntent finishes on a null model and initData skips this call while finishing, so
        // the model is present when the product key is read here.
        IMIServerConfigApi.getInstance().queryBindLayout(modelInfosBean.getProductKey(), linkTypes, new ImiCallback<Map<String, List<QueryLayoutPageResult>>>() {
            @Override
            public void onSuccess(Map<String, List<QueryLayoutPageResult>> msg) {
                // The response map is keyed by the parsed link type, and a missing key makes this
                // list null, which leaves the sheet blank as a failure does. The type is parsed a
                // second time here to match the key form used by the server.
                List<QueryLayoutPageResult> queryLayoutPageResults = msg.get(LinkTypeUtils.parseLinkType((String) linkTypes.get(0)));
                if (queryLayoutPageResults == null) {
                    return;
                }
                // 当前页的下一页不为空
                mExistNextPage = (queryLayoutPageResults.size() - mPageIndex > 1);
                // An index past the end draws nothing, so the views keep whatever the layout file
                // shows.
                if (queryLayoutPageResults.size() > mPageIndex) {
                    QueryLayoutPageResult result = queryLayoutPageResults.get(mPageIndex);
                    drawTemplateUI(result);
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit uses the slide-to-bottom animation in place of the
        // default transition.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    @Override
    protected void handleIntent(Intent intent) {
        modelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mPageIndex = intent.getIntExtra(KEY_DEVICE_PAGE_INDEX, 0);
        mLinkModeIndex = intent.getIntExtra(KEY_LINK_MODE_INDEX, 0);
        action = intent.getStringExtra("tip");
        mPageLayout = intent.getParcelableExtra(KEY_PAGE_LAYOUT);
        // Finishing here does not stop the rest of setup; initData then sends no query, which
        // would need the model.
        if (modelInfosBean == null || mDeviceInfo == null) {
            finish();
        }
        // Only the part after the first underscore is kept; e.g. "a_b_c" gives "b_c". With no
        // underscore, mLinkType stays empty.
        if (!TextUtils.isEmpty(action) && action.contains("_")) {
            int index = action.indexOf("_");
            mLinkType = action.substring(index + 1);
        }
    }

    @Override
    public void initData() {
        // A caller-supplied layout is drawn in onResume instead, and a finishing activity may lack
        // the model the query needs.
        if (mPageLayout != null || isFinishing()) {
            return;
        }
        reqLayoutInfo();
    }

    @Override
    public void initView() {
        Window window = getWindow();
        // Zero decor padding, full width, wrapped height and bottom gravity make the window sit
        // flush along the bottom edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.horizontalMargin = 0;
        window.setAttributes(attributes);
        window.setGravity(Gravity.BOTTOM);
        // Gives the entry the same slide animation that finish uses for the exit.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        // A touch outside the window finishes it through the overridden finish, with its
        // animation.
        setFinishOnTouchOutside(true);

        mBindTitle = (TextView) findView(R.id.tv_wait_bind_title);
        mBindSubTitle = (TextView) findView(R.id.tv_wait_bind_subTitle);
        mBindDevIcon = (ImageView) findView(R.id.iv_wait_bind_dev_icon);
        mBindButton1 = (Button) findView(R.id.btn_wait_bind_bottom_1);

        // drawTemplateUI hides exactly the views in this list, so a new template view must be
        // added here too or it will keep its old content across redraws.
        mTemplateViewList.add(mBindTitle);
        mTemplateViewList.add(mBindSubTitle);
        mTemplateViewList.add(mBindDevIcon);
        mTemplateViewList.add(mBindButton1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the passed layout each time the sheet comes back to the front; a server-loaded
        // page is drawn only in onSuccess.
        if (mPageLayout != null) {
            drawTemplateUI(mPageLayout);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}

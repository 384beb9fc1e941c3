/*
 * Lets the user pick a country or region from a list the SDK loads on every resume, and returns
 * the chosen domain abbreviation to the caller. onResume calls getAPPCountryList. Its success
 * callback rebuilds mCountryList in place, sorts it and posts message 1001, and handleMessage then
 * runs onRefreshListView. That method builds the adapter and section decoration around
 * mCountryList the first time and later only refreshes them. mCountry starts as the cached code
 * from the intent and is replaced whenever updateCurrentSelect gets a non-empty value. A header
 * item shows the current choice, a side bar jumps to rows by pointer, and typing filters and
 * re-sorts the adapter's rows.
 */
package com.veldevan.imihome.activity.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.server.adapter.CountrySearchAdapter;
import com.veldevan.imihome.adapter.BaseRecyclerAdapter;
import com.veldevan.imihome.widget.view.PointerSideBar;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountrySearchActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Rows shared by reference with the adapter and the section decoration. It must be changed in
     * place (clear, addAll), never reassigned, or those views keep showing the old list.
     */
    private ArrayList<CountryModelBean> mCountryList;

    private CountrySearchAdapter mSearchAdapter;

    private RecyclerView mSearchView;

    private PointerSideBar sideBar;

    private SectionItemDecoration mSectionItemDecoration;

    private TextView mTiTileText;

    private View mReturn;

    private EditText mEditView;

    private TextView mTvTextView;

    private SettingsItemViewV2 mTopSelectItem;

    /**
     * Domain abbreviation of the selected country. The save button returns it under
     * "key_country_result".
     */
    private String mCountry;

    private Button mSaveCountryBtn;

    /**
     * Raw list from the last successful load. Item clicks use it to find the area name for the
     * header.
     */
    private List<ILIotCountry> mAppCountryList;

    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";

    public static Intent createIntent(Context context, String countryCodeCache){
        Intent intent = new Intent(context, CountrySearchActivity.class);

        intent.putExtra(KEY_COUNTRY_CODE_CACHE,countryCodeCache);

        return intent;
    }

    @Override
    protected void initActivityNeed() {
        // DO Nothing
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The list is created only once, so a repeated handleIntent keeps the same instance the
        // views may already hold.
        if (mCountryList == null) {
            mCountryList = new ArrayList<>();
        }
        mCountry = intent.getStringExtra(KEY_COUNTRY_CODE_CACHE);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only 1001, posted after a successful load, refreshes the list. The failure path posts
        // -1001, which this method does not act on.
        if (msg.what == 1001) {
            onRefreshListView();
        }
    }

    private void getAPPCountryList() {
        ImiSDKManager.getInstance().getAPPCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onFail(String phoneOrEmail, int code, String errorMsg) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<ILIotCountry> list) {
                mAppCountryList =  list;

                mCountryList.clear();
                Locale appLanguage = LocaleUtils.getAppLocal(activity());
                // Only the language part is compared, so zh_CN and zh_TW both count as Chinese and
                // use pinyin pointers.
                boolean isZh = Locale.CHINESE.getLanguage().equals(appLanguage.getLanguage());
                for (ILIotCountry appCountry : list) {
                    // The row with code "86" is left out when the SDK reports all-region mode.
                    if (TextUtils.equals(appCountry.getCode(), "86")) {
                        boolean allRegion = ImiSDKManager.getInstance().isAllRegion();
                        if (allRegion) {
                            continue;
                        }
                    }

                    CountryModelBean modelBean = new CountryModelBean();
                    modelBean.setAppCountry(appCountry);
                    // The pointer is the sort and side-bar key. A missing value becomes "#", but
                    // an empty string stays empty.
                    String pointer = (isZh ? appCountry.pinyin : appCountry.en_name);
                    if (pointer == null) {
                        pointer = "#";
                    }
                    modelBean.setPointer(pointer);

                    // The current flag is set only when a cached code exists. Otherwise rows keep
                    // their default flag.
                    if (!TextUtils.isEmpty(mCountry)) {
                        modelBean.setCurrent(TextUtils.equals(appCountry.domainAbbreviation, mCountry));
                    }

                    mCountryList.add(modelBean);
                }

                // Runs before sorting because it needs only the raw list. It also shows or hides
                // the header for the cached code.
                updateCurrentSelect(mCountry, list);
                // fillData returns a new list, so its sorted rows are copied back into
                // mCountryList, which the adapter created earlier still holds.
                ArrayList<CountryModelBean> sorted = fillData(mCountryList);
                mCountryList.clear();
                mCountryList.addAll(sorted);

                // The adapter is touched through the handler message rather than directly inside
                // the SDK callback.
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }


    /**
     * Sets search keys on each row and returns a new list of the same row objects sorted by
     * pointer. The sourceKey is area name plus code, or in Chinese with pinyin area name plus
     * pinyin plus code. For example, area "A", pinyin "a" and code "1" give "Aa1". The fuzzyKey is
     * pinyin or the English name, with "#" when that value is empty.
     */
    private ArrayList<CountryModelBean> fillData(List<CountryModelBean> data) {
        ArrayList<CountryModelBean> list = new ArrayList();

        Locale appLanguage = LocaleUtils.getAppLocal(activity());
        boolean isZh = Locale.CHINESE.getLanguage().equals(appLanguage.getLanguage());

        for (CountryModelBean sectionModel : data) {
            StringBuilder nameAndCodeBuilder = new StringBuilder();
            nameAndCodeBuilder.append(sectionModel.getAppCountry().getAreaName());

            String code = sectionModel.getAppCountry().getCode();
            String sourceKey = nameAndCodeBuilder.toString() + code;

            String fuzzyKey;
            if (isZh) {
                if (!TextUtils.isEmpty(sectionModel.getAppCountry().getPinyin())) {
                    fuzzyKey = sectionModel.getAppCountry().getPinyin();
                    sourceKey = sectionModel.getAppCountry().getAreaName() + sectionModel.getAppCountry().getPinyin() + code;
                } else {
                    fuzzyKey = "#";
                }
            } else {
                if (!TextUtils.isEmpty(sectionModel.getAppCountry().en_name)) {
                    fuzzyKey = sectionModel.getAppCountry().en_name;
                } else {
                    fuzzyKey = "#";
                }
            }

            sectionModel.setFuzzyKey(fuzzyKey);
            sectionModel.setSourceKey(sourceKey);
            list.add(sectionModel);
        }

        // String.compareTo is case-sensitive and ordinal, so "" sorts before "#" (0x23), and "#"
        // sorts before any letter.
        Collections.sort(list, new Comparator<CountryModelBean>() {
            @Override
            public int compare(CountryModelBean lhs, CountryModelBean rhs) {
                // Needs a non-null pointer on every row; a country without pinyin or an English
                // name gets "#" as its pointer.
                return lhs.getPointer().compareTo(rhs.getPointer());
            }
        });

        TextUtils.isEmpty(mCountry);

        return list;
    }

    @Override
    public void initView() {
        mSearchView = (RecyclerView) findView(R.id.device_search_list);
        mTiTileText = (TextView) findView(R.id.title_bar_title);
        mTiTileText.setText(R.string.server_code_title);

        mReturn = findView(R.id.title_bar_return);
        mEditView = (EditText) findView(R.id.edit);

        mTvTextView = (TextView) findView(R.id.tv_sub_title_tips);
        mTvTextView.setText(R.string.imi_login_hint_effect_select_area);

        mTopSelectItem = (SettingsItemViewV2) findView(R.id.top_select_item);
        mTopSelectItem.setSelect(true);
        mTopSelectItem.setTitleColor(getResources().getColor(R.color.new_main_color));

        mSaveCountryBtn = (Button) findView(R.id.next);
        mSaveCountryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter or no rows yet, the page just closes without setting a result.
                if (mSearchAdapter == null || mSearchAdapter.getDataList() == null || mSearchAdapter.getDataList().size() == 0) {
                    finish();
                    return;
                }

                Intent intent = new Intent();
                // A cached or clicked code is returned with RESULT_OK. With no code, all-region
                // mode blocks saving with a toast. Otherwise RESULT_OK is returned without the
                // extra.
                if (!TextUtils.isEmpty(mCountry)) {
                    intent.putExtra("key_country_result", mCountry);
                } else if (ImiSDKManager.getInstance().isAllRegion()) {
                    ToastUtil.showLongToast(activity(), R.string.inter_choose_title);
                    return;
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        sideBar = (PointerSideBar) findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(new PointerSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String key) {
                // The search starts at index 1, so row 0 is never a jump target, and a list of one
                // row or fewer does nothing. It scrolls to the first later row whose pointer
                // equals the key exactly, placing that row at the top.
                if (mCountryList.size() <= 1) {
                    return;
                }
                for (int i = 1; i < mCountryList.size(); i++) {
                    if (mCountryList.get(i).getPointer().equals(key)) {
                        if (mSearchView.getLayoutManager() != null) {
                            ((LinearLayoutManager) mSearchView.getLayoutManager()).scrollToPositionWithOffset(i,0);
                        }
                        return;
                    }
                }
            }
        });
    }

    private void onRefreshListView() {

        // The first call wires the adapter and decoration to mCountryList. The decoration is
        // inserted at index 0 so it draws before any later decorations. Later calls only pass the
        // same list again and notify the adapter.
        if (mSearchAdapter == null) {
            mSearchAdapter = new CountrySearchAdapter(mCountryList, false);
            mSectionItemDecoration = new SectionItemDecoration(activity(), mCountryList);

            mSearchView.setLayoutManager(new LinearLayoutManager(activity()));
            mSearchView.addItemDecoration(mSectionItemDecoration, 0);
            mSearchView.setAdapter(mSearchAdapter);

            mSearchAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // Takes the row the adapter reports from getToggle and makes its domain
                    // abbreviation the current selection, which updates both mCountry and the
                    // header.
                    CountryModelBean countryModelBean = mSearchAdapter.getToggle();
                    ILIotCountry appCountry = countryModelBean.getAppCountry();
                    String current = appCountry.getDomainAbbreviation();
                    updateCurrentSelect(current, mAppCountryList);

                    hideSoftKeyboard(activity());
                }
            });
            return;
        }
        mSectionItemDecoration.setData(mCountryList);
        mSearchAdapter.notifyDataSetChanged();
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Needs a focused view for its window token. With nothing focused, the keyboard is left as
        // is.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 更新当前选中的国家
     * @param current 当前国家
     * @param list 国家列表
     */
    private void updateCurrentSelect(String current, List<ILIotCountry> list) {

        // An empty code or a null list hides the header and leaves mCountry unchanged.
        if (TextUtils.isEmpty(current) || list == null) {
            mTopSelectItem.setVisibility(View.GONE);
            return;
        }

        mTopSelectItem.setVisibility(View.VISIBLE);
        Resources resources = BaseApp.getContext().getResources();
        String currentText = resources.getString(R.string.account_country_text_current);
        // mCountry is set even when no country matches. In that case the header keeps its previous
        // title.
        mCountry = current;
        for (ILIotCountry countryBean : list) {
            String domainAbbreviation = countryBean.getDomainAbbreviation();
            if (TextUtils.equals(domainAbbreviation, current)) {
                String areaName = countryBean.getAreaName();
                // The title is the first matching area name followed by the localized
                // current-country suffix.
                String itemText = areaName.concat(currentText);
                mTopSelectItem.setTitle(itemText);

                break;
            }
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Input typed before the first load finishes is not filtered, because the adapter
                // does not exist yet.
                if (mSearchAdapter != null) {
                    mSearchAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // The filtered rows are re-sorted by pointer so the section headers
                            // stay grouped. An empty query sets ignoreTop on the decoration.
                            Collections.sort(mSearchAdapter.getDataList(), new Comparator<CountryModelBean>() {
                                @Override
                                public int compare(CountryModelBean lhs, CountryModelBean rhs) {
                                    return lhs.getPointer().compareTo(rhs.getPointer());
                                }
                            });
                            mSectionItemDecoration.setIgnoreTop(TextUtils.isEmpty(charSequence));
                            mSectionItemDecoration.setData(mSearchAdapter.getDataList());
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        // DO NOTHING
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_search;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        //空实现
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list and the header are rebuilt from fresh SDK data each
        // time the page returns to the front.
        getAPPCountryList();
    }
}

/*
 * A screen that lists countries and areas with their dialing codes, filters them as the user
 * types, lets a side bar jump to an index letter, and returns the chosen area abbreviation to the
 * caller. On each resume it asks ImiSDKManager for the app's country list. The success callback
 * wraps each entry in a CountryModelBean, marks the previously chosen one, sorts the rows by
 * pointer and posts message 1001; that message builds the adapter and SectionItemDecoration on
 * first use and only refreshes them after that. The adapter, the decoration and the side bar all
 * read mCountryList, so the list is refilled in place and never replaced. Tapping a row updates
 * mCountry and the top item, and the next button returns mCountry as "key_country_result".
 */
package com.veldevan.imihome.activity.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.server.adapter.CountrySearchAdapter;
import com.veldevan.imihome.widget.view.PointerSideBar;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountrySearchCodeActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * Extra key for the previously chosen area abbreviation; handleIntent reads it back into
     * mCountry.
     */
    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";

    private View mReturn;
    private EditText mEditView;
    private RecyclerView mSearchView;
    private TextView mTvTextView;
    private Button mNextBtn;
    private boolean isNeedChange;
    private TextView mTiTileText;
    private CountrySearchAdapter mSearchAdapter;

    /**
     * Rows shown in the list. It is created once and then cleared and refilled in place, because
     * the adapter and the decoration are handed this same object.
     */
    private ArrayList<CountryModelBean> mCountryList;

    private PointerSideBar sideBar;

    private SectionItemDecoration mSectionItemDecoration; // 下标

    private SettingsItemViewV2 mTopSelectItem;
    /**
     * Abbreviation of the selected area. It is seeded from the intent, replaced on a row click,
     * and sent back by the next button.
     */
    private String mCountry;
    /**
     * Raw list from the last successful fetch, used to find the title for the top item.
     */
    private List<ILIotCountry> mAppCountryList;

    /**
     * cacheCountry may be null or empty; then no row is marked current and the fetch callback
     * hides the top item.
     */
    public static Intent createIntent(Context context, String cacheCountry) {
        Intent intent = new Intent(context, CountrySearchCodeActivity.class);
        intent.putExtra(KEY_COUNTRY_CODE_CACHE, cacheCountry);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_search;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The list is allocated only when it is null, so a later intent keeps the list object the
        // adapter already holds.
        if (mCountryList == null) {
            mCountryList = new ArrayList<>();
        }
        mCountry = intent.getStringExtra(KEY_COUNTRY_CODE_CACHE);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only 1001, posted by the fetch success path, triggers work here; the -1001 posted on
        // failure does nothing in this method.
        if (msg.what == 1001) {
            onRefreshListView();
        }
    }

    @Override
    public void initView() {
        mSearchView = findView(R.id.device_search_list);
        mTiTileText= findView(R.id.title_bar_title);
        mTiTileText.setText(R.string.imi_area_code);
        mReturn = findView(R.id.title_bar_return);
        mEditView = findView(R.id.edit);
        mTvTextView = findView(R.id.tv_sub_title_tips);
        mTvTextView.setText(R.string.imi_login_hint_effect_select_area_2);

        mNextBtn = findView(R.id.next);
        // RESULT_OK is set only when the adapter exists and its current, possibly filtered, data
        // has at least one row. Otherwise the screen just finishes. mCountry is attached only if
        // it is non-empty.
        mNextBtn.setOnClickListener(v -> {
            if (mSearchAdapter != null && mSearchAdapter.getDataList() != null) {
                List<CountryModelBean> list = mSearchAdapter.getDataList();
                if (list == null || list.size() == 0) {
                    finish();
                    return;
                }
                Log.d(TAG, "onClick: mCountry " + mCountry);
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(mCountry)) {
                    intent.putExtra("key_country_result", mCountry);
                }
                setResult(RESULT_OK, intent);
            }
            finish();
        });

        mTopSelectItem = findView(R.id.top_select_item);
        mTopSelectItem.setSelect(true);
        mTopSelectItem.setTitleColor(getResources().getColor(R.color.new_main_color));

        sideBar = findViewById(R.id.side_bar);
        sideBar.setOnSelectIndexItemListener(selectItem -> {
            // Searches the full mCountryList, not the filtered adapter data, starting at index 1,
            // so row 0 is never a scroll target. The first row whose pointer equals the tapped
            // index is pinned to the top with offset 0.
            if (mCountryList.size() <= 1) {
                return;
            }
            //点击与列表进行联动
            for (int i = 1; i < mCountryList.size(); i++) {
                if (mCountryList.get(i).getPointer().equals(selectItem)) {
                    if (mSearchView.getLayoutManager() != null) {
                        ((LinearLayoutManager) mSearchView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    }
                    return;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume rebuilds the rows and re-marks the selection from the current
        // mCountry.
        getAPPCountryList();
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mSearchAdapter != null) {
                    // The filter reports back through a callback. The result is re-sorted by
                    // pointer so that equal pointers sit next to each other, which the decoration
                    // needs in order to draw a single header per group.
                    mSearchAdapter.getFilter().filter(s.toString(), resultCount -> {
                        Collections.sort(mSearchAdapter.getDataList(), (first, second) -> first.getPointer().compareTo(second.getPointer()));
                        // The header is suppressed for a top row at index 0 only when the query is
                        // empty.
                        mSectionItemDecoration.setIgnoreTop(TextUtils.isEmpty(s));
                        mSectionItemDecoration.setData(mSearchAdapter.getDataList());
                        mSearchAdapter.notifyDataSetChanged();
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * For each bean it sets search keys. In a Chinese locale the fuzzy key is the pinyin and the
     * source key is areaName + pinyin + code; in other locales the fuzzy key is en_name and the
     * source key is areaName + code. An empty value gives "#". For example, areaName "France",
     * code "33" and en_name "France" give the fuzzy key "France" and the source key "France33".
     * The sort uses getPointer, set earlier by the caller, not the fuzzy key. With
     * String.compareTo, "#" (0x23) sorts before any letter.
     */
    private ArrayList<CountryModelBean> fillData(List<CountryModelBean> list) {
        ArrayList<CountryModelBean> countries = new ArrayList<>();
        String name;//最终拼接的名字
        String pointer;
        Locale currentLocal =  LocaleUtils.getAppLocal(activity());
        // Only the language is compared, so every Chinese region variant counts as Chinese.
        boolean isCnLocal = Locale.CHINESE.getLanguage().equals(currentLocal.getLanguage());
        for (CountryModelBean bean : list) {
            String areaName = bean.getAppCountry().getAreaName();
            String code = bean.getAppCountry().getCode();
            name = areaName + code;
            if (isCnLocal) {
                if (!TextUtils.isEmpty(bean.getAppCountry().getPinyin())) {
                    pointer = bean.getAppCountry().getPinyin();
                    name = areaName + bean.getAppCountry().getPinyin() + code;
                } else {
                    pointer = "#";
                }
            } else {
                if (!TextUtils.isEmpty(bean.getAppCountry().en_name)) {
                    pointer = bean.getAppCountry().en_name;
                } else {
                    pointer = "#";
                }
            }
            bean.setFuzzyKey(pointer);
            bean.setSourceKey(name);
            countries.add(bean);
        }
        //排序
        Collections.sort(countries, (bean, t1) -> bean.getPointer().compareTo(t1.getPointer()));
        if (!TextUtils.isEmpty(mCountry)) {
        }
        return countries;
    }


    /**
     * The first call sets the layout manager, inserts the decoration at index 0, sets the adapter
     * and adds the click listener. Later calls point the decoration back at mCountryList,
     * replacing any filtered list a search gave it, and then notify the adapter.
     */
    private void onRefreshListView() {
        if (mSearchAdapter == null) {
            mSearchAdapter = new CountrySearchAdapter(mCountryList, true);
            mSectionItemDecoration = new SectionItemDecoration(activity(), mCountryList);
            mSearchView.setLayoutManager(new LinearLayoutManager(activity()));
            mSearchView.addItemDecoration(mSectionItemDecoration, 0);
            mSearchView.setAdapter(mSearchAdapter);
            mSearchAdapter.setOnItemClickListener((view, holder, position) -> {
                // The selection comes from the adapter's getToggle, not from the clicked position;
                // the keyboard is hidden afterwards.
                CountryModelBean toggle = mSearchAdapter.getToggle();
                if (toggle != null && toggle.getAppCountry() != null) {
                    updateCurrentSelect(toggle.getAppCountry().getDomainAbbreviation(), mAppCountryList);
                    hideSoftKeyboard(activity());
                }
            });
        } else {
            mSectionItemDecoration.setData(mCountryList);
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理历史数据选择的
     *
     * @param countryList 抽象的AppCountry
     */
    private void updateCurrentSelect(String country, List<ILIotCountry> countryList) {
        // Hides the top item when there is no abbreviation or no list. Otherwise it stores the
        // abbreviation and titles the item from the first matching entry, for example area
        // "France" with code "33" gives "France(+33)". If nothing matches, the item stays visible
        // with its previous title.
        if (TextUtils.isEmpty(country) || countryList == null) {
            mTopSelectItem.setVisibility(View.GONE);
            return;
        }
        mCountry = country;
        mTopSelectItem.setVisibility(View.VISIBLE);
        for (ILIotCountry aCountry : countryList) {
            if (TextUtils.equals(aCountry.getDomainAbbreviation(), country)) {
                mTopSelectItem.setTitle(aCountry.getAreaName().concat("(+" + aCountry.getCode() + ")"));
                break;
            }
        }
    }

    /**
     * 获取手机APP支持的国家列表
     */
    private void getAPPCountryList() {
        // Both outcomes report back through mHandler messages; the list is rebuilt only on
        // success.
        ImiSDKManager.getInstance().getAPPCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onFail(String msg, int code, String domainAbbreviation) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<ILIotCountry> cLIotCountries) {
                mAppCountryList = cLIotCountries;
                mCountryList.clear();
                CountryModelBean cmBean = null;
                Locale currentLocal = LocaleUtils.getAppLocal(activity());
                boolean isCnLocal = Locale.CHINESE.getLanguage().equals(currentLocal.getLanguage());
                for (ILIotCountry country : cLIotCountries) {
                    cmBean = new CountryModelBean();
                    cmBean.setAppCountry(country);
                    // Only null becomes "#"; an empty string stays as the pointer, unlike the
                    // empty check fillData uses for its fuzzy key.
                    String pointer = isCnLocal ? country.pinyin :  country.en_name;
                    cmBean.setPointer(pointer == null ? "#" : pointer);
                    // 初始化已经选择的国家
                    if (!TextUtils.isEmpty(mCountry)) {
                        // When mCountry is empty, the bean keeps its default current flag.
                        cmBean.setCurrent(TextUtils.equals(country.domainAbbreviation, mCountry));
                    }
                    mCountryList.add(cmBean);
                }
                // Updates or hides the top item before the list is refreshed.
                updateCurrentSelect(mCountry, cLIotCountries);
                // fillData returns a new sorted list; its rows are copied back into mCountryList so
                // the adapter and decoration keep the same list object across refreshes. Message
                // 1001 then builds or refreshes the list on the handler.
                ArrayList<CountryModelBean> sorted = fillData(mCountryList);
                mCountryList.clear();
                mCountryList.addAll(sorted);
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity context) {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

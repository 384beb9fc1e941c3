/*
 * Shows six server-region rows, marks the row matching the current country as recommended, and
 * after confirmation records the chosen ServerLocale and closes. initView sets the title, keeps
 * the back button and builds the rows through initSelectCheckBox. setListener relies on the
 * mReturn that initView stores. The row array built there is shared state: setSelectType picks a
 * row by the ServerLocale value, so the rows must be built before any selection.
 */
package com.veldevan.imihome.activity.server;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.pub.ServiceUIUtils;
import com.veldevan.independent.http.server.ServerLocale;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ServeCodeChooseActivity extends BaseImiActivity implements View.OnClickListener {


    /**
     * Back button from the title bar; it is null until initView runs, so setListener must not run
     * before that.
     */
    private View mReturn;

    /**
     * List view over mItemCheckBox, used by onClick to tell whether a clicked view is one of the
     * region rows.
     */
    private List<SettingsItemView> settingsItemViews;

    /**
     * Rows in the fixed order cn, sg, us, de, ru, in; a row's position is the index setSelectType
     * expects from ServerLocale.value().
     */
    private SettingsItemView[] mItemCheckBox;

    public static final String INTENT_KEY_SERVER_CODE = "intent_key_server_code";

    /**
     * The server locale last picked; setSelectType is the only place that writes it.
     */
    private ServerLocale mServerLocale;


    /**
     * Asks the user to confirm a server switch, where type is passed to ServerLocale.valueOf. The
     * message depends on whether getDevList is non-empty. OK dismisses, marks the row and finishes
     * the activity; Cancel only dismisses.
     */
    private void changeServiceCodeDialog(int type) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.server_change_server_title));
        String msg;
        if (IndependentHelper.getCommDeviceManager().getDevList().size() > 0) {
            msg = getResources().getString(R.string.server_change_server_message_login_has_devices);
        } else {
            msg = getResources().getString(R.string.server_change_server_message_login_no_devices);
        }
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            setSelectType(ServerLocale.valueOf(type));
            finish();
        });
        builder.show();
    }

    public static Intent createIntent(Context context){
        return new Intent(context,ServeCodeChooseActivity.class);
    }


    /**
     * Finds the six rows and appends the recommend text to the title of the row whose code matches
     * ServerUtils.getCountry(), ignoring case. Then it stores the rows in a fixed order and gives
     * each one the click listener and the blue select icon.
     */
    private void initSelectCheckBox() {
        SettingsItemView china = (SettingsItemView) findView(R.id.item_domain_cn);
        SettingsItemView sing = (SettingsItemView) findViewById(R.id.item_domain_sg);
        SettingsItemView america = (SettingsItemView) findViewById(R.id.item_domain__us);
        SettingsItemView germany = (SettingsItemView) findViewById(R.id.item_domain_de);
        SettingsItemView russia = (SettingsItemView) findViewById(R.id.item_domain_ru);
        SettingsItemView india = (SettingsItemView) findViewById(R.id.item_domain_in_true);

        String country = ServerUtils.getCountry();
        String locale = ServiceUIUtils.getServiceCodeLocale(activity(), country);

        String recommendContent = getResources().getString(R.string.inter_recommend);
        // Locale.CHINA.getCountry() is "CN". For country "de" the germany row becomes locale +
        // recommend text; for an unmatched code such as "FR" every title stays as laid out.
        if (country.equalsIgnoreCase(Locale.CHINA.getCountry())) {
            china.setTitle(locale+recommendContent);
        } else if (country.equalsIgnoreCase("RU")) {
            russia.setTitle(locale+recommendContent);
        }  else if (country.equalsIgnoreCase("SG")) {
            sing.setTitle(locale+recommendContent);
        } else if (country.equalsIgnoreCase("IN")) {
            india.setTitle(locale+recommendContent);
        } else if (country.equalsIgnoreCase("US")) {
            america.setTitle(locale+recommendContent);
        } else if (country.equalsIgnoreCase("DE")) {
            germany.setTitle(locale+recommendContent);
        }

        // The order of these six assignments must match ServerLocale.value(), since setSelectType
        // indexes this array directly.
        mItemCheckBox = new SettingsItemView[6];
        mItemCheckBox[0] = china;
        mItemCheckBox[1] = sing;
        mItemCheckBox[2] = america;
        mItemCheckBox[3] = germany;
        mItemCheckBox[4] = russia;
        mItemCheckBox[5] = india;
        // Arrays.asList wraps the array rather than copying it, so the list and the array hold the
        // same six rows.
        settingsItemViews = Arrays.asList(mItemCheckBox);
        for (int i = 0; i < mItemCheckBox.length; i++) {
            SettingsItemView settingsItemView = mItemCheckBox[i];
            settingsItemView.setOnClickListener(this);
            settingsItemView.seClickImageResource(R.drawable.icon_select_blue);
        }
    }

    /**
     * Clears the arrow on every row, then sets it on the row at selectServerLocale.value(); the
     * value must be 0 to 5, or the index is out of bounds.
     */
    private void setSelectType(ServerLocale selectServerLocale) {
        mServerLocale = selectServerLocale;
        for (int i = 0; i < mItemCheckBox.length; i++) {
            mItemCheckBox[i].setArrowSelect(false);
        }
        mItemCheckBox[selectServerLocale.value()].setArrowSelect(true);
    }


    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        title.setText(R.string.server_code_title);
        mReturn = findView(R.id.title_bar_return);
        initSelectCheckBox();
    }

    /**
     * The back button closes the screen; region rows are only recognised here, and selection goes
     * through changeServiceCodeDialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (settingsItemViews.contains(v)) {
            settingsItemViews.indexOf(v);
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_code_choose;
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        // Uses mReturn, which initView assigns.
        mReturn.setOnClickListener(this);
    }

    /**
     * This screen has no presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}

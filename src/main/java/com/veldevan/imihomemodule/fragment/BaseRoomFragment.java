/*
 * Base fragment for a room page. Every lifecycle and setup hook here is empty or only calls the
 * superclass, and the room hooks notifyPageSelect and refreshData are empty, so subclasses supply
 * the behaviour. The only state it stores is the room passed to updateRoomBean.
 */
package com.veldevan.imihomemodule.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.link.telvelia.model.RoomBean;

public class BaseRoomFragment extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = "BaseRoomFragment";

    public boolean isSelected;
    protected RoomBean roomBean;

    @Override
    public int getLayoutId() {
        // Returns 0, so no layout id is supplied at this level; a subclass overrides this to give
        // its own.
        return 0;
    }

    @Override
    public void handleBundle(Bundle bundle) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initFragmentNeed() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void notifyPageSelect(RoomBean roomBean) {
    }

    public void refreshData() {
    }

    public void updateRoomBean(RoomBean roomBean) {
        this.roomBean = roomBean;
    }
}

/*
 * Gives one fragment page per room: the first page shows all rooms, and each later page shows a
 * single room. Pages are matched by roomId, so refurbishData can merge fresh room fields into the
 * beans that existing pages already hold and push them to fragments that are still attached.
 * notifyPageSelect tells the fragment at an index that its page was selected. Both work on the
 * items list kept by the base pager adapter.
 */
package com.veldevan.imihomemodule.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.imihomemodule.fragment.BaseRoomFragment;
import com.veldevan.imihomemodule.fragment.FragmentHomeAll;
import com.veldevan.imihomemodule.fragment.FragmentHomeRoom;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.List;

public class RoomPageAdapter extends FixedPagerAdapter<RoomBean> {

    private List<RoomBean> mRoomBeanList;


    public RoomPageAdapter(FragmentManager fm, List<RoomBean> roomBeanList) {
        super(fm);
        mRoomBeanList = roomBeanList;
    }

    @Override
    public int getCount() {
        return mRoomBeanList.size();
    }

    @Override
    public RoomBean getItemData(int position) {
        // A position at or past the end gives null instead of throwing.
        return mRoomBeanList.size()>position? mRoomBeanList.get(position) : null;
    }

    @Override
    public boolean equals(RoomBean currentItemData, RoomBean data) {
        // Two beans count as the same page only when both are present and their roomIds match;
        // null on either side never matches.
        if (currentItemData == null || data == null){
            return false;
        }
        return TextUtils.equals(currentItemData.roomId,data.roomId);
    }

    @Override
    public int getDataPosition(RoomBean data) {
        return mRoomBeanList.indexOf(data);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return FragmentHomeAll.create(getItemData(position));
        }

        return FragmentHomeRoom.create(getItemData(position));
    }

    /**
     * 刷新items数据
     */
    public void refurbishData(List<RoomBean> roomBeanList) {
        mRoomBeanList = roomBeanList;
        for (ItemObject item : items) {
            if (item == null){
                continue;
            }

            if (item.t == null){
                continue;
            }

            for (RoomBean bean : mRoomBeanList) {
                if (TextUtils.equals(bean.roomId,item.t.roomId)) {
                    // Fields are copied into the page's existing bean instead of replacing it, so
                    // the fragment keeps the same object.
                    item.t.defaulted = bean.defaulted;
                    item.t.name = bean.name;
                    item.t.backgroudImage = bean.backgroudImage;
                    item.t.deviceCnt = bean.deviceCnt;

                    // The bean is updated in every case, but only fragments that are added and
                    // attached are told about the change now.
                    if(!((BaseRoomFragment)item.fragment).unAddedOrDetached()) {
                        ((BaseRoomFragment) item.fragment).updateRoomBean(item.t);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * 页面更新
     */
    public void notifyPageSelect(int position) {
        if (ILCheckUtils.isEmpty(items)){
            return;
        }

        // Expects position to be a valid index into items; an empty list returns before this line.
        ItemObject item = items.get(position);
        if (item == null){
            return;
        }

        if (item.fragment == null){
            return;
        }

        ((BaseRoomFragment) item.fragment).notifyPageSelect(item.t);
    }
}

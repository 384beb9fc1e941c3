/*
 * convert fills each row from the item's IMIAccount: the shown name, the account id and the
 * avatar. A row whose item or account is null gets both texts blanked and returns before the
 * avatar, and the base adapter reports taps through its item click listener.
 */
package com.veldevan.independent.ui.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareUserInfo;
import com.veldevan.sdk.login.IMIAccount;

import java.util.List;

/**
 * The accounts the user has shared devices with before, to pick one to share with again: avatar,
 * name and account id per row; a tap is reported through the item click listener.
 */
public class ShareUserListAdapter extends ComRecyclerAdapter<ShareUserInfo> {

    public ShareUserListAdapter(Context context, List<ShareUserInfo> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_share_user;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShareUserInfo item, int position, boolean isScroll) {
        // A null item or a null account both lead to the blank-row branch.
        IMIAccount account = item == null ? null : item.getImiAccount();
        if (account == null) {
            holder.setText(R.id.share_user_name, "");
            holder.setText(R.id.share_user_id, "");
            return;
        }
        // An empty user name falls back to the user id, so such a row shows the id twice.
        holder.setText(R.id.share_user_name, TextUtils.isEmpty(account.getUserName()) ? account.getUserID() : account.getUserName());
        holder.setText(R.id.share_user_id, account.getUserID());
        ImageView icon = holder.getView(R.id.share_user_icon);
        if (icon != null) {
            // With no icon URL the default drawable is set directly; otherwise Glide loads the URL
            // and shows the default drawable while it loads.
            if (TextUtils.isEmpty(account.getIcon())) {
                icon.setImageResource(R.drawable.share_user_default_icon);
            } else {
                Glide.with(context).load(account.getIcon()).placeholder(R.drawable.share_user_default_icon).into(icon);
            }
        }
    }
}

/*
 * Shows saved collection points in a RecyclerView, where each cell is either a rounded thumbnail
 * with its index and a delete button, or an add placeholder. Tapping delete sends the record id to
 * the delete API. It then removes the row locally at once and refreshes the list. If the server
 * accepts the request, it reports the position to the registered listener. Click handling depends
 * on convert storing each cell's position in the view tag.
 */
package com.melvenex.cameralib.ui.setting.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.CollectionBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionPointAdapter extends ComRecyclerAdapter<CollectionBean.ResultBean.RecordsBean> implements View.OnClickListener {
    private onDeleteItemListener mDeleteListener;
    private LocalFileManager mLocalFileManager;
    /**
     * Every thumbnail shares these Glide options: corners rounded with a radius of 10 and the
     * image resized to 160 by 90.
     */
    private final RequestOptions mOptions = RequestOptions.bitmapTransform(new RoundedCorners(10))
            .override(160, 90);

    public CollectionPointAdapter(Context context, List<CollectionBean.ResultBean.RecordsBean> mDatas, DeviceInfo deviceInfo) {
        super(context, mDatas);
        mLocalFileManager = CameraManagerSDK.getLocalFileManager(deviceInfo);
    }

    @Override
    public int getItemLayoutID(int position) {
        return R.layout.item_view_point_list;
    }

    /**
     * 删除集合点
     *
     * @param position position
     */
    private void deleteItem(final int position) {
        JSONObject json = new JSONObject();
        CollectionBean.ResultBean.RecordsBean recordsBean = list.get(position);
        try {
            // The body holds only collectId; if JSON building fails the error is just printed and
            // the request is still sent.
            json.put("collectId", recordsBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/collect/del_collect_one")
                .params(json + "")
                .create();
        // The callback runs asynchronously, so the position it reports is the index captured when
        // delete was tapped, not the row's current index.
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d("TAG", "onResult: " + e);
            }

            @Override
            public void onSuccess(String s) {
                Log.d("TAG", "onResult: " + s);
                if (mDeleteListener != null) {
                    // The listener hears only about confirmed deletions; a failure is logged and
                    // nothing else happens.
                    mDeleteListener.onDeleteItem(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            // The cast works because convert tags each delete button with its Integer position.
            int position = (int) v.getTag();
            deleteItem(position);
            // The row is dropped locally straight after the request is issued, without waiting for
            // the server reply.
            list.remove(position);
            refurbishData(list);
        }
    }

    public void setonDeleteItemListener(onDeleteItemListener listener) {
        this.mDeleteListener = listener;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, CollectionBean.ResultBean.RecordsBean item, final int position, boolean isScrolling) {
        ImageView iv_add = (ImageView) holder.getView(R.id.iv_add);
        TextView iv_num = (TextView) holder.getView(R.id.iv_num);
        ImageView iv_pic_content = (ImageView) holder.getView(R.id.iv_pic_content);
        ImageView iv_delete = (ImageView) holder.getView(R.id.iv_delete);

        CollectionBean.ResultBean.RecordsBean data = list.get(position);
        // For example, with 5 entries, position 0 shows the add slot even if it has a URL, and
        // position 3 with a URL shows its picture. With 11 or more entries, any record whose id is
        // not -1 shows a picture, including position 0.
        if ((item.getUrl() != null && position != 0) || (list.size() >= 11 && data.getId() != -1)) {
            iv_pic_content.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.GONE);
            iv_delete.setVisibility(View.VISIBLE);
            iv_num.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(item.getUrl())
                    .apply(mOptions)
                    .into(iv_pic_content);
        } else {
            iv_delete.setVisibility(View.INVISIBLE);
            iv_add.setVisibility(View.VISIBLE);
            iv_pic_content.setVisibility(View.GONE);
            iv_num.setVisibility(View.INVISIBLE);
        }
        // The label is the raw position, so when position 0 is the add slot the first picture
        // reads 1.
        iv_num.setText(position + "");
        iv_delete.setTag(position);
        iv_add.setTag(position);
        // Only the delete button gets this adapter as its click listener; iv_add is tagged but
        // gets no listener here.
        iv_delete.setOnClickListener(this);
    }

    public interface onDeleteItemListener {
        public void onDeleteItem(int position);
    }
}

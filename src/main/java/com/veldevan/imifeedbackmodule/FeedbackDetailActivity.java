/*
 * Shows one feedback record, with the media attached to it and its reply conversation, and lets
 * the user post a follow-up made of text plus picked images or videos. `handleIntent` reads the
 * record id and flag, and `initData` fetches the detail through `FeedbackManager`. The network
 * callbacks post messages to `mHandler`, so `handleMessage` renders on the main thread through
 * `refurbishData`. Picked media go through `onActivityResult`, `filterMedia` (a MediaStore query)
 * and `copyAlbum` (a copy on a pool thread), then merge into `mMediaMap`. Sending chains
 * `dealComment`, `getBatchUploadUrl`, `uploadMedia` and `sendIm`, and ends in a re-fetch.
 */
package com.veldevan.imifeedbackmodule;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imifeedbackmodule.adapter.FeedbackAudioAdapter;
import com.veldevan.imifeedbackmodule.adapter.FeedbackDialogueAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackMediaBean;
import com.veldevan.imifeedbackmodule.net.bean.MessageBean;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;
import com.veldevan.imifeedbackmodule.utils.AndroidQTransformUtils;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.google.gson.Gson;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.load.callback.AnimateCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/**
 * 意见反馈记录详情
 */
public class FeedbackDetailActivity extends BaseImiActivity implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only the album pick result is processed here.
     */
    private static final int REQUEST_CODE_ALBUM = 3;

    /**
     * Posted by copyAlbum from its worker thread, with the copied media in the bundle under
     * MEDIA_DATA.
     */
    public static final int MSG_FEEDBACK_ADD_MEDIA = 1010;
    /**
     * Posted by sendIm's success callback so that clearing the inputs and re-fetching run on the
     * main thread.
     */
    public static final int MSG_REFURBISH_SUCCESS_SENDIM = 1011;
    /**
     * Maximum number of type-3 entries in mMediaMap; handleMessage recounts them before each
     * incoming item is merged.
     */
    private static final int VIDEO_LIMIT = 2;
    /**
     * Caps the total number of pending entries in mMediaMap, images and videos together;
     * toggleAddView also uses it to disable the add-image button.
     */
    private static final int SCREENSHOT_LIMIT = 4;
    private static final int ISSUE_LIMIT = 1000;
    /**
     * Bundle key shared by copyAlbum, which writes the list, and handleMessage, which reads it.
     */
    private static final String MEDIA_DATA = "media_data";
    /**
     * Passed as the record id to every FeedbackManager call; it is 0 when the intent carries no
     * id.
     */
    private int mFeedbackId;
    private int mFeedbackFlag;
    /**
     * Replaced by getFeedbackDetail's success callback before message 1001 is posted, so
     * refurbishData reads the fetched record.
     */
    private FeedbackBean mFeedbackBean;
    private LoadService mLoadService;
    private XQProgressDialog mXQProgressDialog;
    private RecyclerView mRvMediaList;
    private RecyclerView mRvDialogue;
    private RecyclerView mRvMediaComment;
    private TextView mTvFeedbackIssue;
    private TextView mTvDeviceName;
    private TextView mTvFeedbackTime;
    private TextView mTvCountComment;
    private TextView mTvHintDealing;
    private EditText mEdComment;
    private ImageView mIvAddImage;
    private FeedbackAudioAdapter mAudioAdapter;
    private FeedbackDialogueAdapter mDialogueAdapter;
    private FeedbackAudioAdapter mAddMediaAdapter;
    /**
     * Pending attachments keyed by local absolute path, so re-adding the same file keeps the first
     * entry. Insertion order matters: dealComment builds the extension list and uploadMedia pairs
     * entries with upload slots in this same iteration order.
     */
    Map<String, AudioBean> mMediaMap = new LinkedHashMap<>();
    /**
     * 状态
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimateCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimateCallback.class)
            .build();

    /**
     * 跳转页面
     *
     * @param context     上下文
     * @param feedbackBean feedbackBean实体类
     * @return Intent
     */
    public static Intent createIntent(Context context, FeedbackBean feedbackBean) {
        // Carries the id, the flag and the parcelable bean. The screen still fetches the detail on
        // start, and on success the fetched bean replaces this one before anything is rendered.
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.putExtra("INTENT_KEY_FEEDBACK_ID", feedbackBean.getFeedBackId());
        intent.putExtra("INTENT_KEY_FEEDBACK_FLAG", feedbackBean.getFlag());
        intent.putExtra("INTENT_KEY_FEEDBACK_DATA", feedbackBean);
        return intent;
    }

    /**
     * 跳转页面
     * @param context 上下文
     * @param feedbackId 消息ID
     * @param feedbackFlag 消息来源
     * @return Intent
     */
    public static Intent createIntent(Context context, int feedbackId, int feedbackFlag) {
        // Carries only the id and flag, so mFeedbackBean stays null until getFeedbackDetail
        // succeeds.
        Intent intent = new Intent(context, FeedbackDetailActivity.class);
        intent.putExtra("INTENT_KEY_FEEDBACK_ID", feedbackId);
        intent.putExtra("INTENT_KEY_FEEDBACK_FLAG", feedbackFlag);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_detail;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mFeedbackId = intent.getIntExtra("INTENT_KEY_FEEDBACK_ID", 0);
        mFeedbackFlag = intent.getIntExtra("INTENT_KEY_FEEDBACK_FLAG", 0);

        // Null when the activity was opened through the id-and-flag overload of createIntent.
        mFeedbackBean = intent.getParcelableExtra("INTENT_KEY_FEEDBACK_DATA");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes -1001 and 1001 come from getFeedbackDetail's callbacks; routing them through the
        // handler moves view updates onto the main thread.
        switch (msg.what) {
            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                mLoadService.showCallback(ErrorCallback.class);
                break;
            case 1001:
                refurbishData();
                break;
            case MSG_FEEDBACK_ADD_MEDIA:
                // Each incoming item is accepted only while fewer than SCREENSHOT_LIMIT entries
                // are pending, and videos are recounted for every item. Example: with 2 videos and
                // 1 image pending and incoming [video, image], the video is refused with a toast
                // and the image is added, giving 4 entries; further items are then dropped without
                // a toast.
                ArrayList<AudioBean> mediaInfo = msg.getData().getParcelableArrayList(MEDIA_DATA);
                for (int i = 0; i < mediaInfo.size(); i++) {
                    if (mMediaMap.size() < SCREENSHOT_LIMIT) {
                        // 限制视频数量
                        int num = 0;
                        for (Map.Entry<String, AudioBean> entry : this.mMediaMap.entrySet()) {
                            if (entry.getValue().mAudioType == 3) {
                                num++;
                            }
                        }
                        if (num >= VIDEO_LIMIT && 3 == mediaInfo.get(i).mAudioType) {
                            ToastUtil.showMessage(activity(), R.string.imi_feedback_upload_video_count_limit);
                            continue;
                        }
                        // A path that is already pending keeps its existing entry.
                        if (!mMediaMap.containsKey(mediaInfo.get(i).path)) {
                            mMediaMap.put(mediaInfo.get(i).path, mediaInfo.get(i));
                        }
                    }
                }
                // Rebuilds the pending list, updates the add button and cancels any progress
                // dialog.
                refurbishMediaAdapter();
                break;
            case MSG_REFURBISH_SUCCESS_SENDIM:
                // After a successful send, the pending media and the text are cleared, and the
                // detail is fetched again so the new message shows in the dialogue list.
                mMediaMap.clear();
                mEdComment.setText("");
                hideKeyboard();
                refurbishMediaAdapter();
                getFeedbackDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {

        // The reload listener on the error or empty view retries the fetch.
        mLoadService = mLoadSir.register(findView(R.id.view_feedback_detail_root), new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                getFeedbackDetail();
            }
        });
        getFeedbackDetail();
        // The fetch result arrives as a handler message, which is processed only after initData
        // returns, so this loading state shows first and is then replaced.
        mLoadService.showCallback(AnimateCallback.class);
    }

    @Override
    public void initView() {
        TextView titleView = (TextView) findView(R.id.title_bar_title);
        titleView.setText(R.string.imi_feedback_record_detail);
        mRvMediaList = (RecyclerView) findView(R.id.rv_media_list);
        mRvDialogue = (RecyclerView) findView(R.id.rv_dialogue);
        mRvMediaComment = (RecyclerView) findView(R.id.rv_media_comment);
        mTvFeedbackIssue = (TextView) findView(R.id.tv_feedback_issue);
        mTvDeviceName = (TextView) findView(R.id.tv_device_name);
        mTvFeedbackTime = (TextView) findView(R.id.tv_feedback_time);
        mTvCountComment = (TextView) findView(R.id.tv_count_comment);
        mTvHintDealing = (TextView) findView(R.id.tv_hint_dealing);
        mEdComment = (EditText) findView(R.id.ed_comment);
        mIvAddImage = (ImageView) findView(R.id.iv_add_image);

    }

    @Override
    public void setListener() {
        // Every registered click goes to onClick, which dispatches by view id.
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.iv_send).setOnClickListener(this);
        findView(R.id.iv_add_image).setOnClickListener(this);
        findView(R.id.iv_add_video).setOnClickListener(this);
    }

    /**
     * 反馈头部媒体适配器
     *
     * @param arrayList 数据集合
     */
    private void createMediaItemView(List<AudioBean> arrayList) {
        // Adapter for the pending attachments, created once and given new data on later calls. A
        // delete tap removes the entry from mMediaMap by path and rebuilds the list from the map,
        // so the map stays the single source for this list.
        if (mAddMediaAdapter == null) {
            mAddMediaAdapter = new FeedbackAudioAdapter(activity(), arrayList, true);
            mRvMediaComment.setAdapter(mAddMediaAdapter);
            mAddMediaAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View v, int position) {
                    if (v.getId() == R.id.iv_delete) {
                        mMediaMap.remove(mAddMediaAdapter.getDate().get(position).path);
                        refurbishMediaAdapter();
                    }
                }
            });
        } else {
            mAddMediaAdapter.refurbishData(arrayList);
        }
        // The list is hidden while nothing is pending.
        if (arrayList.size()==0) {
            mRvMediaComment.setVisibility(View.GONE);
        }else {
            mRvMediaComment.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 反馈详情头部适配器
     *
     * @param arrayList 数据集合
     */
    private void createCommentItemView(List<AudioBean> arrayList) {
        // Adapter for the media already attached to the record; its click listener does nothing.
        if (mAudioAdapter == null) {
            mAudioAdapter = new FeedbackAudioAdapter(activity(), arrayList, false);
            mRvMediaList.setAdapter(mAudioAdapter);
            mAudioAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View v, int position) {
                }
            });
        } else {
            mAudioAdapter.refurbishData(arrayList);
        }
    }

    /**
     * 反馈对话适配器
     *
     * @param arrayList 数据集合
     */
    private void createDialogueItemView(List<MessageBean> arrayList) {
        // Adapter for the reply conversation, created once and given new data on later calls.
        if (mDialogueAdapter == null) {
            mDialogueAdapter = new FeedbackDialogueAdapter(activity(), arrayList, false);
            mRvDialogue.setAdapter(mDialogueAdapter);
            mDialogueAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View v, int position) {
                }
            });
            mDialogueAdapter.notifyDataSetChanged();
        } else {
            mDialogueAdapter.refurbishData(arrayList);
        }
        // With no messages, the hint text is shown in place of the list.
        if (arrayList.size()==0) {
            mTvHintDealing.setVisibility(View.VISIBLE);
            mRvDialogue.setVisibility(View.GONE);
        }else {
            mTvHintDealing.setVisibility(View.GONE);
            mRvDialogue.setVisibility(View.VISIBLE);
        }
    }

    public void refurbishData() {
        // A null record switches to the empty state; otherwise the fields are filled from
        // mFeedbackBean. The creation time is formatted with the resource pattern in the default
        // locale, and the message count is inserted into the section title, e.g. 3 messages give
        // "3".
        mLoadService.showSuccess();
        if (mFeedbackBean == null) {
            mLoadService.showCallback(EmptyCallback.class);
            return;
        }
        mLoadService.showSuccess();
        mTvDeviceName.setText(mFeedbackBean.getPosition());
        mTvFeedbackIssue.setText(mFeedbackBean.getDetail());
        String dateFormat = getResources().getString(R.string.date_format_yyyy_mm_dd);
        String time = TimeUtils.millis2String(mFeedbackBean.getCreateAt(), new SimpleDateFormat(dateFormat, Locale.getDefault()));
        mTvFeedbackTime.setText(time);
        // A null message list counts as "0" rather than failing.
        String count = mFeedbackBean.getImList() == null ? "0" : mFeedbackBean.getImList().size() + "";
        mTvCountComment.setText(String.format(getResources().getString(R.string.imi_feedback_section_title), count));
        List<AudioBean> audios = flushMedia(mFeedbackBean.getMedia());
        createCommentItemView(audios);
        // A null message list is replaced by an empty one because createDialogueItemView calls
        // size() on it.
        createDialogueItemView(mFeedbackBean.getImList() == null ? new ArrayList<MessageBean>() : mFeedbackBean.getImList());
    }

    /**
     * Parses the record's media JSON into display entries: videos first as type 3, then images as
     * type 2, with both path and uploadUri set to the stored string. A null string makes Gson
     * return null, giving an empty list. Any exception ends parsing and returns the entries added
     * before it.
     */
    private List<AudioBean> flushMedia(String media) {
        List<AudioBean> audios = new ArrayList<>();
        FeedbackMediaBean mediaBean;
        try {
            mediaBean = new Gson().fromJson(media, FeedbackMediaBean.class);
            if (mediaBean!=null) {
                if (mediaBean.getVideos() != null) {
                    for (int i = 0; i < mediaBean.getVideos().size(); i++) {
                        AudioBean audio = new AudioBean();
                        audio.mAudioType = 3;
                        audio.uploadUri = mediaBean.getVideos().get(i);
                        audio.path = mediaBean.getVideos().get(i);
                        audios.add(audio);
                    }
                }
                for (int i = 0; i < mediaBean.getImages().size(); i++) {
                    AudioBean audio = new AudioBean();
                    audio.mAudioType = 2;
                    audio.uploadUri = mediaBean.getImages().get(i);
                    audio.path = mediaBean.getImages().get(i);
                    audios.add(audio);
                }
            }
        } catch (Exception exception) {
        }
        return audios;
    }

    @Override
    public void onClick(View view) {
        // Send rules: empty text with no media shows the fill-in hint, and text shorter than 5
        // characters with no media shows an error. With media pending, any text passes, even
        // empty. Example: "ok" alone is refused, while "ok" with one image is sent.
        if (R.id.title_bar_return == view.getId()) {
            finish();
        } else if (R.id.iv_send == view.getId()) {
            if (mEdComment.getText().toString().isEmpty()&&mMediaMap.isEmpty()) {
                ToastUtil.showMessage(activity(), R.string.imi_feedback_hint_fill_content);
                return;
            }
            if (mEdComment.getText().toString().length() < 5&&mMediaMap.isEmpty()) {
                ToastUtil.showMessage(activity(), R.string.imi_feedback_error_desc2);
                return;
            }
            dealComment();
        } else if (R.id.iv_add_image == view.getId()) {
            selectImage();
        }
    }

    /**
     * 发布评论
     */
    private void dealComment() {
        // Without media the text is sent directly with null lists. Otherwise each pending path
        // contributes its extension, e.g. ".../feedback/a.jpg" gives "jpg", to request one upload
        // slot per file.
        if (mMediaMap.size()<=0){
            sendIm(mFeedbackId, mFeedbackFlag, mEdComment.getText().toString(), null, null);
        }else {
            List<String> arrays = new ArrayList<>();
            for (Map.Entry<String, AudioBean> entry : this.mMediaMap.entrySet()) {
                String path = entry.getKey();
                if (!TextUtils.isEmpty(path) && path.lastIndexOf(".") > 0) {
                    arrays.add(path.substring(path.lastIndexOf(".") + 1));
                }
            }
            getBatchUploadUrl(arrays);
        }
    }

    private void getBatchUploadUrl(List<String> arrays) {
        // The dialog stays up across the slot request, the upload and sendIm; each failure path
        // cancels it.
        showXqProgressDialog();
        FeedbackManager.getInstance().getBatchUploadUrl(arrays, new ILCallback<List<UploadBean>>() {
            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.setting_upload_log_fail));
            }

            @Override
            public void onSuccess(List<UploadBean> list) {
                uploadMedia(list);
            }
        });

    }

    private void uploadMedia( List<UploadBean> list) {
        // Pairs the i-th pending entry with the i-th upload slot, storing the slot's URI and path
        // on the entry. Entries beyond the returned list get no slot. mediaPaths maps each local
        // path to its upload URI for the transfer.
        Map<String, String> mediaPaths = new HashMap<>();
        int i = 0;
        for (Map.Entry<String, AudioBean> entry : this.mMediaMap.entrySet()) {
            if (list.size() > i) {
                entry.getValue().uploadUri = list.get(i).getUploadUri();
                entry.getValue().uploadPath = list.get(i).getUploadPath();
                mediaPaths.put(entry.getKey(), entry.getValue().uploadUri);
            }
            i++;
        }
        // The task is tagged with this activity's hashCode, so onDestroy can remove it.
        FeedbackManager.getInstance().upLoadFeedbackMedia(hashCode(), mediaPaths, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                // Splits the stored upload paths by type: type 2 into the image list and type 3
                // into the video list, passed to sendIm together with the current text.
                List<String> image = new ArrayList<>();
                List<String> vedio = new ArrayList<>();
                for (Map.Entry<String, AudioBean> entry : mMediaMap.entrySet()) {
                    if (2 == entry.getValue().mAudioType) {
                        image.add(entry.getValue().uploadPath);
                    }
                    if (3 == entry.getValue().mAudioType) {
                        vedio.add(entry.getValue().uploadPath);
                    }
                }
                sendIm(mFeedbackId, mFeedbackFlag, mEdComment.getText().toString(), image, vedio);
            }

            @Override
            public void onFailed(int code, String message) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.setting_upload_log_fail));
            }
        });
    }

    private void getFeedbackDetail() {
        // The bean is stored before the message is posted, so refurbishData reads the new record.
        FeedbackManager.getInstance().getFeedbackDetail(mFeedbackId, mFeedbackFlag, new ILCallback<FeedbackBean>() {
            @Override
            public void onFailed(ILException e) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(FeedbackBean feedbackBean) {
                mFeedbackBean = feedbackBean;
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    private void sendIm(int id, int type, String content, List<String> listImage, List<String> listVedio) {
        // If the dialog is already showing from the upload steps, this call returns early, so only
        // one dialog exists.
        showXqProgressDialog();
        FeedbackManager.getInstance().sendIm(id, type, content, listImage, listVedio, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), e.getMessage());
            }

            @Override
            public void onSuccess(Object object) {
                cancelXqProgressDialog();
                // Cleanup is posted to the handler because it touches views and the keyboard.
                mHandler.obtainMessage(MSG_REFURBISH_SUCCESS_SENDIM).sendToTarget();
            }
        });
    }
    public void playVideo(String url) {
        Intent intent = new Intent();
        intent.putExtra("file_path", url);
        startActivity(intent);
    }

    protected void showXqProgressDialog() {
        // Wrapped in runOnUiThread because network callbacks also call it. A dialog that is
        // already showing is reused rather than stacked.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
                    return;
                }
                mXQProgressDialog = new XQProgressDialog(activity());
                mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.show();
            }
        });
    }

    protected void cancelXqProgressDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is nulled so that the next show creates a fresh dialog.
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    private void selectImage() {
        // If the permission is granted, the album opens with REQUEST_CODE_ALBUM; if it is refused,
        // a toast is shown. setForceAllPermissionsGranted(false) is passed to the permission
        // helper.
        FanPermissionUtils.with(activity())

                .addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override public void permissionRequestSuccess() {
                        openAlbum(activity(), REQUEST_CODE_ALBUM);
                    }

                    @Override
                    public void permissionRequestFail(String[] permissions1, String[] permissionsDenied1, String[] permissionsDeniedForever1) {
                        ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);

                    }
                })
                .createConfig()
                .setForceAllPermissionsGranted(false)
                .buildConfig().startCheckPermission();
    }

    public void openAlbum(Activity activity, int requestCode) {
        // Single-selection pick over the images collection, with EXTRA_MIME_TYPES listing both
        // images and videos.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM) {
            if (resultCode == RESULT_OK) {
                // 获取相册
                List<Uri> files = new ArrayList<>();
                // Accepts both a multi-item ClipData and a single data Uri. The URIs are filtered
                // by type and size, then copied in the background.
                if (data != null) {
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            ClipData.Item item = data.getClipData().getItemAt(i);
                            files.add(item.getUri());
                        }
                    } else if (data.getData() != null) {
                        files.add(data.getData());
                    }
                    copyAlbum(filterMedia(files));
                }
            }
        }
    }

    /**
     * 存储首先，会去复制到应用的缓存目录，保证能读取
     */
    private void copyAlbum(List<MediaStoreUtil.MediaInfo> files) {
        // Files are copied into the cache subfolder "feedback" on a pool thread so that they can
        // be read and uploaded later.
        final String feedbackDir = ToolFile.getDiskCacheDir(activity()) + File.separator + "feedback" + File.separator;
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (files != null && files.size() > 0) {
                    ArrayList<AudioBean> list = new ArrayList<>();
                    try {
                        for (int i = 0; i < files.size(); i++) {
                            // 复制到应用缓存目录，如果存在需要判断大小是否一致，否则先删除重新复制
                            File file = new File(feedbackDir, files.get(i).name);
                            if (!isInsideDir(new File(feedbackDir), file)) {
                                continue;
                            }
                            // 仅支持图片和视频
                            if (files.get(i).mimeType.startsWith("image/") || files.get(i).mimeType.startsWith("video/")) {
                                // Type 2 marks images and 3 marks videos, the codes handleMessage,
                                // flushMedia and uploadMedia test.
                                int type = files.get(i).mimeType.startsWith("image/") ? 2 : 3;
                                if (file.exists()) {
                                    // An existing file of the same size is reused without copying;
                                    // any other file under that name is deleted and copied again.
                                    if (file.isFile() && file.length() == files.get(i).size) {
                                        list.add(new AudioBean(file.getAbsolutePath(), "", type));
                                        continue;
                                    }
                                    file.delete();
                                }
                                if (AndroidQTransformUtils.copyPublicMedia(activity(), files.get(i).mUri, file.getAbsolutePath())) {
                                    list.add(new AudioBean(file.getAbsolutePath(), "", type));
                                }
                            }
                        }
                        // The result list is posted even if empty, and is merged on the main
                        // thread in handleMessage. Any exception, including the IOException from
                        // isInsideDir, ends the batch and nothing is posted.
                        if (mHandler != null) {
                            Message message = mHandler.obtainMessage(MSG_FEEDBACK_ADD_MEDIA);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList(MEDIA_DATA, list);
                            message.setData(bundle);
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                        Ilog.e(TAG, " copyAlbum error" + e.toString());
                    }
                }
            }

        });
    }



    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Appending the separator stops a sibling such as "feedback2" from matching the "feedback"
        // prefix.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 过滤图片视频，大小超过限制
     */
    private List<MediaStoreUtil.MediaInfo> filterMedia(List<Uri> files) {
        // Runs on the calling thread. Each URI is queried for id, MIME type, display name and
        // size, and a null cursor skips that URI. Oversized media are dropped with a toast; other
        // MIME types pass here and are filtered in copyAlbum.
        List<MediaStoreUtil.MediaInfo> list = new ArrayList<>();
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                ContentResolver resolver = activity().getContentResolver();
                String[] projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
                String selection = "";
                Cursor cursor = resolver.query(files.get(i), projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                if (cursor == null) {
                    continue;
                }
                int _id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int nameCloumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                int sizeCloumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                while (cursor.moveToNext()) {
                    MediaStoreUtil.MediaInfo media = new MediaStoreUtil.MediaInfo();
                    media.id = cursor.getInt(_id);
                    media.mUri = files.get(i);
                    media.mimeType = cursor.getString(mimeTypeColumn);
                    media.name = cursor.getString(nameCloumn);
                    media.size = cursor.getLong(sizeCloumn);
                    // 10485760 is 10 × 1024 × 1024 bytes for images; 314572800 below is 300 × 1024
                    // × 1024 bytes for videos.
                    if (media.mimeType.startsWith("image/")&&(media.size > 10485760L)) {
                        //  大于10M的图片不支持
                        ToastUtil.showMessage(activity(), R.string.imi_feedback_error_image);
                        continue;
                    }else if (media.mimeType.startsWith("video/")&&(media.size > 314572800L)) {
                        //  大于300M的视频不支持
                        ToastUtil.showMessage(activity(), R.string.imi_feedback_error_vedio);
                        continue;
                    }else {
                        list.add(media);
                    }
                }
                cursor.close();
            }
        }
        return list;
    }


    /**
     * 刷新图片视频列表
     */
    private void refurbishMediaAdapter() {
        // Cancels any progress dialog, then copies the map values in insertion order into the
        // adapter's list.
        cancelXqProgressDialog();
        List<AudioBean> imifileBeans = new ArrayList<>();
        for (Map.Entry<String, AudioBean> entry :
                mMediaMap.entrySet()) {
            imifileBeans.add(entry.getValue());
        }
        toggleAddView();
        createMediaItemView(imifileBeans);
    }

    /**
     * 判断是否还能继续添加
     */
    public void toggleAddView() {
        // Example: with 4 entries pending, the add-image button is disabled; deleting one enables
        // it again.
        this.mIvAddImage.setEnabled(mMediaMap.size() < SCREENSHOT_LIMIT);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus and that view has a window token.
        if (imm.isActive() && activity().getCurrentFocus() != null) {
            if (activity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending upload task tagged with this activity's hashCode in uploadMedia.
        FeedbackManager.getInstance().removeTask(hashCode());
    }
}

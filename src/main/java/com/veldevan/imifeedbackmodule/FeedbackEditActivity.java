/*
 * Runs a feedback form where the user picks a feedback type (1 for a device, 2 for the app), a
 * location within that type, writes an issue text and an optional email, and attaches up to four
 * images and two videos from the camera or the gallery. Attached media are kept in two path-keyed
 * insertion-ordered maps that feed both the grid adapters and the upload steps. Gallery picks are
 * queried through the ContentResolver, filtered by MIME type and size, copied on a background
 * thread into the cache "feedback" folder, and handed back to the UI through handler messages.
 * Submitting validates the form, then chains network calls: batch upload URLs and media upload
 * when media exist, an optional phone-log upload and device log-time request, and finally
 * submitFeedback. Success then posts message 1001, which shows a toast and closes the screen.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.adapter.FeedbackAudioAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.AudioBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;
import com.veldevan.imifeedbackmodule.utils.AndroidQTransformUtils;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.InvokeServiceRequest;
import com.veldevan.link.utils.CPResourceUtil;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.BaseItemDecoration;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.ImiDialogV2;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the title-bar back button and the form rows through onClick; both the title-bar back
 * button and system back ask for confirmation when isEmpty reports entered content.
 */
public class FeedbackEditActivity extends BaseImiActivity implements View.OnClickListener{
    /**
     * Log tag used by the copy thread and the device log-time calls.
     */
    public final  String  TAG = FeedbackEditActivity.class.getSimpleName();
    /**
     * Serves two roles: it is the Bundle key that copyAlbum writes and handleMessage reads, and it
     * is the data-type flag that filterMedia and copyAlbum test to choose image rules.
     */
    private static final String IMAGE_DATA = "image_data";
    /**
     * Video counterpart of IMAGE_DATA, used as both Bundle key and data-type flag.
     */
    private static final String VIDEO_DATA = "video_data";
    /**
     * Message code posted by the copyAlbum thread once gallery images have been copied.
     */
    public static final int MSG_FEEDBACK_ADD_IMAGE = 1010;
    /**
     * Message code posted by the copyAlbum thread once gallery videos have been copied.
     */
    public static final int MSG_FEEDBACK_ADD_VIDEO = 1011;

    /**
     * The four request codes let onActivityResult tell camera photo, camera video, gallery image
     * and gallery video results apart; openCamera and openAlbum also branch on them to choose the
     * intent.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_CAMERA_VIDEO = 2;
    private static final int REQUEST_CODE_ALBUM = 3;
    private static final int REQUEST_CODE_VIDEO = 4;
    /**
     * dealFeedback rejects issue text shorter than this many characters.
     */
    public static final int ISSUE_MIN_LIMIT = 5;
    /**
     * Upper bound on issue length, checked in dealFeedback and shown as the denominator of the
     * live counter, e.g. "12/1000".
     */
    public static final int ISSUE_MAX_LIMIT = 1000;
    /**
     * Image cap enforced when adding from the camera or gallery; the grid shows an add tile only
     * while fewer images are stored.
     */
    private static final int SCREENSHOT_LIMIT = 4;
    /**
     * Video cap; reaching it shows a limit toast instead of adding more.
     */
    private static final int VIDEO_LIMIT = 2;


    private RecyclerView mImageRecyclerView;
    private RecyclerView mVideoRecyclerView;
    private TextView mEdFeedbackType;
    private TextView mEdFeedbackLocation;
    private EditText mEdFeedbackIssue;
    private EditText mEdFeedbackEmail;
    private TextView mTvIssueLength;
    private TextView mTvScreenshotCount;
    private TextView mTvVideoCount;
    private View mLlFeedbackType;
    private View mLlFeedbackLocation;
    private View mIvFeedbackLogIssue;
    private View mLlFeedbackDeviceName;
    private CheckBox mIvagree;
    private TextView mTvFeedbackDeviceName;

    private XQProgressDialog mXQProgressDialog;
    /**
     * Shared by photo and video capture and overwritten on every camera choice, so
     * onActivityResult always sees only the most recent capture path.
     */
    String mCapturePath;//path of the file captured by the camera
    /**
     * Keyed by path equality, so containsKey skips any path already stored. Iteration follows
     * insertion order, and uploadMedia relies on walking this map in the same order as dealFeedback
     * did.
     */
    Map<String, AudioBean> mImageItems = new LinkedHashMap<>();
    /**
     * Same path-keyed rule as mImageItems: duplicates are caught when an equal path is offered
     * again.
     */
    Map<String, AudioBean> mVideoItems = new LinkedHashMap<>();
    /**
     * Both adapters are created on the first refresh and reused afterwards through refurbishData.
     */
    private FeedbackAudioAdapter mImageAdapter;
    private FeedbackAudioAdapter mVideoAdapter;
    /**
     * Model of the device chosen for device feedback; when non-empty, submitting with the log box
     * checked also sends the log-time request to devices of this model.
     */
    private String mMode;
    /**
     * Refreshed from the device manager by selectDevice and initFeedbackState and read later by
     * UploadLogTime.
     */
    private List<DeviceInfo> devList;  //List of device

    /**
     * Device name required only when the location equals the device-bind label; cleared whenever
     * the type leaves the app type.
     */
    private String mFeedbackDeviceName;

    /**
     * Without extras, handleIntent falls back to type 2 and leaves the location null.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackEditActivity.class);
    }

    /**
     * Sets type and location only; the device-name extra read by handleIntent is not filled by
     * this factory.
     */
    public static Intent createIntent(Context context, int type, String location) {
        Intent intent = new Intent(context, FeedbackEditActivity.class);
        intent.putExtra("INTENT_KEY_FEEDBACK_TYPE",type);
        intent.putExtra("INTENT_KEY_FEEDBACK_LOCATION",location);
        return intent;
    }

    public int getLayoutId() {
        return R.layout.activity_feedback_edit;
    }

    /**
     * Type code: 1 is device feedback and 2 is app feedback, matching the values selectType offers
     * and initFeedbackState branches on.
     */
    private int mFeedbackType;
    /**
     * For type 1 this holds the chosen device model; for type 2 it holds the displayed label text,
     * which is what gets submitted and compared with the device-bind label.
     */
    private String mFeedbackLocation;

    protected void handleIntent(Intent intent) {
        // Defaults to app feedback (2) when the caller gave no type.
        mFeedbackType = intent.getIntExtra("INTENT_KEY_FEEDBACK_TYPE",2);
        mFeedbackLocation = intent.getStringExtra("INTENT_KEY_FEEDBACK_LOCATION");
        mFeedbackDeviceName = intent.getStringExtra("INTENT_KEY_FEEDBACK_DEVICE_NAME");
    }

    /**
     * Receives both the copied-media batches from the background copy thread and the success
     * signal from submitFeedback, so every map change and UI update here happens on the handler's
     * thread.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            // Sent by submitFeedback on success; closing the screen after the toast ends the flow.
            case 1001:
                ToastUtil.showMessage(activity(), R.string.imi_feedback_submit_succ);
                finish();
                break;
            // Adds copied images until the cap is hit. With 3 stored and [A already present, B, C]
            // offered, A is skipped, B raises the count to 4, and the loop breaks before C.
            case MSG_FEEDBACK_ADD_IMAGE:
                // Read with the same key copyAlbum used when it filled the Bundle.
                ArrayList<AudioBean> list= msg.getData().getParcelableArrayList(IMAGE_DATA);
                for(int i=0;i<list.size();i++){
                    if (mImageItems.size() >= SCREENSHOT_LIMIT) {
                        break;
                    }
                    // Paths are compared by equality, so a copied file with the same path as one
                    // already added is not stored twice.
                    if(!mImageItems.containsKey(list.get(i).path)){
                        mImageItems.put(list.get(i).path, list.get(i));
                    }
                }
                refurbishImageAdapter();
                break;
            case MSG_FEEDBACK_ADD_VIDEO:
                // Unlike the image branch, reaching the video cap shows a toast before stopping.
                ArrayList<AudioBean> videoList= msg.getData().getParcelableArrayList(VIDEO_DATA);
                for(int i=0;i<videoList.size();i++){
                    if (mVideoItems.size() >= VIDEO_LIMIT) {
                        ToastUtil.showMessage(activity(), R.string.imi_feedback_upload_video_count_limit);
                        break;
                    }
                    if(!mVideoItems.containsKey(videoList.get(i).path)){
                        mVideoItems.put(videoList.get(i).path, videoList.get(i));
                    }
                }
                refurbishVideoAdapter();
                break;
            // Shows the generic failure toast without leaving the screen.
            case -1001:
                ToastUtil.showMessage(activity(), R.string.feedback_fail);
                break;
            default:
        }
    }

    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
        // Building both grids first makes the add tiles appear before any media exist.
        refurbishImageAdapter();
        refurbishVideoAdapter();
        // Runs once with whatever config is already known, and runs again after
        // getFeedBackConfigItem succeeds, so the default app location can be filled in later.
        initFeedbackState();
        getFeedBackConfigItem();
    }

    @Override
    public void initView() {
        ((TextView)findView(R.id.title_bar_title)).setText(R.string.imi_feedback_customer_service);
        mImageRecyclerView = (RecyclerView)findView(R.id.audio_list);
        mVideoRecyclerView = (RecyclerView)findView(R.id.video_list);

        mEdFeedbackType = (TextView)findView(R.id.tv_feedback_type);
        mEdFeedbackLocation = (TextView)findView(R.id.tv_feedback_location);
        mEdFeedbackIssue = (EditText)findView(R.id.ed_feedback_issue);
        //issue content word number
        mTvIssueLength = (TextView)findView(R.id.tv_issue_length);
        mTvScreenshotCount = (TextView)findView(R.id.tv_screenshot_count);
        mTvVideoCount = (TextView)findView(R.id.tv_video_count);
        mLlFeedbackType = (View)findView(R.id.ll_feedback_type);
        mLlFeedbackLocation = (View)findView(R.id.ll_feedback_location);
        mEdFeedbackEmail = (EditText)findView(R.id.ed_feedback_email);
        mIvagree = (CheckBox)findView(R.id.ivAgree);
        // The agree box decides on submit whether the phone log is uploaded; it ends up checked
        // only for device feedback because of the type check below.
        mIvagree.setChecked(true);
        mIvFeedbackLogIssue = (ImageView)findView(R.id.iv_feedback_log_issue);
        mLlFeedbackDeviceName = (View)findView(R.id.ll_feedback_device_name);
        mTvFeedbackDeviceName = (TextView)findView(R.id.tv_feedback_device_name);
        // Fills the counter text with the current count and the limit, e.g. "0" and "4" for an
        // empty form.
        mTvScreenshotCount.setText(String.format(getResources().getString(R.string.imi_upload_screenshot), String.valueOf(mImageItems.size()), String.valueOf(SCREENSHOT_LIMIT)));
        mTvVideoCount.setText(String.format(getResources().getString(R.string.imi_upload_screenshot), String.valueOf(mVideoItems.size()), String.valueOf(SCREENSHOT_LIMIT)));

        if (mFeedbackType == 1){
            mIvagree.setChecked(true);
        } else {
            mIvagree.setChecked(false);
        }

    }

    /**
     * refurbish image adapter
     */
    private void refurbishImageAdapter() {
        // Any open progress dialog is dismissed before the image grid is rebuilt.
        cancelXqProgressDialog();
        // Copies the map values in insertion order, so tiles appear in the order media were added.
        List<AudioBean> mImgItems = new ArrayList<>();

        for (Map.Entry<String, AudioBean> entry : mImageItems.entrySet()) {
            mImgItems.add(entry.getValue());
        }
        // With 2 images the list becomes 3 items, the last being the add tile; with 4 images no
        // add tile is shown.
        if(mImgItems.size() <SCREENSHOT_LIMIT){
            // placeholder item for adding an image
            AudioBean mAudioBean = new AudioBean();
            // Type 0 marks the image add tile; real images carry type 2.
            mAudioBean.mAudioType = 0;
            mImgItems.add(mAudioBean);
        }
        mTvScreenshotCount.setText(String.format(getResources().getString(R.string.imi_upload_screenshot), String.valueOf(mImageItems.size()), String.valueOf(SCREENSHOT_LIMIT)));
        createImageItemView(mImgItems);
    }

    /**
     * create image item view
     */
    private void createImageItemView(List<AudioBean> itemList) {
        // The first call wires the adapter, grid and click handling; later calls only swap the
        // data.
        if (mImageAdapter == null) {
            mImageAdapter = new FeedbackAudioAdapter(activity(), itemList, true);
            // Four columns per row.
            CustomGLayoutManager manager = new CustomGLayoutManager(activity(), 4);
            mImageRecyclerView.setLayoutManager(manager);
            mImageRecyclerView.setAdapter(mImageAdapter);
            mImageRecyclerView.addItemDecoration(new BaseItemDecoration(0, DisplayUtils.dip2px(activity(), 3), 0, 0));
            mImageAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(RecyclerView mRecyclerView, View view, int position)
                {
                    // Removes the map entry keyed by the tapped item's path and rebuilds, which
                    // brings the add tile back once the count drops below the limit.
                    if(view.getId()==R.id.iv_delete){
                        mImageItems.remove(mImageAdapter.getDate().get(position).path);
                        refurbishImageAdapter();
                    }else{
                        // Only the add tile opens the picker; taps on stored images do nothing
                        // here.
                        if (mImageAdapter.getDate().get(position).mAudioType == 0){
                            selectImage();
                        }
                    }
                }
            });
        } else {
            mImageAdapter.refurbishData(itemList);
        }
    }

    /**
     * refurbish video adapter
     */
    private void refurbishVideoAdapter() {
        // Builds the video tile list in insertion order, like refurbishImageAdapter.
        List<AudioBean> videoItems = new ArrayList<>();

        for (Map.Entry<String, AudioBean> entry : mVideoItems.entrySet()) {
            videoItems.add(entry.getValue());
        }
        // An add tile is appended while fewer than 2 videos are stored.
        if(videoItems.size() <VIDEO_LIMIT){
            // placeholder item for adding a video
            AudioBean mAudioBean = new AudioBean();
            // Type 1 marks the video add tile; real videos carry type 3.
            mAudioBean.mAudioType = 1;
            videoItems.add(mAudioBean);
        }
        mTvVideoCount.setText(String.format(getResources().getString(R.string.imi_upload_video), String.valueOf(mVideoItems.size()), String.valueOf(VIDEO_LIMIT)));
        createVideoItemView(videoItems);
    }

    /**
     * create video item view
     */
    private void createVideoItemView(List<AudioBean> itemList) {
        // Video grid uses the same one-time setup as the image grid.
        if (mVideoAdapter == null) {
            mVideoAdapter = new FeedbackAudioAdapter(activity(), itemList, true);
            CustomGLayoutManager manager = new CustomGLayoutManager(activity(), 4);
            mVideoRecyclerView.setLayoutManager(manager);
            mVideoRecyclerView.setAdapter(mVideoAdapter);
            mVideoRecyclerView.addItemDecoration(new BaseItemDecoration(0, DisplayUtils.dip2px(activity(), 3), 0, 0));
            mVideoAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(RecyclerView mRecyclerView, View view, int position)
                {
                    if(view.getId()==R.id.iv_delete){
                        // Deleting by path then refreshing restores the add tile below the limit.
                        mVideoItems.remove(mVideoAdapter.getDate().get(position).path);
                        refurbishVideoAdapter();
                    }else{
                        // Only the video add tile opens the video picker in openAudio.
                        if (mVideoAdapter.getDate().get(position).mAudioType == 1){
                            openAudio();
                        }
                    }
                }
            });
        } else {
            mVideoAdapter.refurbishData(itemList);
        }
    }


    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.next_step).setOnClickListener(this);
        mLlFeedbackType.setOnClickListener(this);
        mLlFeedbackLocation.setOnClickListener(this);
        mIvFeedbackLogIssue.setOnClickListener(this);
        mLlFeedbackDeviceName.setOnClickListener(this);
        // Only afterTextChanged updates the view; the other two callbacks are empty.
        mEdFeedbackIssue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw text including spaces, e.g. "12/1000".
                mTvIssueLength.setText(s.length()+"/" +ISSUE_MAX_LIMIT);
            }
        });
    }

    /**
     * check is feedback data is empty
     * @return
     */
    public boolean isEmpty(){
        // Only media and trimmed text count; a chosen type or location alone still counts as
        // empty, so back then leaves without asking.
        if (mImageItems.isEmpty() && mVideoItems.isEmpty()
                && mEdFeedbackIssue.getText().toString().trim().length() == 0
                && mEdFeedbackEmail.getText().toString().trim().length() == 0){
            return true;
        }
        return false;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled capture or pick leaves the lists
        // untouched.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK){
            if(!TextUtils.isEmpty(mCapturePath)) {
                // A camera photo beyond the cap is dropped silently and the grid is not refreshed.
                if (mImageItems.size() >= SCREENSHOT_LIMIT) {
                    return;
                }
                if(!mImageItems.containsKey(mCapturePath)){
                    // Type 2 marks a stored image, the same value copyAlbum assigns to copied
                    // images.
                    AudioBean audioBean = new AudioBean(mCapturePath,
                            "",
                            2);
                    mImageItems.put(mCapturePath, audioBean);
                }
                refurbishImageAdapter();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_VIDEO && resultCode == RESULT_OK){
            // The capture path is null when openCamera could not create the folder; the path is
            // the map key, so a repeated path is not added twice.
            if(mCapturePath != null) {
                if (mVideoItems.size() >= VIDEO_LIMIT) {
                    ToastUtil.showMessage(activity(), R.string.imi_feedback_upload_video_count_limit);
                    return;
                }
                if(!mVideoItems.containsKey(mCapturePath)){
                    // Type 3 marks a stored video, matching copyAlbum's value for copied videos.
                    AudioBean audioBean = new AudioBean(mCapturePath,
                            "",
                            3);
                    mVideoItems.put(mCapturePath, audioBean);
                }
                refurbishVideoAdapter();
            }
        }else if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            // A multi-select result arrives as ClipData; a single pick arrives through getData,
            // and ClipData is preferred when present.
            final List<Uri> files = new ArrayList<Uri>();
            if (data != null) {
                if(data.getClipData() != null){
                    ClipData clipdata = data.getClipData();
                    for(int i=0;i< clipdata.getItemCount();i++){
                        files.add(data.getClipData().getItemAt(i).getUri());
                    }
                }else if (data.getData() != null) {
                    files.add(data.getData());
                }
                // filterMedia queries metadata on this thread, while copyAlbum does the copying on
                // a background thread and reports back through the handler.
                copyAlbum(filterMedia(files, IMAGE_DATA), IMAGE_DATA);
            }
        } else if (requestCode == REQUEST_CODE_VIDEO && resultCode == RESULT_OK) {
            final List<Uri> files = new ArrayList<Uri>();
            if (data != null) {
                if(data.getClipData() != null){
                    ClipData clipdata = data.getClipData();
                    for(int i=0;i< clipdata.getItemCount();i++){
                        files.add(data.getClipData().getItemAt(i).getUri());
                    }
                }else if (data.getData() != null) {
                    files.add(data.getData());
                }
                copyAlbum(filterMedia(files, VIDEO_DATA), VIDEO_DATA);
            }
        }
    }

    /**
     * select multiple image
     */
    private void selectImage(){
        // Camera permission is requested before the popup opens, so a denial hides both the camera
        // and the album choices.
        FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestFail(String[] strings, String[] strings1, String[] strings2) {
                        ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
                    }

                    @Override
                    public void permissionRequestSuccess() {
                        // Item order defines the positions tested below: 0 is the camera and 1 is
                        // the album.
                        String[] items = {getResources().getString(R.string.user_info_icon_select_camera),
                                getResources().getString(R.string.selec_from_album)};
                        new CommonBottomPopupWindow(activity())
                                .setTitle(String.format(getResources().getString(R.string.imi_upload_screenshot), String.valueOf(mImageItems.size()), String.valueOf(SCREENSHOT_LIMIT)))
                                .setNegative(getResources().getString(R.string.cancel))
                                .setItems(items)
                                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                                    @Override
                                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean item) {
                                        if (0 == position){
                                            // The returned file path is kept for onActivityResult,
                                            // which uses it as the map key.
                                            mCapturePath = openCamera(activity(), REQUEST_CODE_CAMERA);
                                        }else if (1 == position){
                                            openAlbum(activity(), REQUEST_CODE_ALBUM);
                                        }
                                    }

                                    @Override
                                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean item) {

                                    }

                                    @Override
                                    public void onNegativeSelect() {

                                    }
                                })
                                .dismissInternal(true)
                                .build()
                                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0 ,0);
                    }
                }).createConfig()
                .setForceAllPermissionsGranted(false)
                .buildConfig()
                .startCheckPermission();
    }
    /**
     * select multiple video
     */
    private void openAudio(){
        // Video counterpart of selectImage, routing to the video capture and video gallery request
        // codes.
        FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.CAMERA)
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestFail(String[] strings, String[] strings1, String[] strings2) {
                        ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
                    }

                    @Override
                    public void permissionRequestSuccess() {
                        String[] items = {getResources().getString(R.string.user_info_icon_select_camera),
                                getResources().getString(R.string.selec_from_album)};
                        new CommonBottomPopupWindow(activity())
                                .setTitle(String.format(getResources().getString(R.string.imi_upload_video), String.valueOf(mVideoItems.size()), String.valueOf(VIDEO_LIMIT)))
                                .setNegative(getResources().getString(R.string.cancel))
                                .setItems(items)
                                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                                    @Override
                                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean item) {
                                        if (0 == position){
                                            // Video capture path is stored in the same field the
                                            // photo flow uses.
                                            mCapturePath = openCamera(activity(), REQUEST_CODE_CAMERA_VIDEO);
                                        }else if (1 == position){
                                            openAlbum(activity(), REQUEST_CODE_VIDEO);
                                        }
                                    }

                                    @Override
                                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean item) {

                                    }

                                    @Override
                                    public void onNegativeSelect() {

                                    }
                                })
                                .dismissInternal(true)
                                .build()
                                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0 ,0);
                    }
                }).createConfig()
                .setForceAllPermissionsGranted(false)
                .buildConfig()
                .startCheckPermission();
    }

    @Override
    public void onBackPressed() {
        // Content entered by the user triggers a confirmation dialog instead of leaving.
        if (!isEmpty()){
            showQuitIssue();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Title-bar back mirrors onBackPressed but calls finish directly.
        if (R.id.title_bar_return == viewId){
            if (!isEmpty()){
                showQuitIssue();
            }else{
                finish();
            }
        }else if (R.id.ll_feedback_type == viewId){
            selectType();
        }else if (R.id.ll_feedback_location == viewId){
            // The location row lists devices for type 1 and app problem codes for type 2; any
            // other type leaves the tap without effect.
            if (mFeedbackType == 1){
                selectDevice();
            }else if (mFeedbackType == 2){
                selectAppProblem();
            }
        }else if (R.id.next_step == viewId){
            // Starts validation and the submission chain.
            dealFeedback();
        }else if (R.id.iv_feedback_log_issue == viewId){
            showLogIssue();
        }else if (R.id.ll_feedback_device_name == viewId){
            selectDeviceName();
        }
    }

    /**
     * select device name
     */
    private void selectDeviceName() {
        /**
         * Gets all the model data and matches it according to model
         */
        List<ILModels.ModelInfosBean> modelsList = IMIServerConfigApi.getInstance().getIMIModels().getModelsList();
        // Keyed by model, so several entries of the same model collapse into one and the last name
        // wins; HashMap iteration means the list order does not follow the source list.
        Map<String, String> map = new HashMap<>();
        //Remove the duplicate device model data from the data selected for the drop-down box
        for (int i = 0; i < modelsList.size(); i++) {
            map.put(modelsList.get(i).getModel(),modelsList.get(i).getName());
        }
        List list = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Label and value are both the model name, so the chosen value is exactly the
            // displayed text.
            list.add(new ImiFeedbackSelectDialog.ItemBean(entry.getValue(), entry.getValue()));
        }

        new ImiFeedbackSelectDialog<String>(activity(), list, R.layout.imi_dialog_list)
                .setOnItemSelectListener(new ImiFeedbackSelectDialog.OnItemSelectListener<String>() {
                    @Override
                    public void onItemSelect(ImiFeedbackSelectDialog.ItemBean<String> item) {
                        // dealFeedback requires this value when the location is the device-bind
                        // label.
                        mFeedbackDeviceName = item.value;
                        mTvFeedbackDeviceName.setText(mFeedbackDeviceName);
                    }
                })
                .create()
                .showAsDropDown(mLlFeedbackLocation);
    }

    /**
     * show log issue tips
     */
    private void showLogIssue() {
        // Informational dialog with only a confirm button; the link movement method lets links
        // inside the title text be tapped.
        ImiDialogV2 mLogDialog = ImiDialogV2.show(activity());
        mLogDialog.getTitleView().setText(R.string.imi_feedback_log_alert);
        mLogDialog.getTitleView().setGravity(Gravity.START);
        mLogDialog.setCancelButtonShow(false);
        mLogDialog.setPositiveButton(R.string.know_button);
        mLogDialog.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        mLogDialog.setOnClickDecisionListener(new ImiDialogV2.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {

            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }

    /**
     * show quit quest
     */
    private void showQuitIssue() {
        // Confirming discards the form by finishing; cancelling keeps the user on the screen.
        ImiDialogV2 mFeedbackQuitDialog = ImiDialogV2.show(activity());
        mFeedbackQuitDialog.getTitleView().setText(R.string.imi_feedback_issue_not_empty_alert);
        mFeedbackQuitDialog.getTitleView().setGravity(Gravity.CENTER_HORIZONTAL);
        mFeedbackQuitDialog.setCancelButtonShow(true);
        mFeedbackQuitDialog.setPositiveButton(R.string.ok_button);
        mFeedbackQuitDialog.getTitleView().setMovementMethod(LinkMovementMethod.getInstance());
        mFeedbackQuitDialog.setOnClickDecisionListener(new ImiDialogV2.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                finish();
            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }

    /**
     * select submit feedback type
     */
    private void selectType() {
        // The app option is always offered; the device option is added only when the device list
        // is not empty.
        List list = new ArrayList<>();
        List<DeviceInfo> mDevList = IndependentHelper.getCommDeviceManager().getDevList();
        list.add(new ImiFeedbackSelectDialog.ItemBean(getResources().getString(R.string.imi_feedback_add_type_app), Integer.valueOf(2)));
        if (!mDevList.isEmpty()) {
            list.add(new ImiFeedbackSelectDialog.ItemBean(getResources().getString(R.string.imi_feedback_add_type_device), Integer.valueOf(1)));
        }

        new ImiFeedbackSelectDialog<Integer>(activity(), list, R.layout.imi_dialog_list)
                .setOnItemSelectListener(new ImiFeedbackSelectDialog.OnItemSelectListener<Integer>() {
                    @Override
                    public void onItemSelect(ImiFeedbackSelectDialog.ItemBean<Integer> item) {
                        // Location means a model for type 1 and a label for type 2, so switching
                        // type clears it to avoid carrying a value of the wrong kind.
                        if (mFeedbackType != item.value){
                            mEdFeedbackLocation.setText("");
                            mFeedbackLocation = "";
                        }
                        mFeedbackType = item.value;
                        mEdFeedbackType.setText(item.key);
                        // Leaving the app type clears and hides the device name; selecting the app
                        // type does not show it until the device-bind location is picked.
                        if (mFeedbackType != 2) {
                            mFeedbackDeviceName = "";
                            mTvFeedbackDeviceName.setText(mFeedbackDeviceName);
                            mLlFeedbackDeviceName.setVisibility(View.GONE);
                        }

                    }
                })
                .create()
                .showAsDropDown(mLlFeedbackType);
    }

    /**
     * select device
     */
    private void selectDevice() {
        // Keeps one device per model, the last one seen, and passes the model to the dialog item.
        devList = IndependentHelper.getCommDeviceManager().getDevList();
        Map<String, DeviceInfo> map = new HashMap<>();
        //Remove the duplicate device model data from the data selected for the drop-down box
        for (int i = 0; i < devList.size(); i++) {
            map.put(devList.get(i).getModel(), devList.get(i));
        }
        List list = new ArrayList<>();
        for (Map.Entry<String, DeviceInfo> entry : map.entrySet()) {
            DeviceInfo deviceInfo = entry.getValue();
            list.add(new ImiFeedbackSelectDialog.ItemBean(deviceInfo.getName(), deviceInfo, deviceInfo.getModel()));
        }

        new ImiFeedbackSelectDialog<DeviceInfo>(activity(), list, R.layout.imi_dialog_list)
                .setOnItemSelectListener(new ImiFeedbackSelectDialog.OnItemSelectListener<DeviceInfo>() {
                    @Override
                    public void onItemSelect(ImiFeedbackSelectDialog.ItemBean<DeviceInfo> item) {
                        // The model feeds the log-time request, the label shows the device name,
                        // and the stored location is the model string.
                        mMode = item.mModel;
                        mEdFeedbackLocation.setText(item.key);
                        mFeedbackLocation = item.value.getModel();
                    }
                })
                .create()
                .showAsDropDown(mLlFeedbackLocation);
    }

    /**
     * select App problem
     */
    private void selectAppProblem() {
        // When config never loaded, an empty list is used so the dialog opens with no entries.
        if (mFeedBackConfigItems == null) {
            mFeedBackConfigItems = new ArrayList<>();
        }
        List list = new ArrayList<>();
        for (int i = 0; i < mFeedBackConfigItems.size(); i++) {
            // The config name is looked up as a string resource name; 0 means no such resource,
            // and the code then chooses a fallback label, with unknown codes using the generic
            // one.
            int resId = CPResourceUtil.getStringId(activity(), mFeedBackConfigItems.get(i).getName());
            if (resId == 0) {
                switch (mFeedBackConfigItems.get(i).getCode()) {
                    case "SBBD":
                        resId = R.string.imi_feedback_device_bind;
                        break;
                    case "ZH":
                        resId = R.string.account_name_hint;
                        break;
                    case "QT":
                        resId = R.string.imi_feedback_other;
                        break;
                    default:
                        resId = R.string.imi_feedback_more_ux;
                        break;
                }
            }
            // Each item shows the resolved label and carries the config code as its value.
            list.add(new ImiFeedbackSelectDialog.ItemBean(getResources().getString(resId), mFeedBackConfigItems.get(i).getCode()));
        }

        new ImiFeedbackSelectDialog<String>(activity(), list, R.layout.imi_dialog_list)
                .setOnItemSelectListener(new ImiFeedbackSelectDialog.OnItemSelectListener<String>() {
                    @Override
                    public void onItemSelect(ImiFeedbackSelectDialog.ItemBean<String> item) {
                        mEdFeedbackLocation.setText(item.key);
                        // The displayed label, not the code, becomes the submitted location.
                        mFeedbackLocation = item.key;
                        // The device-name row appears only when the chosen label equals the
                        // device-bind label.
                        if (TextUtils.equals(mFeedbackLocation, getResources().getString(R.string.imi_feedback_device_bind))) {
                            mLlFeedbackDeviceName.setVisibility(View.VISIBLE);
                        } else {
                            mLlFeedbackDeviceName.setVisibility(View.GONE);
                        }

                    }
                })
                .create()
                .showAsDropDown(mLlFeedbackLocation);
    }


    /**
     * call the camera interface
     * @param activity
     */
    public String openCamera(Activity activity, int requestCode) {
        Intent intent;
        String fileName;
        // The file is named after the current millisecond count with a .mp4 or .jpg extension in
        // the cache "feedback" folder.
        if (REQUEST_CODE_CAMERA_VIDEO == requestCode){
            fileName = System.currentTimeMillis() + ".mp4";
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // A quality value of 1 asks the capture app for high quality.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        }else{
            fileName = System.currentTimeMillis() + ".jpg";
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        String savePath = ToolFile.getDiskCacheDir(this) + File.separator + "feedback" + File.separator;
        Uri uri;
        // If the folder cannot be created, no camera is started and null is returned.
        if (ToolFile.createDir(savePath)) {
            File savedir = new File(savePath + fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //In software version N or higher, there is a problem sharing resources across applications through file: // Uri (using file: // uri will result in an exception).
                //If you need to share resources across applications, you must use content: // Uri to access.

                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the package name plus ".provider" and must match the
                // FileProvider declared for this app.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", savedir);
            } else {
                uri = Uri.fromFile(savedir);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, requestCode);
            // The absolute path returned here is later used by onActivityResult as the map key.
            return savedir.getAbsolutePath();
        }
        return null;
    }

    /**
     * upload feedback content
     */
    private void dealFeedback() {

        // Checks run in order and the first failure shows its toast and stops, e.g. an issue text
        // of "abc" passes the earlier checks and fails the minimum of 5.
        if (TextUtils.isEmpty(mEdFeedbackType.getText())){
            ToastUtil.showMessage(activity(), R.string.imi_feedback_error_type);
        }else if (TextUtils.isEmpty(mEdFeedbackLocation.getText())){
            ToastUtil.showMessage(activity(), R.string.imi_feedback_error_position);
        }else if (TextUtils.equals(mFeedbackLocation, getResources().getString(R.string.imi_feedback_device_bind)) && TextUtils.isEmpty(mFeedbackDeviceName)) {
            ToastUtil.showMessage(activity(), R.string.imi_feedback_error_desc4);
        }else if (TextUtils.isEmpty(mEdFeedbackIssue.getText())){
            ToastUtil.showMessage(activity(), R.string.imi_feedback_error_desc1);
        }else if (mEdFeedbackIssue.getText().toString().length() < ISSUE_MIN_LIMIT){
            ToastUtil.showMessage(activity(), R.string.imi_feedback_error_desc2);
        }else if(mEdFeedbackIssue.getText().toString().length() > ISSUE_MAX_LIMIT){
            ToastUtil.showMessage(activity(), R.string.imi_feedback_error_desc3);
        }else{
            // Three paths follow: media present goes through upload URLs and media upload, no
            // media with the box checked uploads the log, and otherwise the feedback is submitted
            // directly.
            if (mImageItems.size() > 0 || mVideoItems.size() > 0) {
                // Collects one extension per item, images first and then videos, e.g.
                // ".../feedback/1.jpg" gives "jpg"; uploadMedia later pairs the returned URLs with
                // the items in this same order.
                List<String> typeList = new ArrayList<>();
                String imageName;
                for (Map.Entry<String, AudioBean> entry : mImageItems.entrySet()) {
                    imageName = entry.getKey();
                    if (!TextUtils.isEmpty(imageName) && imageName.lastIndexOf(".") > 0) {
                        typeList.add(imageName.substring(imageName.lastIndexOf(".") + 1));
                    }
                }
                for (Map.Entry<String, AudioBean> entry : mVideoItems.entrySet()) {
                    imageName = entry.getKey();
                    if (!TextUtils.isEmpty(imageName) && imageName.lastIndexOf(".") > 0) {
                        typeList.add(imageName.substring(imageName.lastIndexOf(".") + 1));
                    }
                }
                getBatchUploadUrl(typeList);
            }else if(mIvagree.isChecked()){
                // uploadLog calls submitFeedback from its own success callback, so no submit
                // happens here.
                uploadLog();
                // The log-time request goes out only when a device model was chosen.
                if (!TextUtils.isEmpty(mMode)) {
                    UploadLogTime();
                }
            }else {

                // Both maps are empty on this path, so the URL lists stay empty.
                List<String> imageUrlList = new ArrayList<>();
                List<String> videoUrlList = new ArrayList<>();
                for (Map.Entry<String, AudioBean> entry : mImageItems.entrySet()) {
                    AudioBean audioBean = entry.getValue();
                    imageUrlList.add(audioBean.uploadPath);
                }
                for (Map.Entry<String, AudioBean> entry : mVideoItems.entrySet()) {
                    AudioBean audioBean = entry.getValue();
                    videoUrlList.add(audioBean.uploadPath);
                }
                // Version is prefixed with "android".
                String systemVersion = "android" + SystemUtil.getSystemVersion();
                String systemModel = SystemUtil.getSystemModel();
                submitFeedback(mFeedbackType, mFeedbackLocation, mEdFeedbackIssue.getText().toString(), mFeedbackDeviceName, imageUrlList, videoUrlList, mEdFeedbackEmail.getText().toString(), "",systemVersion,systemModel);
            }
        }
    }

    /**
     * upload device log time
     */
    private void UploadLogTime() {
        // The expiration is now plus one day, e.g. now T gives T + 86,400,000 ms.
        InvokeServiceRequest invokeServiceRequest = new InvokeServiceRequest();
        //Valid time for log reporting
        long sLastDay = System.currentTimeMillis()+TIME_MILLISECOND;
        //Log to upload device
        Map<String, String> paramMap = new HashMap<>();
        for (int i = 0; i < devList.size(); i++) {
            DeviceInfo mDevicesBean = devList.get(i);
            Log.i(TAG, "UploadLogTime: " + mDevicesBean.toString());
            // Every listed device whose model equals the chosen model gets its own request.
            if (TextUtils.equals(mDevicesBean.getModel(), mMode)) {
                paramMap.put("expirationTime", "" + sLastDay);
                invokeServiceRequest.setArgs(paramMap);
                // The argument map is serialized and parsed back so it can be passed as a
                // JSONObject.
                JSONObject resultObject = JSON.parseObject(JSON.toJSONString(invokeServiceRequest.args));
                // The outcome is only logged, so a failure here does not affect feedback
                // submission.
                ILIotKit.getThingManager().invokeService(mDevicesBean.getDeviceId(), "UploadLogTime", resultObject, new ILCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Ilog.d(TAG, "onSuccess:");
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "onFailed:" + e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * get feedback config items
     */
    private void getFeedBackConfigItem(){
        // The config list is assigned in the callback and the UI refresh is posted to the handler;
        // on failure the list stays null and selectAppProblem shows an empty list.
        FeedbackManager.getInstance().getFeedBackConfigItemV2( new ILCallback<List<FeedBackConfigItem>>() {
            @Override
            public void onSuccess(List<FeedBackConfigItem> data) {
                mFeedBackConfigItems = data;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initFeedbackState();
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {

            }
        });
    }

    /**
     * edit init feedback state
     */
    private void initFeedbackState() {
        // For type 1 the incoming model is resolved to the device name for display, and the
        // location keeps the model.
        if (mFeedbackType==1){
            mEdFeedbackType.setText(R.string.imi_feedback_add_type_device);
            // Without a location from the intent, the device-type label is set but no device is
            // chosen.
            if (!TextUtils.isEmpty(mFeedbackLocation)) {
                devList = IndependentHelper.getCommDeviceManager().getDevList();
                for (int i=0;i<devList.size();i++){
                    if (devList.get(i).getModel().equals(mFeedbackLocation)){
                        mMode = devList.get(i).getModel();
                        mEdFeedbackLocation.setText(devList.get(i).getName());
                        break;
                    }
                }
            }
        }else if (mFeedbackType==2){
            mEdFeedbackType.setText(R.string.imi_feedback_add_type_app);
            // A location from the intent is shown as given; otherwise the first config item
            // supplies a default label once config is loaded.
            if (!TextUtils.isEmpty(mFeedbackLocation)) {
                mEdFeedbackLocation.setText(mFeedbackLocation);
            } else {
                // On the first call from initData the config is still null, so the default is
                // filled only on the second call; a location the user already picked is kept
                // because it is no longer empty.
                if (mFeedBackConfigItems != null && !mFeedBackConfigItems.isEmpty()) {
                    // Same name-then-code resolution as selectAppProblem.
                    int resId = CPResourceUtil.getStringId(activity(), mFeedBackConfigItems.get(0).getName());
                    if (resId == 0) {
                        switch (mFeedBackConfigItems.get(0).getCode()) {
                            case "SBBD":
                                resId = R.string.imi_feedback_device_bind;
                                break;
                            case "ZH":
                                resId = R.string.account_name_hint;
                                break;
                            case "QT":
                                resId = R.string.imi_feedback_other;
                                break;
                            default:
                                resId = R.string.imi_feedback_more_ux;
                                break;
                        }
                    }
                    mFeedbackLocation = getResources().getString(resId);
                    mEdFeedbackLocation.setText(mFeedbackLocation);
                }
            }
            // The device-name row and any name from the intent are shown only for the device-bind
            // label.
            if (TextUtils.equals(mFeedbackLocation, getResources().getString(R.string.imi_feedback_device_bind))) {
                mLlFeedbackDeviceName.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mFeedbackDeviceName)) {
                    mTvFeedbackDeviceName.setText(mFeedbackDeviceName);
                }
            } else {
                mLlFeedbackDeviceName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * get batch upload url
     * @param imageUrlList file extensions of the media to upload
     */
    private void getBatchUploadUrl(List<String> imageUrlList) {
        // Shows the progress dialog that stays up through upload and submit; uploadMedia pairs the
        // returned entries with the media by position.
        showXqProgressDialog();
        FeedbackManager.getInstance().getBatchUploadUrl(imageUrlList, new ILCallback<List<UploadBean>>() {
            @Override
            public void onSuccess(List<UploadBean> data) {
                uploadMedia(data);
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.feedback_fail));
            }
        });
    }

    /**
     * Null until the config fetch succeeds or selectAppProblem replaces it with an empty list.
     */
    private List<FeedBackConfigItem> mFeedBackConfigItems;

    private void submitFeedback(final int feedbackType, String type, String feedbackDescribe, String mFeedbackDeviceName, List<String> imageList, List<String> videoList, String email, String uploadPath, String systemVersion, String systemModel) {
        // The dialog call does nothing when a dialog from an earlier step is still showing.
        showXqProgressDialog();
        FeedbackManager.getInstance().submitFeedback(feedbackType, type, feedbackDescribe, mFeedbackDeviceName, imageList, videoList, email, uploadPath , systemVersion,systemModel, new ILCallback<FeedbackBean>() {
            @Override
            public void onSuccess(FeedbackBean data) {
                cancelXqProgressDialog();

                // Routing through the handler lets handleMessage show the toast and finish the
                // screen.
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.feedback_fail);
            }
        });
    }

    /**
     * upload phone log
     */
    private void uploadLog() {
        // On success the callback builds the final lists and submits with the returned upload
        // path.
        showXqProgressDialog();
        FeedbackManager.getInstance().upLoadLog( "", new ImiCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean data) {
                // The lists read uploadPath values that uploadMedia filled, or stay empty when no
                // media were attached.
                List<String> imageUrlList = new ArrayList<>();
                List<String> videoUrlList = new ArrayList<>();
                for (Map.Entry<String, AudioBean> entry : mImageItems.entrySet()) {
                    AudioBean audioBean = entry.getValue();
                    imageUrlList.add(audioBean.uploadPath);
                }
                for (Map.Entry<String, AudioBean> entry : mVideoItems.entrySet()) {
                    AudioBean audioBean = entry.getValue();
                    videoUrlList.add(audioBean.uploadPath);
                }
                String mUpPath = "";
                // A null result leaves the log path empty.
                if (data!=null) {
                    mUpPath = data.getUploadPath();
                }


                String systemVersion = "android" + SystemUtil.getSystemVersion();
                String systemModel = SystemUtil.getSystemModel();
                submitFeedback(mFeedbackType, mFeedbackLocation, mEdFeedbackIssue.getText().toString(), mFeedbackDeviceName, imageUrlList, videoUrlList, mEdFeedbackEmail.getText().toString(), mUpPath,systemVersion,systemModel);

            }

            @Override
            public void onFailed(int code, String message) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.feedback_fail));
            }
        });
    }

    /**
     * upload feedback media
     * @param list
     */
    private void uploadMedia(List<UploadBean> list) {
        // One index runs across images then videos, so with 2 images, 1 video and 3 returned
        // entries the images get entries 0 and 1 and the video gets entry 2; items beyond the
        // returned list keep no upload fields and are left out of the map.
        Map<String, String> uploadPathMap = new HashMap<>();
        int index = 0;
        for (Map.Entry<String, AudioBean> entry : mImageItems.entrySet()) {
            if(list.size()>index){
                AudioBean audioBean = entry.getValue();
                audioBean.uploadUri = list.get(index).getUploadUri();
                audioBean.uploadPath = list.get(index).getUploadPath();
                // Maps each local file path to the URI it should be uploaded to.
                uploadPathMap.put(entry.getKey(),  audioBean.uploadUri);
            }
            index++;
        }
        for (Map.Entry<String, AudioBean> entry : mVideoItems.entrySet()) {
            if(list.size()>index){
                AudioBean audioBean = entry.getValue();
                audioBean.uploadUri = list.get(index).getUploadUri();
                audioBean.uploadPath = list.get(index).getUploadPath();
                uploadPathMap.put(entry.getKey(),  audioBean.uploadUri);
            }
            index++;
        }


        // The activity hash code tags this task so onDestroy can remove it with the same key.
        FeedbackManager.getInstance().upLoadFeedbackMedia(hashCode(), uploadPathMap, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                //upload success
                if (mIvagree.isChecked()) {
                    uploadLog();
                    if (!TextUtils.isEmpty(mMode)) {
                        UploadLogTime();
                    }
                }else{
                    List<String> imageUrlList = new ArrayList<>();
                    List<String> videoUrlList = new ArrayList<>();
                    for (Map.Entry<String, AudioBean> entry : mImageItems.entrySet()) {
                        AudioBean audioBean = entry.getValue();
                        imageUrlList.add(audioBean.uploadPath);
                    }
                    for (Map.Entry<String, AudioBean> entry : mVideoItems.entrySet()) {
                        AudioBean audioBean = entry.getValue();
                        videoUrlList.add(audioBean.uploadPath);
                    }

                    String systemVersion = "android" + SystemUtil.getSystemVersion();
                    String systemModel = SystemUtil.getSystemModel();
                    submitFeedback(mFeedbackType, mFeedbackLocation, mEdFeedbackIssue.getText().toString(), mFeedbackDeviceName, imageUrlList, videoUrlList, mEdFeedbackEmail.getText().toString(), "",systemVersion,systemModel);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                //upload fail
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), getResources().getString(R.string.feedback_fail));
            }
        });
    }

    /**
     * Skips creating a dialog when one is already showing, so chained steps share a single dialog;
     * it runs on the UI thread because callbacks may call it from elsewhere.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(new Runnable() {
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

    /**
     * hide loading
     */
    protected void cancelXqProgressDialog() {
        // Clearing the field lets the next show create a new dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the media upload task registered under this activity's hash code.
        FeedbackManager.getInstance().removeTask(hashCode());
    }


    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, added to the current time in UploadLogTime.
     */
    private static final Long TIME_MILLISECOND = 24*60 * 60 * 1000L;


    /**
     * call the album interface
     * @param activity
     */
    public void openAlbum(Activity activity, int requestCode) {
        Intent intent;
        if (REQUEST_CODE_VIDEO == requestCode){
            // Picks from the video or image collection depending on the request code; multi-select
            // results come back as ClipData.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }else{
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * copy selected album to share path
     *
     * @param mediaInfos
     */
    private void copyAlbum(final List<MediaStoreUtil.MediaInfo> mediaInfos, final String dataType) {
        // Same cache folder that openCamera writes to.
        String savePath = ToolFile.getDiskCacheDir(activity()) + File.separator + "feedback" + File.separator;
        // Copying runs off the UI thread; results go back only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list posts nothing.
                if(mediaInfos != null && mediaInfos.size() > 0) {
                    ArrayList<AudioBean> files = new ArrayList<>();
                    try {
                        for(int i=0;i<mediaInfos.size();i++){
                            // The target keeps the file's display name; a name such as "../x.jpg"
                            // that resolves outside the folder is skipped.
                            File toFile = new File(savePath, mediaInfos.get(i).name);
                            if (!isInsideDir(new File(savePath), toFile)) {
                                continue;
                            }

                            int itemAudioType = IMAGE_DATA.equals(dataType) ? 2 : 3;
                            // An existing file of the same size is reused without copying; a
                            // different-size or non-file entry is deleted and recopied. Picking
                            // the same photo twice yields the same path, which handleMessage then
                            // drops as a duplicate.
                            if (toFile.exists()) {
                                if (toFile.isFile() && toFile.length() == mediaInfos.get(i).size) {
                                    files.add(new AudioBean(toFile.getAbsolutePath(), "", itemAudioType));
                                    continue;
                                } else {
                                    toFile.delete();
                                }
                            }

                            String toPath = toFile.getAbsolutePath();
                            // Only successful copies are reported back.
                            boolean isComplete = AndroidQTransformUtils.copyPublicMedia(activity(), mediaInfos.get(i).mUri, toPath);

                            if (isComplete) {
                                files.add(new AudioBean(toPath, "", itemAudioType));
                            }
                        }
                        if (mHandler != null) {
                            // The message code follows the data type and the Bundle key is the
                            // data type, matching what handleMessage reads.
                            Message message = IMAGE_DATA.equals(dataType) ? mHandler.obtainMessage(MSG_FEEDBACK_ADD_IMAGE) : mHandler.obtainMessage(MSG_FEEDBACK_ADD_VIDEO);
                            Bundle data = new Bundle();
                            data.putParcelableArrayList(dataType, files);
                            message.setData(data);
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                        // Any exception abandons the whole batch; nothing is posted and the error
                        // is only logged.
                        Ilog.e(TAG, " copyAlbum error" + e.toString());
                    }
                }
            }
        }).start();
    }



    /**
     * Canonical paths resolve "..", and the appended separator keeps a sibling such as
     * ".../feedback2/a" from matching ".../feedback".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * filter unavailable Media
     *
     * @param loadFiles
     * @return
     */
    private List<MediaStoreUtil.MediaInfo> filterMedia(List<Uri> loadFiles, String dataType){
        // Runs one query per picked URI for id, MIME type, display name and size, keeping only
        // rows that pass the type and size rules.
        List<MediaStoreUtil.MediaInfo> mediaFiles = new ArrayList<>();
        if(loadFiles != null && loadFiles.size() > 0) {
            for (int i = 0; i < loadFiles.size(); i++) {
                ContentResolver cr = activity().getContentResolver();
                String [] proj={ "_id","mime_type", "_display_name", "_size"};
                Cursor cursor=cr.query(loadFiles.get(i), proj, "", null, "date_added DESC");
                if (cursor != null) {
                    int idIndex = cursor.getColumnIndex("_id");
                    int mediaIndex = cursor.getColumnIndex("mime_type");
                    int fileNameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");
                    while (cursor.moveToNext()){
                        MediaStoreUtil.MediaInfo mediaInfo = new MediaStoreUtil.MediaInfo();
                        mediaInfo.id = cursor.getInt(idIndex);
                        mediaInfo.mUri = loadFiles.get(i);
                        mediaInfo.mimeType = cursor.getString(mediaIndex);
                        mediaInfo.name = cursor.getString(fileNameIndex);
                        mediaInfo.size = cursor.getLong(sizeIndex);
                        if (TextUtils.isEmpty(mediaInfo.mimeType)) {
                            continue;
                        }else if (IMAGE_DATA.equals(dataType)) {
                            if (!mediaInfo.mimeType.startsWith("image/")) {
                                continue;
                            }else if (mediaInfo.size > 10485760L){
                                //Screenshot file size limit ten m
                                ToastUtil.showMessage(activity(), R.string.imi_feedback_error_image);
                                continue;
                            }
                        }else if (VIDEO_DATA.equals(dataType)) {
                            if (!mediaInfo.mimeType.startsWith("video/")) {
                                continue;
                            }else if (mediaInfo.size > 314572800L){
                                //Video file size limit 300 M
                                ToastUtil.showMessage(activity(), R.string.imi_feedback_error_vedio);
                                continue;
                            }
                        }
                        mediaFiles.add(mediaInfo);
                    }
                    // Closed once all rows have been read.
                    cursor.close();
                }
            }
        }
        return mediaFiles;
    }

}

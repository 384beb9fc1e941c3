/*
 * Turns a row picked in the bottom popup into a video request: row 0 starts the camera and row 1
 * opens the album. Each row uses its own request code, so the activity can tell the results apart.
 */
package com.veldevan.imifeedbackmodule.activity

import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditViewModel
import com.fentaria.view.CommonBottomPopupWindow

/**
 * Handles the camera / album choice when adding a video to the feedback.
 */
class AudioSourceSelectListener(private val activity: FeedbackEditActivity) : CommonBottomPopupWindow.OnItemSelectListener {

    override fun onItemSelect(position: Int, itemBean: CommonBottomPopupWindow.ItemBean<*>?) {
        when (position) {
            // Only the camera branch keeps a path, on the activity, to be read when the result
            // returns.
            0 -> activity.mCameraPath = FeedbackEditViewModel.openCamera(activity.activity(), FeedbackEditActivity.REQUEST_CODE_CAMERA_VIDEO)
            1 -> FeedbackEditViewModel.openAlbum(activity.activity(), FeedbackEditActivity.REQUEST_CODE_VIDEO)
        }
    }

    override fun onPositiveSelect(itemBean: CommonBottomPopupWindow.ItemBean<*>?) {}
    override fun onNegativeSelect() {}
}

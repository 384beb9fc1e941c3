/*
 * Turns a row picked in the bottom popup into an image request: row 0 opens the camera and row 1
 * opens the album. Each row is tagged with its own request code for the activity's result
 * handling.
 */
package com.veldevan.imifeedbackmodule.activity

import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditViewModel
import com.fentaria.view.CommonBottomPopupWindow

/**
 * Handles the camera / album choice when adding an image to the feedback.
 */
class ImageSourceSelectListener(private val activity: FeedbackEditActivity) : CommonBottomPopupWindow.OnItemSelectListener {
    override fun onItemSelect(position: Int, itemBean: CommonBottomPopupWindow.ItemBean<*>?) {
        when (position) {
            // Only the camera branch stores a path on the activity, for reading when the photo
            // result arrives.
            0 -> activity.mCameraPath = FeedbackEditViewModel.openCamera(activity.activity(), FeedbackEditActivity.REQUEST_CODE_CAMERA)
            1 -> FeedbackEditViewModel.openAlbum(activity.activity(), FeedbackEditActivity.REQUEST_CODE_ALBUM)
        }
    }

    override fun onPositiveSelect(itemBean: CommonBottomPopupWindow.ItemBean<*>?) {}
    override fun onNegativeSelect() {}
}

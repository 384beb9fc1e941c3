/*
 * Click listener that captures an ItemClickHandler and nine views at construction and, on each
 * click, hands all of them plus the clicked view to the handler's static applyEventRecord. It
 * holds no logic of its own, so whatever a click changes is decided by that handler working on the
 * views captured here.
 */
package com.melvenex.cameralib.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class FileManagerViewClickListener implements View.OnClickListener {
   public final FileManagerSettingActivity.ItemClickHandler outer;
   public final ImageView backIcon;
   public final TextView titleText;
   public final TextView statusText;
   public final ImageView iconView;
   public final TextView logInfoText;
   public final TextView pauseText;
   public final ImageView secondIcon;
   public final TextView firstActionText;
   public final TextView secondActionText;

   public FileManagerViewClickListener(FileManagerSettingActivity.ItemClickHandler outer, ImageView backIcon, TextView titleText, TextView statusText, ImageView iconView, TextView logInfoText, TextView pauseText, ImageView secondIcon, TextView firstActionText, TextView secondActionText) {
      this.outer = outer;
      this.backIcon = backIcon;
      this.titleText = titleText;
      this.statusText = statusText;
      this.iconView = iconView;
      this.logInfoText = logInfoText;
      this.pauseText = pauseText;
      this.secondIcon = secondIcon;
      this.firstActionText = firstActionText;
      this.secondActionText = secondActionText;
   }

   @Override
   public final void onClick(View view) {
      // Arguments go in the same order the constructor received them, with the clicked view last;
      // reordering the constructor parameters would pass the views to the wrong slots.
      FileManagerSettingActivity.ItemClickHandler.applyEventRecord(this.outer, this.backIcon, this.titleText, this.statusText, this.iconView, this.logInfoText, this.pauseText, this.secondIcon, this.firstActionText, this.secondActionText, view);
   }
}

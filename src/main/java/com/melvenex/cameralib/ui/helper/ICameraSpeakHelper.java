/*
 * Contract for push-to-talk: initView binds the page's views, startSpeak and stopSpeak bracket one
 * talk, and onDestroy releases the helper.
 */
package com.melvenex.cameralib.ui.helper;

import android.view.View;

/**
 * Push-to-talk on a camera page (CameraSpeakHelper: starts talking after a short hold, shows the
 * level while talking, stops on release).
 */
public interface ICameraSpeakHelper {

    void initView(View rootView);

    void startSpeak();

    void stopSpeak();

    void onDestroy();
}

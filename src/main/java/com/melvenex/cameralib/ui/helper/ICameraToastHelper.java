/*
 * Contract for camera notices keyed by ToastType. initView maps each kind to the view it appears
 * in, createToast makes a notice of one kind, and dismissToast or dismissToastAll remove notices
 * by kind.
 */
package com.melvenex.cameralib.ui.helper;

import android.view.View;

import java.util.Map;

/**
 * The little notices over a camera's live view (snapshot taken, recording time, recording saved,
 * talking): each kind of notice has its place (a root view given in initView), is created with an
 * optional tap action and dismissed by kind.
 *
 * @param <T> the view a notice is
 */
public interface ICameraToastHelper<T> {

    /**
     * Each kind is both the key in the initView map and the handle dismissToast takes.
     */
    enum ToastType {
        DEFAULT,
        SNAP_FINISH,
        RECORD_TIME,
        RECORD_FINISH,
        SPEAK,
        SPEAK_HINT
    }

    void initView(Map<ToastType, View> rootView);

    T createToast(ToastType toastType, View.OnClickListener onClickListener);

    void dismissToast(ToastType toastType);

    void dismissToastAll();

    void onDestroy();
}

/*
 * Fragment counterpart of the MVP activity base. Unlike the activity, it binds the presenter after
 * the superclass onCreate. onDestroy unbinds the view and then disposes the presenter's collected
 * subscriptions.
 */
package com.veldevan.base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.base.BaseFragment;

/**
 * mvp fragment基类
 */
public abstract class BaseMvpFragment<P extends BasePresenter, CONTRACT> extends BaseFragment {
    protected P presenter;

    public abstract P getPresenter();

    public abstract CONTRACT getContract();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenter();
        presenter.bindView(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unBindView();
        presenter.getmDisposableList().dispose();
    }


}

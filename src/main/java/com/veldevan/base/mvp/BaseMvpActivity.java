/*
 * Base activity for MVP screens. Before the superclass onCreate runs, it gets the presenter from
 * the subclass and binds itself as the view. On destroy it unbinds the view and disposes the
 * subscriptions the presenter collected.
 */
package com.veldevan.base.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veldevan.base.BaseActivity;

/**
 * mvp activity基类
 */
public abstract class BaseMvpActivity<P extends BasePresenter, CONTRACT> extends BaseActivity {
    protected P presenter;

    public abstract P getPresenter();

    public abstract CONTRACT getContract();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        presenter = getPresenter();
        presenter.bindView(this);
       super.onCreate(savedInstanceState);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unBindView();
        // Runs after unBindView, so the view is already released when the pending subscriptions
        // are cancelled.
        presenter.getmDisposableList().dispose();
    }


}

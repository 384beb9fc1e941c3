/*
 * Presenter base holding a weakly referenced view, a model that is rebuilt on every bind, and one
 * CompositeDisposable for its subscriptions. Subclasses supply the model and the contract.
 * bindView must run before getView can return anything.
 */
package com.veldevan.base.mvp;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

/**
 * mvp presenter基类
 */
public abstract class BasePresenter<V, M, CONTRACT> {
    //Model 层接口
    protected M model;
    //v层View接口
    private WeakReference<V> vWeakReference ;
    /**
     * Created once and never replaced; once disposed, it also disposes any later additions.
     */
    private final CompositeDisposable mDisposableList = new CompositeDisposable();



    /**
     * 绑定View layer接口
     *
     * @param view View层对象
     */
    public void  bindView(V view) {
        vWeakReference = new WeakReference<>(view);
        model = getModel();
    }

    /**
     * 获得View layer接口对象
     */
    public V getView() {
        // Returns null before bindView, after unBindView, or once the view has been collected, so
        // callers must check for null.
        return vWeakReference != null ? vWeakReference.get() : null;
    }

    /**
     * 获取CompositeDisposable
     */
    public CompositeDisposable getmDisposableList() {
        return mDisposableList;
    }

    /**
     * 获得实照Model层对象,业务处理 model接口 view接口
     */
    public abstract M getModel();

    public abstract CONTRACT getContract();

    public void unBindView() {
        if (null != vWeakReference) {
            vWeakReference.clear();
            vWeakReference = null;
            System.gc();
        }

    }
}

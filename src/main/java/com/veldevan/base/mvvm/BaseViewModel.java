/*
 * Base view model with two package-private live data streams, loading state and toast message
 * resource ids, which BaseMvvmActivity observes. Subclasses publish to them through setLoading and
 * toastError.
 */
package com.veldevan.base.mvvm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.veldevan.independent.bean.SingleLiveData;

/**
 * mvvm ViewModel 基类
 */
public abstract class BaseViewModel extends AndroidViewModel implements IContract.BaseViewModelFun {
    /**
     * 界面加载状态
     */
    MutableLiveData<Boolean> loadingLiveData = new SingleLiveData<>();

    /**
     * toast提示
     */
    MutableLiveData<Integer> toastLiveData = new SingleLiveData<>();


    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void loadData() {

    }

    /**
     * 界面加载状态设置
     */
    public void setLoading(Boolean loadType) {
        // postValue may be called from any thread; several posts made before the main thread
        // dispatches deliver only the last value.
        loadingLiveData.postValue(loadType);
    }

    /**
     * toast判断code方法
     */
    public void toastErrorByCode(int code) {

    }


    public void toastError(int erroMessage) {
        // The int is a message resource id, which the activity passes to ToastUtil.showMessage.
        toastLiveData.postValue(erroMessage);
    }
}

/*
 * Base activity for MVVM screens. initContentView inflates the layout through data binding and
 * builds the view model. It then subscribes to the model's loading and toast streams and finally
 * lets the subclass add its own observers. The binding is released on destroy.
 */
package com.veldevan.base.mvvm;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.veldevan.base.BaseActivity;
import com.veldevan.comm.util.ToastUtil;

/**
 * mvvm activity基类
 */
public abstract class BaseMvvmActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends BaseActivity {

    protected V binding;
    protected VM viewModel;

    private void initViewDataBinding() {
        // 设置布局并创建ViewModel
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        viewModel = createViewModel();
    }


    /**
     * 初始化ViewModel实例
     */
    public VM createViewModel() {
        // Scoped to this activity, so the same instance comes back after configuration changes;
        // the subclass factory is used only on first creation.
        return new ViewModelProvider(this, onBindViewModelFactory()).get(onBindViewModel());
    }

    // 返回ViewModel的类型
    public abstract Class<VM> onBindViewModel();

    // 初始化界面对ViewModel数据的观察
    public abstract void initViewObservable();

    //此方法用于初始化ViewModelFactory
    public abstract ViewModelProvider.Factory onBindViewModelFactory();

    @Override
    public void initContentView() {
        // Order matters: the two observe steps read viewModel, which initViewDataBinding creates.
        initViewDataBinding();
        observeViewModel();
        initViewObservable();
    }

    /**
     * 绑定ViewModel
     */
    protected void observeViewModel() {


        viewModel.loadingLiveData.observe(this, this::showProgressDialog);

        viewModel.toastLiveData.observe(this, erroMessage -> ToastUtil.showMessage(this, erroMessage));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (binding != null) {
            binding.unbind();
        }
    }
}

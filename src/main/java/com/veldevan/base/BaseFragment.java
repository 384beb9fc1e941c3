/*
 * Gives fragments a fixed setup sequence: onCreateView inflates the subclass layout, applies the
 * title bar helper, passes any arguments to handleBundle, then calls initView, initData and
 * initListener in that order. Each hook has an empty default, so a subclass overrides only the
 * steps it needs.
 */
package com.veldevan.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldevan.independent.R;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

public abstract class BaseFragment extends Fragment implements IContract.IBaseFragmentFun {


    protected abstract int getLayoutId();

    protected View rootView;

    public Activity mActivity;

    /**
     * Searches inside rootView, so it works only after onCreateView has inflated the layout; an
     * earlier call dereferences a null rootView.
     */
    public <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation, so rootView is still null inside this hook.
        initFragmentNeed();
        rootView = inflater.inflate(getLayoutId(), container, false);
        mActivity = getActivity();
        View titleBar = rootView.findViewById(R.id.title_bar);
        TitleBarUtil.setTitleBar(getActivity(), titleBar);

        Bundle arguments = getArguments();
        // handleBundle is skipped when no arguments were set, so it never receives null.
        if (arguments != null) {
            handleBundle(arguments);
        }
        initView();
        initData();
        initListener();
        return rootView;
    }

    @Override
    public void initFragmentNeed() {

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public void initContentView() {

    }

}

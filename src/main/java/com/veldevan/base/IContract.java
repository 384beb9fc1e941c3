/*
 * Groups the setup hooks that a base fragment implements under the nested interface
 * IBaseFragmentFun, as the activity base does with its own hooks.
 */
package com.veldevan.base;

import android.os.Bundle;

/**
 * The hooks the base screens run.
 */
public interface IContract {

    interface IBaseFragmentFun {
        /** Runs before the layout is inflated. */
        void initFragmentNeed();

        void initView();

        void initData();

        void initListener();

        /** Gets the fragment's arguments, when it has any, before initView. */
        void handleBundle(Bundle bundle);

        void initContentView();
    }
}

/*
 * Declares loadData, the one call every view model must provide.
 */
package com.veldevan.base.mvvm;

/**
 * What every MVVM view model offers its screen.
 */
public interface IContract {

    interface BaseViewModelFun {
        void loadData();
    }
}

/*
 * Implements only the context part of IItemLayout. Subclasses supply the rest, using mContext,
 * which is fixed when the object is built.
 */
package com.veldevan.comm.adapter;

import android.content.Context;

/**
 * Base of the device list row layouts; keeps the context the rows are built in.
 */
public abstract class AbstractItemLayout implements IItemLayout {

    protected final Context mContext;

    public AbstractItemLayout(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}

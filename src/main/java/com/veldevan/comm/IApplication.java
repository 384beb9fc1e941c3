/*
 * Declares one accessor through which an application supplies its Android Context.
 */
package com.veldevan.comm;

import android.content.Context;

public interface IApplication {
    Context getContext();
}

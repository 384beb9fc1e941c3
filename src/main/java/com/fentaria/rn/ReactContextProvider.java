/*
 * Interface for views that expose the React context they were created in; it holds no state of its
 * own.
 */
package com.fentaria.rn;

import com.facebook.react.bridge.ReactContext;

/**
 * A view made by a view manager of a plug-in page that knows the React context it lives in (to
 * send events to the page and find the page's other views).
 */
public interface ReactContextProvider {

    ReactContext getReactContext();
}

/*
 * Integer ids that data binding uses to name bindable variables.
 */
package com.veldevan.kt;

/**
 * A generated class to hold constant values for all modules in an application.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

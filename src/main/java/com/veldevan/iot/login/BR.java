/*
 * Integer ids that data binding uses for bindable names: 0 stands for all properties and 1 for the
 * view model.
 */
package com.veldevan.iot.login;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

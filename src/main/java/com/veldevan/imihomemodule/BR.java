/*
 * Integer ids for this module's data binding variables, with _all at zero.
 */
package com.veldevan.imihomemodule;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

/*
 * Data binding variable ids for this module: 0 for all properties, 1 for viewModel.
 */
package com.veldevan.mode;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

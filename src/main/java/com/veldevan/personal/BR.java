/*
 * Fixed integer ids for binding variables, which the mapper turns back into names.
 */
package com.veldevan.personal;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

/*
 * Integer ids for data-binding variables: 0 for all, 1 for viewModel; DataBinderMapperImpl maps
 * them back to names.
 */
package com.veldevan.event;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

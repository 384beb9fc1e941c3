/*
 * Numeric ids of binding variables; DataBinderMapperImpl.InnerBrLookup maps 0 and 1 back to these
 * names.
 */
package com.veldevan.imihome;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}

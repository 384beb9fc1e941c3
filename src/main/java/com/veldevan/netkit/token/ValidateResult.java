/*
 * Holds a need-refresh value as a string, with a plain getter and setter.
 */
package com.veldevan.netkit.token;

public class ValidateResult {

  private String needRefresh;

  public String getNeedRefresh() {
    return needRefresh;
  }

  public void setNeedRefresh(String needRefresh) {
    this.needRefresh = needRefresh;
  }
}

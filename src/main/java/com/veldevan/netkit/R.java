package com.veldevan.netkit;

public final class R {
  private R() {}
}

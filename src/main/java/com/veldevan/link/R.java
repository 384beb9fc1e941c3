package com.veldevan.link;

public final class R {

  private R() { }
}

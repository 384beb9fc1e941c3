package com.veldevan.language;

public final class R {

  private R() { }
}

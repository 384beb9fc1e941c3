package com.veldevan.common;

public final class R {
    private R() {
    }
}

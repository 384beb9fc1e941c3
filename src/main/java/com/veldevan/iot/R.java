package com.veldevan.iot;

public final class R {
    private R() {
    }
}

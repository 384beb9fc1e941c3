package com.veldevan.localdevkit;

public final class R {
    private R() {
    }
}

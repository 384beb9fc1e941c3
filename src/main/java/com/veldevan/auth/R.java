package com.veldevan.auth;

public final class R {
    private R() {
    }
}

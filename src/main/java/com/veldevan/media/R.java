package com.veldevan.media;

public final class R {

    private R() {
    }
}

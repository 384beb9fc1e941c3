package com.fentaria.avcodec;

public final class R {

    private R() {
    }
}

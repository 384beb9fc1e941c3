package com.veldevan.third_base;

public final class R {
    private R(){ }
}

package com.fentaria.loglib;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int xlog_provider_paths = 2132082695;
    }
}

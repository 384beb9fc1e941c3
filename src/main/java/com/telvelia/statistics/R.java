package com.telvelia.statistics;

public final class R{
    private R(){}

    public static final class id{
        public static final int prism_window;

        static {
            prism_window = 0x7f0905d7;
        }
        private id(){}
    }
}

/*
 * Defines the fixed ladder of zoom levels for the time bar. Each level pairs a tick spacing in
 * milliseconds with the number of ticks between two labels. zoomIn and zoomOut step one place
 * along the declaration order and stop at either end.
 */
package com.melvenex.cameralib.view.timebar;

/**
 * Zoom levels of ScaleTimeBar. Each unit is the time between two small ticks; a label is drawn
 * every {@code labelEvery} ticks. Pinching walks through the levels in declaration order.
 */
public class ScaleModel {

    public enum UnitModel {
        UNITVALUE_1_MIN(60_000L, 5),
        UNITVALUE_5_MIN(5 * 60_000L, 6),
        UNITVALUE_10_MIN(10 * 60_000L, 6),
        UNITVALUE_30_MIN(30 * 60_000L, 4),
        UNITVALUE_1_HOUR(60 * 60_000L, 4);

        /** Milliseconds between two ticks. */
        public final long unitValue;
        /** A time label every this many ticks. */
        public final int labelEvery;

        UnitModel(long unitValue, int labelEvery) {
            this.unitValue = unitValue;
            this.labelEvery = labelEvery;
        }

        /**
         * At the first constant this returns itself, and zoomOut does the same at the last, so
         * repeated pinches can never leave the ladder.
         */
        public UnitModel zoomIn() {
            int i = ordinal();
            return i == 0 ? this : values()[i - 1];
        }

        public UnitModel zoomOut() {
            int i = ordinal();
            return i == values().length - 1 ? this : values()[i + 1];
        }
    }

    private ScaleModel() {
    }
}

/*
 * Chooses which GlFilter subclass renders the scene. Each constant overrides create to build its
 * own filter from the context and image type. GlRender calls create when it is constructed and
 * again whenever the display mode is switched. It then gives the returned filter its shader
 * program before initializing it.
 */
package com.veldevan.vrlib;

import android.content.Context;

import com.veldevan.vrlib.filters.CrownFrontViewFilter;
import com.veldevan.vrlib.filters.CrownViewTopDown;
import com.veldevan.vrlib.filters.CylinderSplitViewFilter;
import com.veldevan.vrlib.filters.CylinderViewFilter;
import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.filters.PlaneSideViewFilter;
import com.veldevan.vrlib.filters.PlaneViewFilter;
import com.veldevan.vrlib.filters.PlaneViewOSDFilter;
import com.veldevan.vrlib.filters.PlaneViewSplitHorizontalFilter;

/**
 * The display mode type
 */
public enum DisplayMode {

    /**
     * plane view mode.
     */
    Plane {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new PlaneViewFilter(context, type);
        }
    },


    /**
     * plane horizontal split
     */
    Plane_HORIZONTAL_SPLIT {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new PlaneViewSplitHorizontalFilter(context, type);
        }
    },

    Plane_OSD {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new PlaneViewOSDFilter(context, type);
        }
    },

    /**
     * plane side view mode.
     */
    PlaneSide {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new PlaneSideViewFilter(context, type);
        }
    },
    Cylinder {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new CylinderViewFilter(context, type);
        }
    },
    CylinderSplit {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new CylinderSplitViewFilter(context, type);
        }
    },
    CrownTopDown {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new CrownViewTopDown(context, type);
        }
    },
    CrownFront {
        @Override
        public GlFilter create(Context context, ImageType type) {
            return new CrownFrontViewFilter(context, type);
        }
    };

    /**
     * Every call returns a new filter. The caller owns it and must destroy it when it is replaced.
     */
    public abstract GlFilter create(Context context, ImageType type);

}

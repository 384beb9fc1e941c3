package com.veldevan.vrlib;

public final class R {

    private R() {
    }


    public static final class raw {

        private raw() {
        }

        public static final int config = 2131820546;
        public static final int fragment_image = 2131820548;
        public static final int fragment_surface_texture = 2131820549;
        public static final int fragment_yuv_tex_bt601 = 2131820550;
        public static final int fragment_yuv_tex_bt709 = 2131820551;
        public static final int imi_first_video_image = 2131820552;
        public static final int vertex_image = 2131820557;
        public static final int vertex_surface_texture = 2131820558;
        public static final int vertex_yuv_tex = 2131820559;
    }

}

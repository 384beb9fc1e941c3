/*
 * Exercises the GL video views by calling their GlRender the way a GL thread would: surface
 * created, surface changed, then draw calls, all with null GL objects. The device is first
 * reported as OpenGL ES 2 so the views set up GL rendering. Frames are built as I420 byte arrays
 * and read back from the YUV texture source, and the main looper is idled wherever results are
 * posted to it, as with snaps and frame callbacks.
 */
package com.veldevan.decoder.videoview;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.GlRender;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.filters.PlaneViewFilter;
import com.veldevan.vrlib.texture.SurfaceTextureSource;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video view players draw into, with the panorama/fisheye modes of vrlib, driven the way its GL
 * thread drives the renderer (OpenGL itself is the host's renderer, not rebuilt).
 */
@RunWith(AppTestRunner.class)
public class PanoramaViewTest {

    /**
     * One I420 frame is a full-size Y plane plus quarter-size U and V planes, so w*h*3/2 bytes;
     * 64x36 gives 3456. The seed shifts the pattern so consecutive frames differ.
     */
    private static byte[] picture(int w, int h, int seed) {
        byte[] b = new byte[w * h * 3 / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i * 7 + seed);
        }
        return b;
    }

    @Test
    public void everyModeDrawsTheFrameItIsGiven() {
        glEs2();
        // the fisheye camera's panorama modes, and the plane view of an ordinary picture
        DisplayMode[] fisheyeModes = {DisplayMode.Plane, DisplayMode.PlaneSide, DisplayMode.Cylinder,
                DisplayMode.CylinderSplit, DisplayMode.CrownTopDown, DisplayMode.CrownFront};
        // The loop runs one step past the fisheye list; that last step draws an ordinary picture
        // in plane mode.
        for (int m = 0; m <= fisheyeModes.length; m++) {
            {
                ImageType image = m < fisheyeModes.length ? ImageType.Fisheye : ImageType.Normal;
                DisplayMode mode = m < fisheyeModes.length ? fisheyeModes[m] : DisplayMode.Plane;
                PhotoGLTextureView view = new PhotoGLTextureView(RuntimeEnvironment.getApplication(), null,
                        new RenderType(TextureSourceType.YUVTexture, image, mode));
                GlRender render = view.getGlRender();
                render.onSurfaceCreated(null, null);
                render.onSurfaceChanged(null, 1280, 720);
                // Two frames with different seeds per mode show that the second upload replaces
                // the first.
                for (int n = 0; n < 2; n++) {
                    byte[] i420 = picture(64, 36, n);
                    view.setYuvFrame(new YUVRenderResolve().createFrame(64, 36, ByteBuffer.wrap(i420)));
                    render.onDrawFrame(null);
                    assertArrayEquals(mode + " " + image, i420,
                            ((YUVTextureSourceImage) view.getGlTextureSource()).getCurrentPixelsByte());
                }
            }
        }

        // the plane view zooms within its limits: a zoom past them stays at the largest
        PhotoGLTextureView plane = new PhotoGLTextureView(RuntimeEnvironment.getApplication(), null,
                new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane));
        GlRender render = plane.getGlRender();
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 1280, 720);
        // The filter is read once, and handleScale then changes its ratio in place.
        PlaneViewFilter filter = (PlaneViewFilter) render.getGlFilter();
        render.handleScale(2f);
        assertEquals(2f, filter.getScaleRatio(), 0.001f);
        // A zoom of 1000 is clamped to the plane view's maximum, which must be at least 2 since a
        // zoom of 2 was accepted.
        render.handleScale(1000f);
        float max = filter.getScaleRatio();
        assertTrue(max < 1000f && max >= 2f);
        // Drawing after the clamp shows that the largest zoom still renders without throwing.
        render.onDrawFrame(null);
    }

    @Test
    public void destroyedVideoSourceGetsNoLaterFrames() {
        GlRender render = new GlRender(RuntimeEnvironment.getApplication(), TextureSourceType.SurfaceTexture,
                ImageType.Normal, DisplayMode.Plane);
        render.onSurfaceCreated(null, null);
        SurfaceTextureSource source = (SurfaceTextureSource) render.getGlTextureSource();
        SurfaceTexture surface = source.getSurfaceTexture();
        int[] frames = {0};
        // The one-element array lets the lambda count calls.
        source.setOnFrameAvailableListener(st -> frames[0]++);
        render.destroy();
        // a frame the decoder still sends after the view is gone
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(surface)));
        // The native frame event is posted to the main looper, so idling it is what would deliver
        // the callback; zero calls shows destroy detached the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, frames[0]);
    }

    @Test
    public void viewWithNoDecoderTypeShowsPictures() {
        glEs2();
        VideoViewGl view = new VideoViewGl(RuntimeEnvironment.getApplication());
        view.initial(new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane), null);
        assertNotNull(view.getPhotoGLTextureView());
    }

    @Test
    public void viewReleasedAndSetUpAgainHoldsOneLayout() {
        glEs2();
        VideoViewGl view = new VideoViewGl(RuntimeEnvironment.getApplication());
        RenderType plane = new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane);
        view.initial(plane, null);
        // Setting up again after release must replace the old child, not add a second one beside
        // it.
        view.release();
        view.initial(plane, null);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void snapOfAViewNotInAWindowIsStillDelivered() {
        glEs2();
        VideoViewGl view = new VideoViewGl(RuntimeEnvironment.getApplication());
        view.initial(new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane),
                new DecoderType(DecoderType.Type.DECODER_HARD));
        int[] snaps = {0};
        // the page closed while the snap was taken: the view is no longer attached
        view.snap(bitmap -> snaps[0]++);
        // The snap result arrives through the main looper; idling it delivers the callback once
        // even though the view was never attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, snaps[0]);
    }

    /** The device's GL: OpenGL ES 2. */
    private static void glEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }
}

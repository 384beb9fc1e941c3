/*
 * Runs an OpenGL ES renderer on a private thread that draws into this view's SurfaceTexture. The
 * view listens to its own surface callbacks. When the surface becomes available it starts one
 * GLThread and passes the size; size changes are forwarded; destruction or detach stops the thread
 * and waits up to two seconds. pendingEvents' lock guards each swap of glThread, and the thread's
 * monitor guards its flags, size and event list.
 */
package com.veldevan.vrlib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own thread, the way GLSurfaceView does for a
 * SurfaceView: an EGL context over the view's SurfaceTexture, a Renderer called for surface
 * creation, size changes and frames, continuous or on request, and events queued to the GL thread.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "GLTextureView";
    /**
     * WHEN_DIRTY draws only after requestRender or a resize. CONTINUOUSLY draws in a loop with a
     * 16 ms sleep between frames.
     */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    /**
     * Every GL10 argument the thread passes is null, and onSurfaceCreated also gets a null config,
     * so implementations must call GLES20 statically.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        /** Called on the render thread before its EGL context goes away. */
        default void onSurfaceDestroyed(GL10 gl) {
        }
    }

    private Renderer renderer;
    /**
     * Read once, in initEgl; set it before the surface becomes available.
     */
    private int clientVersion = 2;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private GLThread glThread;
    /**
     * Holds events queued before a thread exists; its lock also guards glThread being set and
     * cleared.
     */
    private final List<Runnable> pendingEvents = new ArrayList<>();
    /**
     * Remembered so that a thread created after onPause starts paused.
     */
    private boolean paused;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        this.clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Waking the thread lets a switch to continuous mode start drawing without another request.
     */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (glThread != null) glThread.requestRender();
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void requestRender() {
        if (glThread != null) glThread.requestRender();
    }

    /**
     * Runs r on the GL thread; before the thread exists it waits for it.
     */
    public void queueEvent(Runnable r) {
        // Checking glThread and adding to the list under surfaceCreated's lock keeps an event from
        // landing in the list after the thread has taken it over.
        synchronized (pendingEvents) {
            if (glThread != null) {
                glThread.queue(r);
            } else {
                pendingEvents.add(r);
            }
        }
    }

    public void onResume() {
        paused = false;
        if (glThread != null) glThread.setPaused(false);
    }

    public void onPause() {
        paused = true;
        if (glThread != null) glThread.setPaused(true);
    }

    public void surfaceCreated(SurfaceTexture surface) {
        synchronized (pendingEvents) {
            // Only one GL thread runs at a time; a second availability callback is ignored.
            if (glThread != null) return;
            glThread = new GLThread(surface);
            // Queued events run after onSurfaceCreated and before the first frame, in the order
            // they were queued.
            for (Runnable r : pendingEvents) glThread.queue(r);
            pendingEvents.clear();
        }
        // Applied before start, so a view paused earlier does not draw until onResume.
        glThread.setPaused(paused);
        glThread.start();
    }

    public void surfaceChanged(SurfaceTexture surface, int width, int height) {
        if (glThread != null) glThread.onSizeChanged(width, height);
    }

    /**
     * glThread is cleared under the lock first, so later events go to pendingEvents rather than to
     * a stopping thread. The join runs outside the lock.
     */
    public void surfaceDestroyed(SurfaceTexture surface) {
        GLThread t;
        synchronized (pendingEvents) {
            t = glThread;
            glThread = null;
        }
        if (t != null) t.requestExitAndWait();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceCreated(surface);
        // Forwarding the initial size sets sizeChanged, so the first frame calls onSurfaceChanged
        // before onDrawFrame.
        surfaceChanged(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceChanged(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed(surface);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Also stops the thread on detach; if the surface was already destroyed, glThread is null
        // and nothing happens.
        surfaceDestroyed(null);
        super.onDetachedFromWindow();
    }

    /**
     * Owns the EGL display, context and window surface, which it creates, uses and releases only
     * on itself. Every setter calls notifyAll to wake the wait in run.
     */
    private class GLThread extends Thread {
        private final SurfaceTexture surface;
        private final List<Runnable> events = new ArrayList<>();
        private boolean exit;
        /**
         * Starts true so that the first pass draws a frame even in WHEN_DIRTY mode.
         */
        private boolean renderRequested = true;
        private boolean threadPaused;
        private boolean sizeChanged;
        private int width;
        private int height;
        private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        private EGLContext context = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        GLThread(SurfaceTexture surface) {
            super("GLTextureView");
            this.surface = surface;
        }

        synchronized void queue(Runnable r) {
            events.add(r);
            notifyAll();
        }

        synchronized void requestRender() {
            renderRequested = true;
            notifyAll();
        }

        synchronized void setPaused(boolean p) {
            threadPaused = p;
            notifyAll();
        }

        synchronized void onSizeChanged(int w, int h) {
            width = w;
            height = h;
            sizeChanged = true;
            renderRequested = true;
            notifyAll();
        }

        void requestExitAndWait() {
            synchronized (this) {
                exit = true;
                notifyAll();
            }
            if (Thread.currentThread() != this) {
                try {
                    // The wait is bounded: if run is inside a long event or frame, this returns
                    // after 2000 ms and teardown finishes later on the thread.
                    join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private boolean initEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return false;
            }
            // Asks for 8-bit RGBA with ES 2 rendering; only the first matching config is taken,
            // and num[0] of 0 means none matched.
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
                return false;
            }
            int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE};
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, ctxAttribs, 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
            // On false, run logs and returns, and releaseEgl in finally frees whatever was
            // created.
            return context != EGL14.EGL_NO_CONTEXT && eglSurface != EGL14.EGL_NO_SURFACE
                    && EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        }

        private void releaseEgl() {
            if (display != EGL14.EGL_NO_DISPLAY) {
                // Unbinds before destroying. Resetting display to EGL_NO_DISPLAY makes a second
                // call do nothing.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, eglSurface);
                if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
            }
            display = EGL14.EGL_NO_DISPLAY;
        }

        @Override
        public void run() {
            try {
                if (!initEgl()) {
                    Log.e(TAG, "EGL setup failed");
                    return;
                }
                if (renderer != null) renderer.onSurfaceCreated(null, null);
                while (true) {
                    Runnable event = null;
                    boolean draw = false;
                    boolean resize = false;
                    int w, h;
                    synchronized (this) {
                        // Sleeps unless exiting, an event is queued, or drawing is due; events
                        // still run while paused, only drawing waits.
                        while (!exit && events.isEmpty()
                                && (threadPaused || !(renderRequested || renderMode == RENDERMODE_CONTINUOUSLY))) {
                            wait();
                        }
                        // Exit takes priority, and events still queued are dropped.
                        if (exit) break;
                        // One event is taken per pass, ahead of any frame, so a steady stream of
                        // events delays drawing.
                        if (!events.isEmpty()) {
                            event = events.remove(0);
                        } else {
                            draw = true;
                            renderRequested = false;
                            resize = sizeChanged;
                            sizeChanged = false;
                        }
                        // Copied under the lock so that onSurfaceChanged sees a matching width and
                        // height even if a resize arrives during the frame.
                        w = width;
                        h = height;
                    }
                    if (event != null) {
                        event.run();
                        // Skips the continuous-mode sleep, so queued events drain back to back.
                        continue;
                    }
                    if (renderer != null) {
                        if (resize) renderer.onSurfaceChanged(null, w, h);
                        if (draw) {
                            renderer.onDrawFrame(null);
                            EGL14.eglSwapBuffers(display, eglSurface);
                        }
                    }
                    if (renderMode == RENDERMODE_CONTINUOUSLY) {
                        // An interrupt during this sleep ends the loop through the
                        // InterruptedException catch.
                        Thread.sleep(16);
                    }
                }
            } catch (InterruptedException ignored) {
            } finally {
                // A RuntimeException from the renderer is logged so that releaseEgl still runs.
                if (renderer != null && display != EGL14.EGL_NO_DISPLAY) {
                    try {
                        renderer.onSurfaceDestroyed(null);
                    } catch (RuntimeException e) {
                        Log.w(TAG, "renderer release failed", e);
                    }
                }
                releaseEgl();
            }
        }
    }
}

package zalritec.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;

import zalritec.ZalriTec;
import zalritec.camera.CameraManager;
import zalritec.core.ScanManager;
import zalritec.core.ScanPluginBean;

/**
 * Base of the scan pages. Shows the camera preview, decodes QR codes from preview frames on a
 * worker thread and hands the first code found to the registered scan plugins
 * ({@link ScanManager}); the decoded text also goes back to the caller as the activity result.
 * <p>
 * Subclasses give the layout ({@link #getCaptureLayoutId()}) and may hook in at {@link #beforeCapture()} (after the layout is
 * set, for listeners), {@link #onCameraInitSuccess()} (camera ready) and {@link #onCameraInitFailed()} (camera could not be opened).
 * The preview goes into a view with id {@code preview_view} when the layout has one, otherwise a
 * SurfaceView is put behind the layout.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    public static final String KEY_CAPTURE_THEME = "com.xuexiang.zalritec.ui.KEY_CAPTURE_THEME";
    /** Extra the app puts the name of the plugin to try first under. */
    public static final String KEY_SCAN_PLUGIN_NAME = "ScanPlugin_Name";
    public static final String KEY_RESULT_TYPE = "result_type";
    public static final String KEY_RESULT_DATA = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean decoding;
    private boolean handled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent() != null ? getIntent().getIntExtra(KEY_CAPTURE_THEME, 0) : 0;
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        CameraManager.init(getApplication() != null ? getApplication() : this);
        int layout = getCaptureLayoutId();
        if (layout != 0) {
            setContentView(layout);
        }
        surfaceView = findPreviewView();
        beforeCapture();
    }

    private SurfaceView findPreviewView() {
        int id = getResources().getIdentifier("preview_view", "id", getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        SurfaceView sv = new SurfaceView(this);
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null) {
            content.addView(sv, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return sv;
    }

    /** Layout of the page; 0 keeps the bare preview. */
    protected int getCaptureLayoutId() {
        return 0;
    }

    /** Called once the layout is set, to attach listeners. */
    protected void beforeCapture() {
    }

    /** Called when the camera is open and previewing. */
    protected void onCameraInitSuccess() {
    }

    /** Called when the camera cannot be opened (no camera, no permission, in use). */
    protected void onCameraInitFailed() {
    }

    /** Called when a picture handed to {@link #analyzePicture} holds no readable code. */
    protected void performScanFailed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        handled = false;
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        CameraManager manager = CameraManager.get();
        if (manager != null) {
            manager.closeDriver();
        }
        if (decodeThread != null) {
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
        if (!hasSurface && surfaceView != null) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder holder) {
        CameraManager manager = CameraManager.get();
        try {
            manager.openDriver(holder);
            manager.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera open failed", e);
            manager.closeDriver();
            onCameraInitFailed();
            return;
        }
        onCameraInitSuccess();
        manager.requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final CameraManager manager = CameraManager.get();
        Handler handler = decodeHandler;
        if (manager == null || handler == null || decoding || handled) {
            return;
        }
        decoding = true;
        final int w = manager.getPreviewWidth();
        final int h = manager.getPreviewHeight();
        handler.post(() -> {
            String text = ZalriTec.analyzeFrame(data, w, h);
            decoding = false;
            mainHandler.post(() -> {
                if (isFinishing() || handled) {
                    return;
                }
                if (!TextUtils.isEmpty(text)) {
                    onAnalyzeSuccess(text);
                } else {
                    manager.requestPreviewFrame(CaptureActivity.this);
                }
            });
        });
    }

    /** Reads a code from an image file (e.g. picked from the album). */
    public void analyzePicture(String path) {
        String text = ZalriTec.analyzeBitmap(path);
        if (TextUtils.isEmpty(text)) {
            performScanFailed();
        } else {
            onAnalyzeSuccess(text);
        }
    }

    /**
     * A code was read: the plugins named by the page's extras (or all registered ones) get it, the
     * text is set as the result and the page closes.
     */
    protected void onAnalyzeSuccess(String text) {
        handled = true;
        Intent intent = getIntent();
        ArrayList<ScanPluginBean> list = null;
        if (intent != null) {
            list = intent.getParcelableArrayListExtra(ScanManager.PLUGIN_NAME_LIST);
            String first = intent.getStringExtra(ScanManager.PLUGIN_NAME);
            if (TextUtils.isEmpty(first)) {
                first = intent.getStringExtra(KEY_SCAN_PLUGIN_NAME);
            }
            ScanManager.getInstance().setPluginName(first);
        }
        ScanManager.getInstance().executePlugin(this, text, list);
        ScanManager.getInstance().setPluginName(null);
        Intent result = new Intent();
        result.putExtra(KEY_RESULT_TYPE, RESULT_SUCCESS);
        result.putExtra(KEY_RESULT_DATA, text);
        setResult(RESULT_OK, result);
        finish();
    }
}

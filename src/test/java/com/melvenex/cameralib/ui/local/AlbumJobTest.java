/*
 * Binds a camera to a fresh session, opens its live page by a tap, and writes three files straight
 * into the folder the camera's local file manager reports. The album button's intent then opens
 * the album page, whose list must settle at two files. A sync requested with a callback held only
 * by the call must still answer after a garbage collection. Rows are then tapped until one starts
 * the local video player, whose intent and title must name the recording.
 */
package com.melvenex.cameralib.ui.local;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.ui.ExoLocalVideoPlayActivity;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's album from the live page's album button: the snapshots and recordings a run put in
 * the camera's album folder; a recording opens in the local video player.
 */
@RunWith(AppTestRunner.class)
public class AlbumJobTest {

    private HomeSession session;

    @After
    public void tearDown() {
        // Null when HomeSession.start threw, so there is nothing to stop.
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void album_listsTheFilesAndPlaysARecording() throws Exception {
        session = HomeSession.start("album@example.com");
        String iotId = session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam026", "cam1").iotId;
        Activity live = CameraLivePageTest.tapCamera(iotId, DevicePluginApplication.IPC026_AL, "cam1", "LAUNCHER");

        // a snapshot, a recording, and an empty file a broken save left (the album skips it)
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = DevicePluginApplication.IPC026_AL;
        // The folder comes from the same manager the album reads, so these files are the ones it
        // will list.
        File dir = new File(CameraManagerSDK.getLocalFileManager(info).getDir());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "snap1.jpg"))) {
            // A real JPEG, so the snapshot row has an image to decode; 16x16 keeps it small.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rec1.mp4"))) {
            // Non-empty content, unlike broken.jpg below.
            out.write(new byte[4096]);
        }
        // createNewFile returns false if the file already existed, so this also proves a fresh
        // zero-length file.
        assertTrue(new File(dir, "broken.jpg").createNewFile());

        StartDriver.view(live.getWindow().getDecorView(), "tv_video_album").performClick();
        StartDriver.idle();
        // Robolectric only records the started intent, so the album page is opened by hand from
        // it.
        Intent next = shadowOf(live).getNextStartedActivity();
        AlbumActivityCamera album = CameraLivePageTest.open(AlbumActivityCamera.class, next);
        RecyclerView list = (RecyclerView) StartDriver.view(album.getWindow().getDecorView(), "list_view");
        // Two of the three files, the snapshot and the recording; the zero-length one must not
        // count.
        assertTrue(StartDriver.waitFor(() -> CameraManagerSDK.getLocalFileManager(info).getLocalFileList().size() == 2
                && list.getChildCount() > 0));
        // a sync of the folder asked for with a callback that nothing else holds still answers it
        java.util.concurrent.atomic.AtomicBoolean synced = new java.util.concurrent.atomic.AtomicBoolean();
        CameraManagerSDK.getLocalFileManager(info).syncData(new com.veldevan.comm.request.ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                synced.set(true);
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
            }
        }, true);
        // Forces a collection while only the manager's call refers to the callback; the wait below
        // needs the answer to arrive anyway.
        System.gc();
        assertTrue(StartDriver.waitFor(synced::get));

        // a tap on the recording opens it in the local video player
        Intent play = null;
        // Row order is not fixed, so each row is tapped in turn; intents for other pages, such as
        // a snapshot's, are passed over.
        for (int i = 0; i < list.getChildCount() && play == null; i++) {
            list.getChildAt(i).performClick();
            StartDriver.idle();
            Intent started = shadowOf(album).getNextStartedActivity();
            if (started != null && ExoLocalVideoPlayActivity.class.getName().equals(started.getComponent().getClassName())) {
                play = started;
            }
        }
        assertNotNull("a recording in " + list.getChildCount() + " rows", play);
        // The player receives the recording's absolute path in the "file_path" extra.
        assertEquals(new File(dir, "rec1.mp4").getAbsolutePath(), play.getStringExtra("file_path"));
        ExoLocalVideoPlayActivity player = CameraLivePageTest.open(ExoLocalVideoPlayActivity.class, play);
        // Not finishing means the player accepted the intent rather than closing at once.
        assertFalse(player.isFinishing());
        assertEquals("rec1.mp4", ((TextView) StartDriver.view(player.getWindow().getDecorView(), "title_bar_title")).getText().toString());
        assertEquals(View.VISIBLE, StartDriver.view(player.getWindow().getDecorView(), "video_frame_view").getVisibility());
    }
}

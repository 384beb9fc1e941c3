/*
 * Drives ILEventMultiDownloadManager against a local cloud server, with Gallery registered under
 * the MediaStore authority to record what the app saves. Items built by picture() carry server
 * URLs; prepareDownload starts the run, the listeners report back, and the tests poll StartDriver
 * until the run ends. Afterwards they check the download table through EventDatabaseHelper, the
 * files at each item's out path and the gallery's inserts. The second test holds the first request
 * open on the server so the waiting item can be deleted mid-run.
 */
package com.veldevan.download;

import com.veldevan.download.database.EventDatabaseHelper;
import com.veldevan.download.listener.IEventMultiDownloadListener;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Downloading event pictures to the phone: progress and state are kept in the download table
 * (Room); a finished item leaves the table and is copied to the phone's gallery, a failed one
 * stays as failed (6).
 */
@RunWith(AppTestRunner.class)
public class EventDownloadRulesTest {

    @Test
    public void finishedLeaveTheTable_failedStayAsFailed() throws Exception {
        // Each test starts its own server and stops it in finally, so a failed assertion leaves no
        // server running.
        CloudServer cloud = CloudForApp.start();
        // Gallery inserts from the app arrive in this provider's list.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            // Kept so the downloaded file can be compared byte for byte.
            byte[] first = jpeg(4);
            cloud.store().putFile("dev-1/s1.jpg", first);
            cloud.store().putFile("dev-1/s2.jpg", jpeg(8));
            List<EventItemInfo> items = new ArrayList<>();
            items.add(picture("s1", cloud.fileUrl("dev-1/s1.jpg")));
            items.add(picture("s2", cloud.fileUrl("dev-1/s2.jpg")));
            // The path was never stored on the server, so this item cannot download and is
            // expected to fail.
            items.add(picture("s3", cloud.fileUrl("dev-1/gone.jpg"))); // no such picture in the cloud

            // -1 means onAllComplete has not fired yet; the wait loop below polls for any value of
            // 0 or more.
            AtomicInteger errors = new AtomicInteger(-1);
            ILEventMultiDownloadManager.registerMultiDownloadListener(new IEventMultiDownloadListener() {
                public void onStart(int totalCount) {
                }

                public void onComplete(EventItemInfo eventItemInfo, int completeCount, int totalCount) {
                }

                public void onAllComplete(int errCount) {
                    errors.set(errCount);
                }

                public void onPercent(int percent, EventItemInfo eventItemInfo) {
                }
            });
            StringBuilder failures = new StringBuilder();
            ILEventMultiDownloadManager.registerDownloadListener(new com.veldevan.download.listener.IEventDownloadListener() {
                public void onPrepare(EventItemInfo e) {
                }

                public void onStart(EventItemInfo e) {
                }

                public void onPause(EventItemInfo e) {
                }

                public void onStop(EventItemInfo e) {
                }

                public void onPercent(int percent, EventItemInfo e) {
                }

                public void onComplete(EventItemInfo e, File file) {
                }

                public void onException(Exception exception, EventItemInfo e) {
                    // Records the event id, the exception, its cause and a stack frame, so the
                    // assertion message below shows why an item failed.
                    failures.append(e.getEventId()).append(": ").append(exception).append(" ").append(exception.getCause()).append(" ").append(exception.getStackTrace()[1]).append("; ");
                }
            });
            // The manager gets a new list, but its elements are the same objects as in items,
            // whose out paths are read afterwards.
            ILEventMultiDownloadManager.prepareDownload(new ArrayList<>(items));
            // Polls for up to 20 seconds, running StartDriver.idle between short sleeps so queued
            // work keeps moving; the loop ends once onAllComplete sets a count.
            long end = System.currentTimeMillis() + 20_000;
            while (errors.get() < 0 && System.currentTimeMillis() < end) {
                StartDriver.idle();
                Thread.sleep(20);
            }
            // Exactly one error is expected, from s3.
            assertEquals("one picture failed: " + failures, 1, errors.get());
            Thread.sleep(200); // the table's last writes run on the IO dispatcher

            // read off the main thread, as the app's download repository does (Room refuses the main thread)
            List<EventItemInfo> rows = java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(EventDatabaseHelper.INSTANCE::getAllDownloadInfo).get();
            // The finished s1 and s2 rows are gone, so only s3 remains, in state 6.
            assertEquals(1, rows.size());
            assertEquals("s3", rows.get(0).getEventId());
            assertEquals(6, rows.get(0).getState());
            // The first picture's file must equal the stored bytes exactly; for the second, a
            // non-empty file is enough.
            assertArrayEquals(first, Files.readAllBytes(new File(items.get(0).getOutPath()).toPath()));
            assertTrue(new File(items.get(1).getOutPath()).length() > 0);
            // One gallery insert per finished picture, none for the failed one.
            assertEquals("both pictures are in the phone's gallery", 2, gallery.files.size());
        } finally {
            CloudForApp.stop(cloud);
        }
    }

    /** Deleting the waiting download from the download page while another downloads leaves that one running. */
    @Test
    public void deletingTheWaitingItem_keepsTheRunningDownload() throws Exception {
        CloudServer cloud = CloudForApp.start();
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // asked opens when the server receives the w1 request; answer holds that reply back until
        // the test releases it.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        try {
            byte[] first = jpeg(4);
            cloud.store().putFile("dev-1/w1.jpg", first);
            cloud.store().putFile("dev-1/w2.jpg", jpeg(8));
            // Runs for each requested path before the server replies; only w1 blocks, so any other
            // request is served at once.
            cloud.beforeAnswer = path -> {
                if (path.endsWith("w1.jpg")) {
                    asked.countDown();
                    try {
                        answer.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag, since the exception cleared it.
                        Thread.currentThread().interrupt();
                    }
                }
            };
            // running is added first so it is fetched first, while waiting is still queued.
            EventItemInfo running = picture("w1", cloud.fileUrl("dev-1/w1.jpg")), waiting = picture("w2", cloud.fileUrl("dev-1/w2.jpg"));
            List<EventItemInfo> items = new ArrayList<>();
            items.add(running);
            items.add(waiting);
            ILEventMultiDownloadManager.prepareDownload(items);
            // waitFor returns whether the condition came true in time.
            assertTrue("the first picture is asked for", StartDriver.waitFor(() -> asked.getCount() == 0));

            // as the download page's delete does
            EventDatabaseHelper.INSTANCE.deleteByOutPath(waiting.getOutPath());
            ILEventMultiDownloadManager.INSTANCE.removeTask(waiting);
            // The manager is still busy because w1's reply is still held back.
            assertTrue("the first picture still downloads", ILEventMultiDownloadManager.isDownloading());

            // Releases w1's reply so the first download can finish.
            answer.countDown();
            // The return value is not checked; the gallery size assertion below catches a run that
            // did not finish.
            StartDriver.waitFor(() -> !ILEventMultiDownloadManager.isDownloading() && !gallery.files.isEmpty());
            assertEquals("only the first picture is in the gallery", 1, gallery.files.size());
            assertArrayEquals(first, Files.readAllBytes(new File(running.getOutPath()).toPath()));
        } finally {
            // Counted down again so a failed assertion never leaves a server thread blocked in
            // await; counting down a latch already at zero has no effect.
            answer.countDown();
            CloudForApp.stop(cloud);
        }
    }

    /** The phone's media store: keeps each inserted item's file (the pictures the app saves). */
    public static class Gallery extends ContentProvider {
        /**
         * One temp file per insert; an item's Uri id is its 1-based position in this list.
         */
        public final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            try {
                // A temp file backs each inserted item; if it cannot be created, insert returns a
                // null Uri.
                files.add(File.createTempFile("gallery", ".jpg"));
            } catch (java.io.IOException e) {
                return null;
            }
            // The id is the list size after adding, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Maps the id back to the list index (id − 1) and opens that file in the requested
            // mode, so what the app writes lands in the temp file.
            File f = files.get((int) ContentUris.parseId(uri) - 1);
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * update claims one changed row but stores nothing; delete and query below report nothing
         * at all.
         */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every item is reported as a JPEG.
            return "image/jpeg";
        }
    }

    /**
     * Encodes a blank size-by-size ARGB bitmap as JPEG at quality 90, so the server holds real
     * JPEG data.
     */
    private static byte[] jpeg(int size) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(size, size, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Builds a picture item, not a video, for dev-1 with the file name eventId_pic; the out path
     * is not set here.
     */
    private static EventItemInfo picture(String eventId, String url) {
        EventItemInfo e = new EventItemInfo();
        e.setDeviceId("dev-1");
        e.setEventId(eventId);
        e.setFileName(eventId + "_pic");
        e.setAli(true);
        e.setVideo(false);
        e.setPictureUrl(url);
        return e;
    }
}

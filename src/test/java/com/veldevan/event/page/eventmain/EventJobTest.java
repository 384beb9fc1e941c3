/*
 * Robolectric tests that drive the app's event tab against the simulated cloud of a HomeSession.
 * Each test seeds a camera and its events in the cloud store, then opens the home screen's second
 * tab. It checks the loaded events through IMIEventManager and the views, then taps rows to build
 * EventDetailActivity from the intent each tap started. The download tests register a gallery
 * content provider at the MediaStore authority and read the download table off the main thread.
 * The cloud's beforeAnswer hook and latches hold requests back so that loads overlap in a fixed
 * order. Every test starts its own session and stops it in finally, even when an assertion fails.
 */
package com.veldevan.event.page.eventmain;

import android.app.Dialog;
import android.provider.MediaStore;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.download.EventDownloadRulesTest;
import com.veldevan.download.ILEventMultiDownloadManager;
import com.veldevan.download.database.EventDatabaseHelper;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.page.eventdetail.EventDetailActivity;
import com.veldevan.event.player.IMIEventVideoView;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.LocalProxyConfig;
import com.veldevan.media.player.imicloud.cache.utils.LocalProxyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events of the account's camera from the cloud: the home screen's event tab lists a day's events
 * a page (100) at a time and by type; an event opens with its picture and clip; events are
 * downloaded to the phone, with progress kept in the download table.
 */
@RunWith(AppTestRunner.class)
public class EventJobTest {

    /**
     * Local midnight of the current day in epoch milliseconds, computed once when the class loads;
     * events are placed at offsets from it so they fall on the day the tab lists first.
     */
    private static final long TODAY = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    @Test
    public void dayList_pagesOnScroll_typeFilter_dayBefore() throws Exception {
        HomeSession s = HomeSession.start("events@example.com");
        try {
            String cam = camera(s, "cam-a", true);
            // Events one minute apart from 00:01; i = 0, 3, …, 102 are humanShape, 35 of the 105,
            // which is the count expected after filtering to people.
            for (int i = 0; i < 105; i++) {
                long t = TODAY + 60_000L + i * 60_000L;
                s.cloud.store().addEvent(cam, t, t + 10_000, i % 3 == 0 ? "humanShape" : "move");
            }
            // 86_400_000 ms is one day; yesterday's two events have different types, so moving a
            // day back must keep the type filter to leave just one.
            long yesterday = TODAY - 86_400_000L;
            s.cloud.store().addEvent(cam, yesterday + 60_000, yesterday + 70_000, "humanShape");
            s.cloud.store().addEvent(cam, yesterday + 120_000, yesterday + 130_000, "car");

            EventMainFragment events = eventTab(s);
            RecyclerView list = events.getView().findViewById(R.id.rv_event);
            // Only 100 of the 105 load at first, the page size.
            assertTrue("the first page of today's 105 events", StartDriver.waitFor(() -> shown() == 100));

            // scrolling to the end loads the next page; the last page asks for no more
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // The second page adds the remaining 5, and isNextValid turning false shows no further
            // page will be asked for.
            assertTrue("the next page: " + shown(), StartDriver.waitFor(() -> shown() == 105));
            assertEquals(false, IMIEventManager.getInstance().isNextValid);

            // only people: every third event
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            events.getView().findViewById(R.id.iv_filter).performClick();
            assertTrue("the type choice shows", StartDriver.waitFor(() -> StartDriver.shownDialog() != null));
            Dialog types = StartDriver.shownDialog();
            RecyclerView rows = types.findViewById(R.id.rv_event);
            // The dialog offers the two eventTypes, MOVE and PEOPLE, that camera() puts on the
            // product.
            assertEquals("the camera's two kinds", 2, rows.getAdapter().getItemCount());
            // Row 1 is picked; the 35 expected next is the humanShape count, so that row is the
            // people kind.
            shownRow(rows, 1).findViewById(R.id.rl_content).performClick();
            types.findViewById(R.id.tv_positive).performClick();
            assertTrue("people only: " + shown(), StartDriver.waitFor(() -> shown() == 35));

            // the day before, still people only
            events.getView().findViewById(R.id.iv_date_left).performClick();
            // Of yesterday's humanShape and car events only the humanShape one, at yesterday +
            // 60_000, passes the filter.
            assertTrue("one of yesterday's two: " + shown(), StartDriver.waitFor(() -> shown() == 1
                    && IMIEventManager.getInstance().getEventsData().get(0).getStartTime() == yesterday + 60_000));
        } finally {
            s.stop();
        }
    }

    @Test
    public void detail_opensTheTappedEvent() throws Exception {
        HomeSession s = HomeSession.start("detail@example.com");
        try {
            String cam = camera(s, "cam-a", true);
            JSONObject first = withFiles(s, s.cloud.store().addEvent(cam, TODAY + 60_000, TODAY + 70_000, "move"));
            // the phone's media player knows the opened event's 10 s clip at the app's local proxy;
            // halfway through it, what the player shows is noted
            String[] halfway = new String[1];
            // A 10 000 ms clip with a preparation delay of 0; the event at 5 100 ms reads the time
            // labels just past 5 s, which should show 00:05 of 00:10.
            ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(10_000, 0);
            clip.scheduleEventAtOffset(5_100, (mp, player) -> halfway[0] = text(R.id.tv_play_time) + " / " + text(R.id.tv_total_time));
            // Only the first event's proxy playlist gets media info; the provider answers null for
            // any other source.
            ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(proxyUrl(cam, first))) ? clip : null);
            withFiles(s, s.cloud.store().addEvent(cam, TODAY + 120_000, TODAY + 130_000, "humanShape"));

            EventMainFragment events = eventTab(s);
            assertTrue(StartDriver.waitFor(() -> shown() == 2));
            RecyclerView list = events.getView().findViewById(R.id.rv_event);
            EventDetailActivity detail = openDetail(events, list, first.getString("sessionId"));
            TextView date = detail.findViewById(R.id.tv_date);
            // The header's date holds " at " only once the detail page has filled it in.
            assertTrue(StartDriver.waitFor(() -> date.getText().toString().contains(" at ")));
            // the opened event's page, with its picture, and the player on it
            androidx.viewpager2.widget.ViewPager2 pager = detail.findViewById(R.id.view_page);
            assertTrue(StartDriver.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2));
            // the pager shows the opened event
            assertTrue(StartDriver.waitFor(() -> first.getLongValue("startTime") == IMIEventManager.getInstance().getEventsData()
                    .get(pager.getCurrentItem()).getStartTime()));
            // its clip plays
            assertTrue("the clip plays: " + halfway[0], StartDriver.waitFor(() -> "00:05 / 00:10".equals(halfway[0])));
        } finally {
            s.stop();
        }
    }

    @Test
    public void download_fromDetail_progressInTheTable() throws Exception {
        HomeSession s = HomeSession.start("download@example.com");
        // The Gallery provider stands in for MediaStore, so anything the download saves to the
        // gallery lands in its files list.
        EventDownloadRulesTest.Gallery gallery = Robolectric.setupContentProvider(EventDownloadRulesTest.Gallery.class, MediaStore.AUTHORITY);
        try {
            // Without paid cloud storage, so the camera's events carry pictures only.
            String cam = camera(s, "cam-pictures", false);
            // the camera uploads its picture AES-encrypted; the record's thumbKey is the key
            JSONObject stored = s.cloud.store().addEvent(cam, TODAY + 60_000, TODAY + 70_000, "move");
            // 16 characters give 16 bytes, the length encrypted needs for both an AES-128 key and
            // the IV.
            String key = "k5f2a9c1e7b3d4f6";
            stored.put("thumbKey", key);
            // A real 4×4 JPEG, so the decrypted picture can be saved as an image.
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            s.cloud.store().putFile(key, encrypted(key, jpeg.toByteArray()));
            // an event whose picture the cloud no longer holds
            JSONObject lost = s.cloud.store().addEvent(cam, TODAY + 120_000, TODAY + 130_000, "move");

            EventMainFragment events = eventTab(s);
            assertTrue(StartDriver.waitFor(() -> shown() == 2));
            RecyclerView list = events.getView().findViewById(R.id.rv_event);
            // Each download is started from its own detail page, which is finished and idled
            // before the next opens.
            for (JSONObject e : new JSONObject[]{stored, lost}) {
                EventDetailActivity detail = openDetail(events, list, e.getString("sessionId"));
                detail.findViewById(R.id.ll_download).performClick();
                detail.finish();
                StartDriver.idle();
            }
            // One non-empty file: only the stored event's picture reaches the gallery.
            assertTrue("the picture is in the phone's gallery: type " + IMIEventManager.getInstance().deviceEventType + " table " + table(),
                    StartDriver.waitFor(() -> gallery.files.size() == 1 && gallery.files.get(0).length() > 0));

            // the picture the cloud no longer holds stays in the download table as failed (6)
            assertTrue("the failed download: " + table(), StartDriver.waitFor(() -> {
                // Reading the table can throw checked exceptions, which the BooleanSupplier cannot
                // declare, so they are rethrown as AssertionError.
                try {
                    List<EventItemInfo> t = table();
                    // A single row shows the stored event's completed download is no longer in the
                    // table.
                    return t.size() == 1 && lost.getString("sessionId").equals(t.get(0).getEventId()) && t.get(0).getState() == 6;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
        } finally {
            s.stop();
        }
    }

    @Test
    public void download_whileThePlayerLoadsTheClip_savesThatClip() throws Exception {
        HomeSession s = HomeSession.start("clips@example.com");
        EventDownloadRulesTest.Gallery gallery = Robolectric.setupContentProvider(EventDownloadRulesTest.Gallery.class, MediaStore.AUTHORITY);
        // settled releases the clip's segment listing, asked signals that a's clip has been
        // requested, and answer releases that request.
        CountDownLatch settled = new CountDownLatch(1), asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        try {
            String cam = camera(s, "cam-a", true);
            byte[] first = new byte[6000];
            // A seeded Random gives a fixed 6000-byte clip for a; b's 9337 zero bytes differ in
            // length, so a 6000-byte gallery file can only be a's.
            new Random(1).nextBytes(first);
            JSONObject a = withClip(s, cam, TODAY + 60_000, first), b = withClip(s, cam, TODAY + 120_000, new byte[9337]);
            // the cloud lists a clip's segments once the page's player has settled on its clip, and answers for a's
            // clip only once a's download has started
            s.cloud.beforeAnswer = path -> {
                try {
                    // beforeAnswer runs on the cloud's serving thread, so these awaits hold that
                    // response back while the main thread goes on.
                    if (path.endsWith("imi_storage/session")) {
                        settled.await();
                    } else if (path.endsWith(a.getString("videoKey"))) {
                        asked.countDown();
                        answer.await();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            };
            // Every source is given a 10 s clip here; which clip plays is not checked in this
            // test.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, -1));
            EventMainFragment events = eventTab(s);
            assertTrue(StartDriver.waitFor(() -> shown() == 2));
            RecyclerView list = events.getView().findViewById(R.id.rv_event);
            EventDetailActivity detail = openDetail(events, list, a.getString("sessionId"));
            // b's row is tapped but its page not started yet; its intent is kept for after a's
            // download begins.
            Intent toB = tapRow(events, list, b.getString("sessionId"));
            settled.countDown();
            // asked at 0 means the request for a's clip has reached the cloud and is now blocked
            // on answer.
            assertTrue("a's page loads its clip", StartDriver.waitFor(() -> asked.getCount() == 0));
            detail.findViewById(R.id.ll_download).performClick();
            // from here the clock goes on as the phone's (StartDriver.idle would jump it past the download's 15 s timeout)
            EventItemInfo item = IMIEventManager.getInstance().getEventsData().get(1);
            assertTrue("the download starts", settle(() -> item.getState() >= 2));
            detail.finish();
            // the next event's page, whose player loads b's clip whole before a's arrives
            Robolectric.buildActivity(EventDetailActivity.class, toB).setup();
            // b's proxy cache directory is named by the MD5 of b's clip url, the same name
            // proxyUrl and withClip use.
            File bCache = new File(VideoDownloadSessionManager.getInstance().getCacheFilePath(), LocalProxyUtils.computeMD5(clipUrl(cam, b)));
            assertTrue("b's page loads its clip", settle(() -> LocalProxyUtils.readProxyCacheInfo(bCache) != null && LocalProxyUtils.readProxyCacheInfo(bCache).getIsCompleted()));
            // a's clip is released only after b's is cached whole, so the download must still pick
            // a's data and not b's.
            answer.countDown();
            assertTrue("a's clip is in the gallery: state " + item.getState() + " table " + table(), settle(() ->
                    !ILEventMultiDownloadManager.isDownloading() && gallery.files.size() == 1 && gallery.files.get(0).length() == first.length));
            assertArrayEquals(first, Files.readAllBytes(gallery.files.get(0).toPath()));
        } finally {
            // Counting down again is harmless at zero and frees cloud threads still waiting if an
            // assertion failed early.
            settled.countDown();
            answer.countDown();
            s.stop();
        }
    }

    /** Runs the main looper until done (30 s at most), its clock going on 5 ms a turn. */
    private static boolean settle(BooleanSupplier done) throws InterruptedException {
        // 1500 turns advance the looper clock by 7.5 s in all, while the 20 ms sleeps give
        // background threads up to 30 s of real time.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checked once more so a condition met on the last turn is still reported.
        return done.getAsBoolean();
    }

    /** A camera of the account with two kinds of events, recording clips to the cloud or only pictures. */
    private static String camera(HomeSession s, String name, boolean cloudStorage) {
        JSONObject product = s.cloud.store().addProduct("pkcam", "Camera", "camera", "cam.v1");
        JSONArray kinds = new JSONArray();
        // The product's two kinds, the ones the type filter dialog lists.
        for (String k : new String[]{"MOVE", "PEOPLE"}) {
            JSONObject kind = new JSONObject();
            kind.put("eventType", k);
            kinds.add(kind);
        }
        product.put("eventTypes", kinds);
        String cam = s.cloud.store().bind(s.uid, "pkcam", name, "Door cam").iotId;
        if (cloudStorage) {
            // Paid for 30 days from now; 30L keeps the product in long, as 30 × 86_400_000 =
            // 2_592_000_000 is past int's 2_147_483_647.
            s.cloud.store().setStoragePaidUntil(cam, System.currentTimeMillis() + 30L * 86_400_000L);
        }
        return cam;
    }

    /** The event's picture and clip, as the camera uploads them: the clip AES-encrypted, the record's videoKey its key. */
    private static JSONObject withFiles(HomeSession s, JSONObject event) throws Exception {
        // The bytes start with 0xff 0xd8, the JPEG start-of-image marker, followed by three filler
        // bytes.
        s.cloud.store().putFile(event.getString("thumbKey"), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        // The start time zero-padded to 16 digits, e.g. 1234567890123 gives "0001234567890123": 16
        // bytes for an AES-128 key.
        String key = String.format("%016d", event.getLongValue("startTime"));
        event.put("videoKey", key);
        // 4096 zero bytes, which PKCS5 padding makes 4112 bytes of ciphertext.
        s.cloud.store().putFile(key, encrypted(key, new byte[4096]));
        return event;
    }

    /**
     * An event with its clip (AES-encrypted) in the cloud; Robolectric's MediaMetadataRetriever reads no file, so it
     * is told what the phone's would read of the clip its download joins.
     */
    private static JSONObject withClip(HomeSession s, String cam, long start, byte[] clip) throws Exception {
        JSONObject event = withFiles(s, s.cloud.store().addEvent(cam, start, start + 10_000, "move"));
        // Replaces the 4096-byte placeholder clip withFiles stored with the given bytes, under the
        // same key.
        s.cloud.store().putFile(event.getString("videoKey"), encrypted(event.getString("videoKey"), clip));
        // The path of the joined clip under the proxy cache: cache dir, MD5 of the clip url, then
        // the camera id and session id in the file name.
        String joined = VideoDownloadSessionManager.getInstance().getCacheFilePath() + "/" + LocalProxyUtils.computeMD5(clipUrl(cam, event))
                + "/VIDEO_IMI_" + cam + "_" + event.getString("sessionId") + ".mp4";
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_DURATION}) {
            // Width, height and duration are each given as "10" for that path only.
            ShadowMediaMetadataRetriever.addMetadata(joined, key, "10");
        }
        return event;
    }

    /** AES/CBC with the key as IV, as the camera encrypts what it uploads. */
    private static byte[] encrypted(String key, byte[] plain) throws Exception {
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        // getBytes uses the platform charset; the keys here are ASCII, so each is 16 bytes.
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(), "AES"),
                new javax.crypto.spec.IvParameterSpec(key.getBytes()));
        // PKCS5 always adds padding: 6000 bytes, a whole 375 blocks, encrypt to 6016.
        return aes.doFinal(plain);
    }

    private static EventMainFragment eventTab(HomeSession s) throws Exception {
        ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
        HomeMainPageIndicator tabs = home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator);
        // Tab 1 is the second tab, the one the events fragment sits in.
        tabs.getTabView(1).performClick();
        EventMainFragment[] found = new EventMainFragment[1];
        // The loop keeps the last resumed EventMainFragment; waitFor's result is not checked here,
        // the assertion below fails instead.
        StartDriver.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof EventMainFragment && f.isResumed()) {
                    found[0] = (EventMainFragment) f;
                }
            }
            return found[0] != null;
        });
        assertNotNull("the event tab is there", found[0]);
        return found[0];
    }

    /** Taps the event's row in the list and opens the detail page it asks for. */
    private static EventDetailActivity openDetail(EventMainFragment events, RecyclerView list, String sessionId) throws Exception {
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, tapRow(events, list, sessionId)).setup().get();
        // Idling runs what the new page posted to the main looper during setup.
        StartDriver.idle();
        return detail;
    }

    /** Taps the event's row in the list: the detail page it asks for. */
    private static Intent tapRow(EventMainFragment events, RecyclerView list, String sessionId) throws Exception {
        int index = -1;
        // The adapter's data mixes event rows with other objects, so only EventItemInfo rows are
        // matched; the last match wins.
        List<?> rows = ((com.veldevan.event.adapter.EventMainAdapter) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            Object o = rows.get(i);
            if (o instanceof EventItemInfo && sessionId.equals(((EventItemInfo) o).getSessionId())) {
                index = i;
            }
        }
        // index stays -1 when no row has the session id.
        assertTrue("the event is listed", index >= 0);
        shownRow(list, index).findViewById(R.id.content).performClick();
        // getNextStartedActivity consumes the intent, so a later call returns the next one.
        Intent open = shadowOf(events.getActivity()).getNextStartedActivity();
        assertNotNull("the event opens", open);
        return open;
    }

    /** The clip's playlist at the app's local proxy (VideoDownloadTask.notifyVideoReady). */
    private static String proxyUrl(String deviceId, JSONObject event) {
        LocalProxyConfig proxy = VideoDownloadSessionManager.getInstance().downloadConfig();
        // The playlist path under the proxy host and port is the MD5 of the clip url, so each clip
        // has its own.
        return "http://" + proxy.getHost() + ":" + proxy.getPort() + "/" + LocalProxyUtils.computeMD5(clipUrl(deviceId, event)) + "/proxy.m3u8";
    }

    /** The url the detail page's player and the event download name the event's clip by. */
    private static String clipUrl(String deviceId, JSONObject event) {
        return "https://local/video/" + deviceId + "/" + event.getString("sessionId") + ".imisv";
    }

    /** The text of the event player's view with the given id. */
    private static String text(int id) {
        // Read from the singleton player's camera view, the one the detail page shows.
        return ((TextView) IMIEventVideoView.getInstance().getCameraView().findViewById(id)).getText().toString();
    }

    /** The download table, read off the main thread as the app's repository does. */
    private static List<EventItemInfo> table() throws Exception {
        // A new single-thread executor each call; get blocks until the read ends and wraps its
        // exception in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(EventDatabaseHelper.INSTANCE::getAllDownloadInfo).get();
    }

    /**
     * Counts the events loaded into the manager, not the rows on screen.
     */
    private static int shown() {
        return IMIEventManager.getInstance().getEventsData().size();
    }

    /** Scrolls the list to the row at index and returns the row on screen. */
    private static View shownRow(RecyclerView rv, int index) throws InterruptedException {
        // Rows are only bound once on screen, so it waits for the holder after scrolling.
        rv.scrollToPosition(index);
        assertTrue("row " + index + " shows", StartDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(index) != null));
        return rv.findViewHolderForAdapterPosition(index).itemView;
    }
}

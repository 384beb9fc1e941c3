/*
 * Follows the camera list from the all-devices page. The home session's cloud gets a camera
 * product and a plug product, two cameras and one plug are bound to the user, both cameras are
 * marked isAli, the yard camera's status is set to 0, and a CameraStream is registered for the
 * door camera's iotId. The test opens the home page, polls its device_list RecyclerViews for a
 * non-empty CameraEntranceAdapter inside a ConcatAdapter, clicks that entry and opens the
 * CameraListActivity it starts. Items are checked by binding a fresh holder at a position found by
 * iotId, and play is checked through the shared ListDevVideoView. Each polling loop settles the
 * session for up to 30 seconds.
 */
package com.veldevan.imihomemodule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihomemodule.adapter.CameraEntranceAdapter;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapter;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.camera.CameraStream;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera list, opened from the all-devices page's camera entry: it lists the account's cameras
 * (not its plug); the offline camera's item shows the offline mark; play on the online camera's item
 * plays its live stream (the stream stand-in) inline, in that item.
 */
@RunWith(AppTestRunner.class)
public class CameraListTest {

    @Test
    public void cameraEntryOpensTheList_playStreamsInline_offlineCameraMarked() throws Exception {
        HomeSession s = HomeSession.start("cameras@example.com");
        try {
            CloudStore store = s.cloud.store();
            store.addProduct("pkcam", "Camera", "camera", "cam.v1").put("plug", "live");
            store.addProduct("pkplug", "Plug", "plug", "plug.v1");
            CloudStore.Device door = store.bind(s.uid, "pkcam", "cam-d", "Door cam");
            CloudStore.Device yard = store.bind(s.uid, "pkcam", "cam-y", "Yard cam");
            store.bind(s.uid, "pkplug", "plug-a", "Hall plug");
            door.isAli = true;
            yard.isAli = true;
            // The yard camera's status 0 is the one asserted below to show the offline mark; the
            // door camera keeps its default.
            yard.status = 0;
            // The stream is registered under the door camera's iotId only, and its opened counter
            // is checked after play.
            CameraStream stream = new CameraStream(64, 36, 25, 0, Collections.emptySet()).register(door.iotId);

            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            CameraEntranceAdapter entry = null;
            RecyclerView homeList = null;
            // Every device_list RecyclerView in the window is scanned, and the last match found
            // wins; the loop ends once an entry is found or 30 s pass.
            for (long end = System.currentTimeMillis() + 30_000; entry == null && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
                for (RecyclerView r : lists(home.getWindow().getDecorView(), R.id.device_list, new ArrayList<>())) {
                    if (r.getAdapter() instanceof ConcatAdapter) {
                        for (RecyclerView.Adapter<?> a : ((ConcatAdapter) r.getAdapter()).getAdapters()) {
                            if (a instanceof CameraEntranceAdapter && a.getItemCount() > 0) {
                                entry = (CameraEntranceAdapter) a;
                                homeList = r;
                            }
                        }
                    }
                }
            }
            assertNotNull("the camera entry on the all-devices page", entry);
            // The entry is bound at position 0 by hand and its item view clicked, which fires the
            // click listener without the row being on screen.
            bind(entry, homeList, 0).itemView.performClick();
            HomeSession.settle();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertNotNull("the camera entry opens a page", next);
            // resolveActivity gives the target class whether the intent names a component or has
            // to be resolved.
            assertEquals(CameraListActivity.class.getName(),
                    next.resolveActivity(home.getPackageManager()).getClassName());

            CameraListActivity page = com.veldevan.camera.CameraLivePageTest.open(CameraListActivity.class, next);
            RecyclerView list = page.findViewById(R.id.recycler_view);
            List<String> names = new ArrayList<>();
            // Polls until the DeviceMainAdapter holds exactly two devices; if it also held the
            // plug, the loop would run out of time and the assertion would fail with the three
            // names.
            for (long end = System.currentTimeMillis() + 30_000; names.size() != 2 && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
                names.clear();
                if (list.getAdapter() instanceof DeviceMainAdapter) {
                    ((DeviceMainAdapter) list.getAdapter()).list.forEach(d -> names.add(d.getNickName()));
                }
            }
            // Sorted so that only the set of names is checked, not the list's order.
            Collections.sort(names);
            assertEquals(List.of("Door cam", "Yard cam"), names);
            DeviceMainAdapter cameras = (DeviceMainAdapter) list.getAdapter();
            // Positions are found by iotId so the item checks do not depend on the list order.
            int doorAt = position(cameras, door.iotId);
            int yardAt = position(cameras, yard.iotId);
            assertEquals(View.VISIBLE, bind(cameras, list, yardAt).getView(R.id.camera_device_offline_image).getVisibility());
            BaseRecyclerHolder doorItem = bind(cameras, list, doorAt);
            assertEquals(View.GONE, doorItem.getView(R.id.camera_device_offline_image).getVisibility());

            // a phone with OpenGL ES 2.0: the list's player is made on the application's context
            android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
            gl.reqGlEsVersion = 0x20000;
            // The configuration is set on the application's ActivityManager, and before the play
            // click, so it is in place when the player is made.
            shadowOf((android.app.ActivityManager) home.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
            doorItem.getView(R.id.start_play_icon).performClick();
            // Playback starts later, so the session is settled until the shared player reports
            // playing or 30 s pass.
            for (long end = System.currentTimeMillis() + 30_000; !ListDevVideoView.get().isPlaying() && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
            }
            assertTrue("the inline player plays", ListDevVideoView.get().isPlaying());
            assertTrue("the stream stand-in was opened", stream.opened > 0);
            // A holder bound after play must hold the player's video view as the only child of
            // player_container, with the thumbnail and play icon hidden, so the adapter has to
            // restore the player on each bind of the playing position.
            BaseRecyclerHolder playing = bind(cameras, list, doorAt);
            ViewGroup container = playing.getView(R.id.player_container);
            assertEquals(1, container.getChildCount());
            assertEquals(ListDevVideoView.get().getCameraVideoView(), container.getChildAt(0));
            assertEquals(View.GONE, playing.getView(R.id.item_device_img).getVisibility());
            assertEquals(View.GONE, playing.getView(R.id.start_play_icon).getVisibility());
        } finally {
            s.stop();
        }
    }

    /**
     * Returns the index of the device with this id in the adapter's list; a device that is not
     * listed fails the test at once.
     */
    private static int position(DeviceMainAdapter a, String iotId) {
        for (int i = 0; i < a.list.size(); i++) {
            if (iotId.equals(a.list.get(i).getDeviceId())) {
                return i;
            }
        }
        throw new AssertionError(iotId + " not listed");
    }

    /** The item at position as the list binds it. */
    @SuppressWarnings("unchecked")
    private static BaseRecyclerHolder bind(RecyclerView.Adapter<?> adapter, RecyclerView list, int position) {
        // Unchecked cast: both adapters bound here are used with BaseRecyclerHolder, and another
        // holder type would fail with ClassCastException when the result is used.
        RecyclerView.Adapter<BaseRecyclerHolder> a = (RecyclerView.Adapter<BaseRecyclerHolder>) adapter;
        // Goes through the adapter's public create and bind entry points, so the same holder code
        // runs as when the list lays out rows, without the row needing to be on screen.
        BaseRecyclerHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Collects every RecyclerView with the given id, nested ones included, depth first into out,
     * and returns out.
     */
    private static List<RecyclerView> lists(View v, int id, List<RecyclerView> out) {
        if (v instanceof RecyclerView && v.getId() == id) {
            out.add((RecyclerView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }
}

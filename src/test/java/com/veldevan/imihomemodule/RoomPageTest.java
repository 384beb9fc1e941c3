/*
 * Drives the home page against the session's cloud store and reads a room's page straight out of
 * the fragment tree. The test seeds products, two rooms and three bound devices, and moves two
 * devices into Kitchen before the home opens. It then selects the Kitchen tab, checks the page and
 * the camera card, and moves the third device only afterwards, so only a refresh can reveal it.
 * shown polls the page's adapter until it lists an expected count. roomPage finds the page by the
 * room id in its arguments, and move and call turn the manager's callback API into blocking calls
 * that fail on an ILException.
 */
package com.veldevan.imihomemodule;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihomemodule.adapter.DeviceRoomAdapter;
import com.veldevan.imihomemodule.fragment.FragmentHomeRoom;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.link.telvelia.model.RoomBean;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A room's tab on the home page: it lists just the devices of that room (those moved there before the
 * home opens, not the one left in the default room), its offline camera's card is marked offline and
 * play starts no player; after the other device is moved too, pull to refresh reads the room again
 * from the cloud stand-in and it shows there.
 */
@RunWith(AppTestRunner.class)
public class RoomPageTest {

    @Test
    public void roomTabListsItsDevices_pullToRefreshShowsAMovedDevice() throws Exception {
        // The finally block always calls s.stop, so the session ends even when an assertion fails
        // midway.
        HomeSession s = HomeSession.start("roomtab@example.com");
        try {
            CloudStore store = s.cloud.store();
            store.addProduct("pkplug", "Plug", "plug", "plug.v1");
            store.addProduct("pkcam", "Camera", "camera", "cam.v1").put("plug", "live");
            // Each call blocks until the manager's callback fires, so both rooms exist before any
            // device is bound or moved.
            call(cb -> IMIUserRoomManager.getInstance().createRoom("Living room", null, true, cb));
            call(cb -> IMIUserRoomManager.getInstance().createRoom("Kitchen", null, false, cb));
            CloudStore.Device kettle = store.bind(s.uid, "pkplug", "plug-k", "Kettle");
            CloudStore.Device toaster = store.bind(s.uid, "pkplug", "plug-t", "Toaster");
            CloudStore.Device porch = store.bind(s.uid, "pkcam", "cam-p", "Porch cam");
            // The status is set before the home opens, so the first device load already sees the
            // camera the card must mark offline.
            porch.status = 0;
            // roomId asks the manager for a fresh room list and matches by name; a null here means
            // Kitchen was never created, and the assert stops the test before anything is moved
            // into a null room.
            String kitchen = RoomsTest.roomId("Kitchen");
            assertNotNull(kitchen);
            // Both moves finish before the home opens, while the toaster stays wherever bind
            // placed it.
            move(kitchen, kettle.iotId);
            move(kitchen, porch.iotId);

            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            TextView tab = null;
            // Polls for up to 30 s: each pass lets pending main-thread work run, then searches the
            // whole window for a view with the text Kitchen; on timeout tab stays null and the
            // next assert reports it.
            for (long end = System.currentTimeMillis() + 30_000; tab == null && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
                tab = com.veldevan.camera.CameraLivePageTest.findText(home.getWindow().getDecorView(), "Kitchen");
            }
            assertNotNull("the Kitchen tab", tab);
            // Selecting the tab is what brings the room's FragmentHomeRoom into the fragment tree,
            // where shown can find it.
            tab.performClick();
            // shown sorts the names, so the expected list is alphabetical whatever order the
            // adapter holds.
            assertEquals(List.of("Kettle", "Porch cam"), shown(home, kitchen, 2));
            // the room's camera card: the offline camera is marked and play starts no player
            View card = roomPage(home.getSupportFragmentManager(), kitchen).getView().findViewById(R.id.view_device_camera);
            assertEquals(View.VISIBLE, card.findViewById(R.id.camera_device_offline_image).getVisibility());
            card.findViewById(R.id.start_play_icon).performClick();
            HomeSession.settle();
            // Settling first lets any posted start work run, so a null player proves nothing
            // started rather than that nothing had run yet.
            assertNull(ListDevVideoView.get().getCameraVideoView());
            assertEquals(View.VISIBLE, card.findViewById(R.id.camera_device_offline_image).getVisibility());

            // This move happens while the page is showing, so the page can learn of the toaster
            // only by reading the room again.
            move(kitchen, toaster.iotId);
            SmartRefreshLayout refresh = null;
            // Scans the top-level fragments for FragmentMain; if several matched, the last one's
            // refresh layout would be used.
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof FragmentMain) {
                    refresh = f.getView().findViewById(R.id.refreshLayout);
                }
            }
            // A zero delay starts the refresh at once, as a finished pull would.
            refresh.autoRefresh(0);
            assertEquals(List.of("Kettle", "Porch cam", "Toaster"), shown(home, kitchen, 3));
        } finally {
            s.stop();
        }
    }

    /** The names the room's page lists, once it lists n devices (30 s at most). */
    private static List<String> shown(ImiHomeMainActivity home, String roomId, int n) {
        // Each pass clears and refills names, so rows seen on an earlier pass never linger; the
        // loop ends when exactly n names show or 30 s pass, and on timeout it returns the last
        // pass's names so the caller's assertEquals shows what was actually listed, e.g. n=2 with
        // only Kettle loaded returns [Kettle].
        List<String> names = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 30_000; names.size() != n && System.currentTimeMillis() < end; ) {
            HomeSession.settle();
            names.clear();
            FragmentHomeRoom page = roomPage(home.getSupportFragmentManager(), roomId);
            // While the tab is still being built the page or its view may be missing, and that
            // pass then yields an empty list.
            RecyclerView list = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.device_list);
            // The instanceof check also covers a list whose adapter is not set yet.
            if (list != null && list.getAdapter() instanceof DeviceRoomAdapter) {
                for (DeviceInfo d : ((DeviceRoomAdapter) list.getAdapter()).list) {
                    names.add(d.getNickName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Depth-first search: each fragment's RoomBean under key_room_info is compared by roomId, then
     * that fragment's children are searched before its siblings; it returns the first match or
     * null when none matches.
     */
    private static FragmentHomeRoom roomPage(FragmentManager fm, String roomId) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FragmentHomeRoom && f.getArguments() != null
                    && roomId.equals(((RoomBean) f.getArguments().getSerializable("key_room_info")).roomId)) {
                return (FragmentHomeRoom) f;
            }
            // Room pages can sit inside another fragment's child manager, hence the recursion.
            FragmentHomeRoom inner = roomPage(f.getChildFragmentManager(), roomId);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Moves a device as the select-room page does. */
    private static void move(String roomId, String iotId) throws Exception {
        // Only the device id is filled in, and transferRoom gets it as a one-element list.
        DeviceInfo d = new DeviceInfo();
        d.setDeviceId(iotId);
        call(cb -> IMIUserRoomManager.getInstance().transferRoom(roomId, Collections.singletonList(d), cb));
    }

    /**
     * Lets a lambda hand the shared callback to any manager method, so call can wait on whichever
     * one runs.
     */
    private interface Call {
        void run(ILCallback<Object> cb);
    }

    private static Object call(Call c) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        c.run(new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // A null success result is stored as "ok", so the reference is never left null
                // once onSuccess has run.
                done.set(o == null ? "ok" : o);
            }

            @Override
            public void onFailed(ILException e) {
                done.set(e);
            }
        });
        Object o = HomeSession.await(done);
        // A failure becomes an AssertionError carrying the exception's text, failing the test at
        // the step that made the call.
        if (o instanceof ILException) {
            throw new AssertionError(o.toString());
        }
        return o;
    }
}

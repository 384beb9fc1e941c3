/*
 * Runs one scenario through the room screens on the account's cloud store. Rooms are made through
 * IMIUserRoomManager, the manager screen's rows are read from its adapter, and deletion goes
 * through bound delete icons. Adding and renaming go through RoomEditActivity, and adding a room
 * and placing a device go through SelectRoomActivity. Two helpers read state in different ways:
 * rows shows what the adapter currently holds as "name count" strings, while rooms and roomNames
 * ask the manager for a fresh list so checks see the result the server stores. Steps depend on
 * earlier ones, since row positions and counts build up through the creates and deletes; roomId is
 * package-visible and RoomPageTest also uses it.
 */
package com.veldevan.imihomemodule;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihomemodule.adapter.RoomManagerAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rooms of the logged-in account on the cloud stand-in: the room manager lists them with the
 * synthetic all/shared rows, pull to refresh picks up a room made elsewhere, the delete icon and
 * the confirm pop-up delete a room (the default room refuses); the select-room screen adds a room
 * (an empty name is refused) and moves the device into it.
 */
@RunWith(AppTestRunner.class)
public class RoomsTest {

    @Test
    @SuppressWarnings("unchecked")
    public void roomManagerListsRefreshesDeletes_selectRoomAddsRoomAndMovesDevice() throws Exception {
        HomeSession s = HomeSession.start("rooms@example.com");
        try {
            CloudStore store = s.cloud.store();
            // Both rooms are created before the manager opens, so its first load already lists
            // them.
            create("Living room");
            create("Garage");
            CloudStore.Device cam = store.bind(s.uid, "pk1", "cam-a", "Door cam");
            store.bind(s.uid, "pk1", "cam-b", "Yard cam");

            RoomManagerActivity manager = HomeSession.open(RoomManagerActivity.class,
                    RoomManagerActivity.createIntent(RuntimeEnvironment.getApplication()));
            RecyclerView list = manager.findViewById(R.id.recycler_view);
            // Rows in order: the all row, Living room, Garage and the shared row, each as name
            // then device count; both cameras count under the all row and under Living room.
            List<String> shown = List.of(manager.getString(R.string.imi_app_all) + " 2", "Living room 2", "Garage 0",
                    manager.getString(R.string.imi_app_share_device) + " 0");
            // waitFor polls until the adapter matches; the assertEquals after it gives a readable
            // diff if it never did.
            StartDriver.waitFor(() -> shown.equals(rows(list)));
            assertEquals(shown, rows(list));

            // Attic is made behind the open manager, so only a refresh can bring it in.
            create("Attic");
            ((SmartRefreshLayout) manager.findViewById(R.id.refreshLayout)).autoRefresh(0);
            // Advances the main looper's clock by 2 s so delayed refresh work runs.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // Five rows: all, Living room, Garage, Attic and shared.
            StartDriver.waitFor(() -> rows(list).size() == 5);
            assertEquals(5, rows(list).size());

            manager.findViewById(R.id.title_bar_more).performClick();
            HomeSession.settle();
            // Position 1 is Living room, since position 0 is the all row; deleting it must raise
            // the hint toast instead of a confirm pop-up.
            clickDelete(list, 1);
            StartDriver.waitFor(() -> manager.getString(R.string.imi_app_hint_default_room_1).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(manager.getString(R.string.imi_app_hint_default_room_1), ShadowToast.getTextOfLatestToast());
            // Position 2 is Garage, whose delete icon opens the confirm pop-up read back as the
            // latest pop-up window.
            clickDelete(list, 2);
            PopupWindow confirm = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            confirm.getContentView().findViewById(R.id.btn_positive).performClick();
            // Waits both for the server list to lose Garage and for the adapter to drop back to 4
            // rows.
            StartDriver.waitFor(() -> !roomNames().contains("Garage") && rows(list).size() == 4);
            assertFalse(roomNames().contains("Garage"));
            assertEquals(4, rows(list).size());

            // the manager's add and edit screens: a new room, then the new name of another
            manager.findViewById(R.id.ll_add_room).performClick();
            // Robolectric records started activities without launching them, so the add screen's
            // intent is taken from the manager's shadow and opened here.
            RoomEditActivity edit = HomeSession.open(RoomEditActivity.class, shadowOf(manager).getNextStartedActivity());
            ((EditText) edit.findViewById(R.id.et_room_name)).setText("Office");
            edit.findViewById(R.id.btn_save).performClick();
            // The edit screen closing is the sign that the save went through; a timeout reports
            // the latest toast.
            finished(edit);
            // Waits for the manager list to grow back to 5 rows; the assert that follows checks
            // for Office itself and prints the rows on failure.
            for (long end = System.currentTimeMillis() + 30_000; rows(list).size() < 5 && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
            }
            assertTrue(rows(list).toString(), rows(list).contains("Office 0"));
            RoomManagerAdapter adapter = (RoomManagerAdapter) list.getAdapter();
            // Attic is found by its row text because Office's arrival may have shifted positions.
            int attic = rows(list).indexOf("Attic 0");
            // The holder is created and bound by hand, so the click listener attached during
            // binding runs without laying out the RecyclerView.
            com.veldevan.comm.adapter.BaseRecyclerHolder row = adapter.createViewHolder(list, adapter.getItemViewType(attic));
            adapter.bindViewHolder(row, attic);
            row.itemView.performClick();
            edit = HomeSession.open(RoomEditActivity.class, shadowOf(manager).getNextStartedActivity());
            // The edit screen opened from a row comes prefilled with that room's current name.
            assertEquals("Attic", ((EditText) edit.findViewById(R.id.et_room_name)).getText().toString());
            ((EditText) edit.findViewById(R.id.et_room_name)).setText("Den");
            edit.findViewById(R.id.btn_save).performClick();
            finished(edit);
            // Checked against a fresh server list: Den is there and Attic is gone.
            assertTrue(roomNames().contains("Den"));
            assertFalse(roomNames().contains("Attic"));

            // without a device to place, the select-room screen closes instead of loading
            SelectRoomActivity none = HomeSession.open(SelectRoomActivity.class,
                    SelectRoomActivity.createIntent(RuntimeEnvironment.getApplication()));
            assertTrue(none.isFinishing());

            DeviceInfo info = new DeviceInfo();
            info.setDeviceId(cam.iotId);
            // The DeviceInfo carries only the Door cam's id, passed under key_device_deviceinfo.
            SelectRoomActivity select = HomeSession.open(SelectRoomActivity.class,
                    SelectRoomActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("key_device_deviceinfo", info));
            com.fentaria.view.FloatLayout rooms = select.findViewById(R.id.fl_room);
            // The room layout's last child is clicked, and the latest pop-up window is then used
            // as the add-room pop-up.
            rooms.getChildAt(rooms.getChildCount() - 1).performClick();
            PopupWindow add = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // With the input still empty the confirm click must be refused with the placeholder
            // toast.
            add.getContentView().findViewById(R.id.btn_positive_2).performClick();
            assertEquals(select.getString(R.string.imi_home_room_add_placeholder), ShadowToast.getTextOfLatestToast());
            ((com.fentaria.view.base.IMIInputBoxWithClear) add.getContentView().findViewById(R.id.input_box)).setEditText("Study");
            // The second confirm with "Study" adds the room; next_step then places the device and
            // closes the screen.
            add.getContentView().findViewById(R.id.btn_positive_2).performClick();
            select.findViewById(R.id.next_step).performClick();
            finished(select);
            // Checked on the store's device record: its roomId equals the id the room list gives
            // for Study.
            assertEquals(roomId("Study"), store.device(cam.iotId).roomId);
        } finally {
            s.stop();
        }
    }

    private static void finished(android.app.Activity page) {
        // Polls for up to 30 s; the assert message names the screen and the latest toast to
        // explain why it stayed open.
        for (long end = System.currentTimeMillis() + 30_000; !page.isFinishing() && System.currentTimeMillis() < end; ) {
            HomeSession.settle();
        }
        assertTrue(page.getClass().getSimpleName() + ": " + ShadowToast.getTextOfLatestToast(), page.isFinishing());
    }

    private static void create(String name) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Any success payload is ignored and "ok" is stored; on failure the exception is stored,
        // so assertEquals fails showing it as the actual value.
        IMIUserRoomManager.getInstance().createRoom(name, null, false, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                done.set("ok");
            }

            @Override
            public void onFailed(ILException e) {
                done.set(e);
            }
        });
        assertEquals("ok", HomeSession.await(done));
    }

    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's list directly, so rows never bound to a view still count; each entry
        // reads like "Garage 0".
        for (RoomBean r : ((RoomManagerAdapter) list.getAdapter()).list) {
            out.add(r.name + " " + r.deviceCnt);
        }
        return out;
    }

    private static void clickDelete(RecyclerView list, int position) {
        // The unchecked cast lets any holder type be created and bound for the given position.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(row, position);
        // Clicking the bound holder's delete icon runs the same listener a real row would, and
        // settle then lets its work finish.
        row.itemView.findViewById(R.id.iv_delete_room).performClick();
        HomeSession.settle();
    }

    private static List<RoomBean> rooms() {
        AtomicReference<Object> done = new AtomicReference<>();
        IMIUserRoomManager.getInstance().queryRoomList(true, new ILCallback<List<RoomBean>>() {
            @Override
            public void onSuccess(List<RoomBean> list) {
                done.set(list);
            }

            @Override
            public void onFailed(ILException e) {
                done.set(e);
            }
        });
        try {
            @SuppressWarnings("unchecked")
            List<RoomBean> list = (List<RoomBean>) HomeSession.await(done);
            return list;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> roomNames() {
        List<String> out = new ArrayList<>();
        rooms().forEach(r -> out.add(r.name));
        return out;
    }

    static String roomId(String name) throws Exception {
        // Returns the id of the first room whose name matches exactly, in the list's order, or
        // null when none does.
        for (RoomBean r : rooms()) {
            if (name.equals(r.name)) {
                return r.roomId;
            }
        }
        return null;
    }
}

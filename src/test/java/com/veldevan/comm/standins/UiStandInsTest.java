package com.veldevan.comm.standins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.promeg.pinyinhelper.Pinyin;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The UI stand-ins work on Android's own views: the list adapter binds and clicks rows, the
 * calendar asks its decorators and reports a picked day, the alert dialog lists items and hands
 * back the picked one, the permission helper answers for granted permissions, and pinyin comes
 * out in capitals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiStandInsTest {

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void quickAdapterBindsAndClicksRows() {
        Activity activity = activity();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        List<String> clicked = new ArrayList<>();
        BaseQuickAdapter<String, BaseViewHolder> adapter =
                new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        helper.setText(android.R.id.text1, "row " + item);
                    }
                };
        adapter.setOnItemClickListener((a, view, position) -> clicked.add((String) a.getItem(position)));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        layout(recyclerView);

        assertEquals(3, recyclerView.getChildCount());
        assertEquals("row b", ((TextView) recyclerView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        recyclerView.getChildAt(2).performClick();
        assertEquals(Arrays.asList("c"), clicked);
    }

    @Test
    public void calendarDecoratesAndReportsThePickedDay() {
        Activity activity = activity();
        MaterialCalendarView calendar = new MaterialCalendarView(activity);
        List<CalendarDay> picked = new ArrayList<>();
        final LocalDate day = LocalDate.of(2024, 3, 15);
        final int[] decorated = {0};
        calendar.addDecorators(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay d) {
                return d.getDate().isAfter(day);
            }

            @Override
            public void decorate(DayViewFacade view) {
                decorated[0]++;
                view.setDaysDisabled(true);
            }
        });
        calendar.setCurrentDate(day);
        calendar.setOnDateChangedListener((widget, date, selected) -> picked.add(date));
        activity.setContentView(calendar);

        decorated[0] = 0;
        calendar.invalidateDecorators();
        assertEquals(16, decorated[0]); // 16..31 March
        GridLayout grid = (GridLayout) calendar.getChildAt(1);
        // 7 weekday labels, then 5 blanks (1 March 2024 is a Friday), then the days
        View fifteenth = grid.getChildAt(7 + 5 + 14);
        assertEquals("15", ((TextView) fifteenth).getText().toString());
        fifteenth.performClick();
        assertEquals(CalendarDay.from(day), picked.get(0));
        View sixteenth = grid.getChildAt(7 + 5 + 15);
        assertTrue(!sixteenth.isEnabled());
    }

    @Test
    public void alertDialogHandsBackThePickedItem() {
        Activity activity = activity();
        List<Integer> picked = new ArrayList<>();
        MLAlertDialog dialog = new MLAlertDialog.Builder(activity)
                .setTitle("Pick")
                .setItems(new CharSequence[]{"one", "two"}, (d, which) -> picked.add(which))
                .show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) Shadows.shadowOf(dialog).getView();
        layout(list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(1), picked);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void grantedPermissionsAreReported() {
        Activity activity = activity();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> granted = new ArrayList<>();
        XXPermissions.with(activity).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    granted.addAll(permissions);
                }
            }
        });
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), granted);
    }

    @Test
    public void pinyinInCapitals() {
        assertEquals("ZHONG,a", Pinyin.toPinyin("中a", ","));
    }
}

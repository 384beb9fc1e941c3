package com.fentaria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.verify.PinInputView;
import com.fentaria.view.wheelview.NumericWheelAdapter;
import com.fentaria.view.wheelview.WheelView;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.tencent.mmkv.MMKV;
import com.veldevan.netkit.token.LockerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared view library and the small stand-ins beside it, driven the way their callers drive
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryViewsTest {

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void wheelMovesAndWraps() {
        WheelView wheel = new WheelView(context());
        wheel.setAdapter(new NumericWheelAdapter(1, 12));
        List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
        wheel.setCurrentItem(3);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("4", wheel.getAdapter().getItem(wheel.getCurrentItem()));
        wheel.setCurrentItem(20);
        assertEquals("out of range on a plain wheel is ignored", 3, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(13);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("[0>3, 3>1]", changes.toString());
    }

    @Test
    public void nextStepButtonFollowsTheFields() {
        EditText a = new EditText(context());
        EditText b = new EditText(context());
        Button next = new Button(context());
        NextStepButtonWatcher watcher = new NextStepButtonWatcher();
        watcher.setNextStepButton(next);
        watcher.addEditTexts(a, b);
        a.addTextChangedListener(watcher);
        b.addTextChangedListener(watcher);
        assertFalse(next.isEnabled());
        a.setText("x");
        assertFalse(next.isEnabled());
        b.setText("y");
        assertTrue(next.isEnabled());
        a.setText("");
        assertFalse(next.isEnabled());
    }

    @Test
    public void pinTakesFourDigits() {
        PinInputView pin = new PinInputView(context());
        pin.add(1);
        pin.add(2);
        assertEquals("1", pin.delete());
        pin.add(3);
        pin.add(4);
        assertEquals("1345", pin.add(5));
        assertEquals("1345", pin.add(6));
        pin.reset();
        assertEquals("", pin.getPin());
    }

    public static class TextCallback extends Callback {
        @Override
        protected int onCreateView() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void loadSirSwitchesBetweenPageAndContent() {
        FrameLayout parent = new FrameLayout(context());
        TextView content = new TextView(context());
        parent.addView(content);
        List<View> reloads = new ArrayList<>();
        LoadService service = new LoadSir.Builder()
                .addCallback(new TextCallback())
                .setDefaultCallback(TextCallback.class)
                .build()
                .register(content, reloads::add);
        assertSame(service.getLoadLayout(), parent.getChildAt(0));
        assertEquals(TextCallback.class, service.getCurrentCallback());
        assertEquals(View.INVISIBLE, content.getVisibility());
        View page = service.getLoadLayout().getChildAt(1);
        page.performClick();
        assertEquals(1, reloads.size());
        service.showSuccess();
        assertNull(service.getCurrentCallback());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(1, service.getLoadLayout().getChildCount());
    }

    @Test
    public void inputHistoryKeepsNewestFirst() {
        MessageInputBoxWithHistory box = new MessageInputBoxWithHistory(context(), null);
        List<String> stored = new ArrayList<>();
        box.setHistoryDataSource(new MessageInputBoxWithHistory.IHistoryDataSource() {
            @Override
            public MessageInputBoxWithHistory.KeyValueBean getDataSource(String key) {
                return null;
            }

            @Override
            public void putDataSource(String key, String value) {
                stored.add(key + "=" + value);
            }
        });
        box.saveInputHistory(bean("home", "1"));
        box.saveInputHistory(bean("office", "2"));
        box.saveInputHistory(bean("home", "3"));
        assertEquals(2, box.getInputHistory().size());
        assertEquals("home", box.getInputHistory().get(0).getKey());
        assertEquals("3", box.getInputHistory().get(0).getValue());
        assertEquals("[home=1, office=2, home=3]", stored.toString());
        box.getEditText().setText("typed");
        assertEquals("typed", box.getInputBoxWithClear().getEditTextContent());
    }

    private static MessageInputBoxWithHistory.KeyValueBean bean(String key, String value) {
        MessageInputBoxWithHistory.KeyValueBean bean = new MessageInputBoxWithHistory.KeyValueBean();
        bean.setKey(key);
        bean.setValue(value);
        return bean;
    }

    @Test
    public void mmkvStoresValues() {
        MMKV.initialize(context());
        MMKV kv = MMKV.mmkvWithID("test");
        kv.encode("s", "v");
        kv.encode("i", 7);
        kv.encode("d", 2.5d);
        assertEquals("v", kv.decodeString("s"));
        assertEquals(7, kv.decodeInt("i"));
        assertEquals(2.5d, kv.decodeDouble("d"), 0d);
        assertEquals("a wrong type reads as the default", 9, kv.decodeInt("s", 9));
        kv.removeValueForKey("s");
        assertFalse(kv.containsKey("s"));
    }

    @Test
    public void lockerKeepsAnEarlySignal() throws Exception {
        Object key = new Object();
        LockerUtils.notifyAll(key);
        long start = System.currentTimeMillis();
        LockerUtils.waitFor(key);
        assertTrue(System.currentTimeMillis() - start < 1000);
        Thread signaller = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            LockerUtils.notifyAll(key);
        });
        signaller.start();
        LockerUtils.waitFor(key);
        signaller.join();
    }
}

/*
 * Sends push broadcasts the way the Xiaomi and Alibaba push services would. It checks what the
 * app's receivers store in the message tables and which activity a tapped message starts. xiaomi()
 * builds each Xiaomi broadcast, and StartDriver.idle runs the receivers' posted work before each
 * check. getNextStartedActivity removes the intent it returns, so each tap is checked right after
 * its own broadcast.
 */
package com.veldevan.imihome;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.splash.SplashActivity;
import com.veldevan.imihome.bean.HomeMsgDetails;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages through the push stand-ins' broadcasts to the app's receivers (manifest): a motion
 * and a share answer are kept for the message list, a message that is no JSON is dropped, a tap on
 * a shown notification opens the app (home screen for the Xiaomi channel, the splash with the
 * message for the Alibaba channel).
 */
@RunWith(AppTestRunner.class)
public class PushMessageTest {

    /**
     * tapped is stored as the message's notified flag; the receiver then handles it as a tap
     * instead of a new message.
     */
    private static Intent xiaomi(String title, String description, String content, boolean tapped) {
        MiPushMessage m = new MiPushMessage();
        m.setTitle(title);
        m.setDescription(description);
        m.setContent(content);
        m.setNotified(tapped);
        Intent i = new Intent(MJPushBroadcastReceiver.PUSH_MESSAGE);
        // An explicit package, so the broadcast reaches only this app's receivers.
        i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        i.putExtra("message", m);
        return i;
    }

    @Test
    public void pushesAreKept_tapsOpenTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(xiaomi("Motion", "Door camera",
                "{\"body\":{\"event\":\"motion\",\"did\":\"d1\",\"name\":\"Door\",\"model\":\"c1\",\"time\":\"1700000000\"}}", false));
        app.sendBroadcast(xiaomi("Share", "Ann accepted your share", "{\"body\":{\"action\":\"share_response\"}}", false));
        // Not JSON and expected to be dropped, so both tables below still hold exactly one row
        // each.
        app.sendBroadcast(xiaomi("Broken", "x", "not json", false));
        StartDriver.idle();

        // The motion message goes to the HomeMsgBean table and the share answer to HomeMsgDetails,
        // so each table holds one row.
        List<HomeMsgBean> motions = BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).query();
        assertEquals(1, motions.size());
        assertEquals("d1", motions.get(0).getDid());
        assertEquals("Door", motions.get(0).getName());
        List<HomeMsgDetails> shares = BaseDaoFactory.getInstance().getBaseDao(HomeMsgDetails.class).query();
        assertEquals(1, shares.size());
        assertEquals("Ann accepted your share", shares.get(0).getDescription());

        // A tapped message with valid JSON opens the home screen, not the splash.
        app.sendBroadcast(xiaomi("Motion", "Door camera", "{\"model\":\"c1\",\"did\":\"d1\"}", true));
        StartDriver.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ImiHomeMainActivity.class.getName(), opened.getComponent().getClassName());
        app.sendBroadcast(xiaomi("Motion", "Door camera", "not json", true));
        StartDriver.idle();
        assertNull("a tapped message that is no JSON opens nothing", shadowOf(app).getNextStartedActivity());

        // With no listener set, the receiver itself starts the splash, as asserted below.
        AlPushMessageReceiver.setPushMsgListener(null);
        Intent ali = new Intent(MessageReceiver.ACTION_OPENED);
        ali.setPackage(app.getPackageName());
        ali.putExtra("title", "Motion");
        ali.putExtra("extraMap", "{\"iotId\":\"d1\"}");
        app.sendBroadcast(ali);
        StartDriver.idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The extras map reaches the splash unchanged under ali_push_info.
        assertEquals("{\"iotId\":\"d1\"}", splash.getStringExtra("ali_push_info"));
    }
}

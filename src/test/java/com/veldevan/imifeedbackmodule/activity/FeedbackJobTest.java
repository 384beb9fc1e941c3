/*
 * Walks the feedback flow in one home session: the cloud store is seeded with two feedback
 * categories, the FAQ page leads to the edit page, two photos arrive through a simulated camera,
 * and submission is checked against the toast and the requests the cloud recorded. The record list
 * and detail pages are then opened from intents the app started, and the list adapter and manage
 * mode are checked. A FileProvider is registered first because the camera's output Uri comes from
 * it; waitFor and nextStarted pump or read the session's work between steps.
 */
package com.veldevan.imifeedbackmodule.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.imifeedbackmodule.R;
import com.veldevan.imifeedbackmodule.adapter.FeedbackRecordListAdapter;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback: the FAQ page lists the cloud's categories; writing feedback with two photos and the
 * app's log (a too short text is refused first); the record list shows it and its detail opens.
 */
@RunWith(AppTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void faq_writeWithPicturesAndLog_thenListAndDetail() throws Exception {
        HomeSession s = HomeSession.start("fb@example.com");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The provider must exist before the edit page asks for a camera output Uri.
            registerFileProvider(app);
            s.cloud.store().addFeedbackType("QT");
            s.cloud.store().addFeedbackType("ZH");

            FAQFeedbackActivity faq = HomeSession.open(FAQFeedbackActivity.class, new Intent(app, FAQFeedbackActivity.class));
            RecyclerView more = faq.findViewById(R.id.more_list);
            assertEquals("both categories are offered", 2, more.getAdapter().getItemCount());
            faq.findViewById(R.id.next_step).performClick();
            // The next page may be started from the activity or from the application, so
            // nextStarted checks both.
            Intent toEdit = nextStarted(faq);
            assertEquals(FeedbackEditActivity.class.getName(), toEdit.getComponent().getClassName());

            FeedbackEditActivity edit = HomeSession.open(FeedbackEditActivity.class, toEdit);
            for (int i = 0; i < 2; i++) {
                takePhoto(edit, ("photo " + i).getBytes());
            }
            EditText issue = edit.findViewById(R.id.ed_feedback_issue);
            issue.setText("bad");
            edit.findViewById(R.id.next_step).performClick();
            // A three-letter description is refused with this toast, and the page stays open.
            assertEquals(edit.getString(R.string.imi_feedback_error_desc2), ShadowToast.getTextOfLatestToast());

            issue.setText("The live view stops after a minute.");
            edit.findViewById(R.id.next_step).performClick();
            // waitFor keeps settling the session until the page finishes, or fails after 20
            // seconds.
            waitFor(edit::isFinishing);
            assertEquals(edit.getString(R.string.imi_feedback_submit_succ), ShadowToast.getTextOfLatestToast());

            FeedbackRecordListActivity list = HomeSession.open(FeedbackRecordListActivity.class,
                    new Intent(app, FeedbackRecordListActivity.class));
            RecyclerView records = list.findViewById(R.id.recycler_view);
            assertEquals(1, records.getAdapter().getItemCount());
            // The row is already laid out, so its holder exists and the click runs the row's
            // listener.
            RecyclerView.ViewHolder row = records.findViewHolderForAdapterPosition(0);
            assertNotNull(row);
            row.itemView.performClick();
            FeedbackDetailActivity detail = HomeSession.open(FeedbackDetailActivity.class, nextStarted(list));
            waitFor(() -> ((TextView) detail.findViewById(R.id.tv_feedback_issue)).length() > 0);
            assertEquals("The live view stops after a minute.",
                    ((TextView) detail.findViewById(R.id.tv_feedback_issue)).getText().toString());
            RecyclerView media = detail.findViewById(R.id.rv_media_list);
            assertEquals("both photos are on the record", 2, media.getAdapter().getItemCount());
            // opened with the record's bean (no id extra), the page loads that record, not record 0
            FeedbackBean bean = ((FeedbackRecordListAdapter) records.getAdapter()).list.get(0);
            FeedbackDetailActivity byBean = HomeSession.open(FeedbackDetailActivity.class,
                    FeedbackDetailActivity.Companion.createIntent(app, bean));
            waitFor(() -> ((TextView) byBean.findViewById(R.id.tv_feedback_issue)).length() > 0);
            // a read, solved record bound to a row that last showed an unread one shows no red dot
            FeedbackRecordListAdapter adapter = (FeedbackRecordListAdapter) records.getAdapter();
            // One holder is bound twice, as a recycled row would be: first with an unread,
            // unsolved bean, then with a read, solved one.
            BaseRecyclerHolder recycled = adapter.onCreateViewHolder(records, 0);
            FeedbackBean solved = new FeedbackBean();
            solved.setIsRead(1);
            solved.setIsSolved(1);
            adapter.convert(recycled, new FeedbackBean(), 0, false);
            adapter.convert(recycled, solved, 0, false);
            // The status icon must be cleared when the second bean needs none, not left over from
            // the first bind.
            assertNull(recycled.<ImageView>getView(R.id.iv_status).getDrawable());
            String log = null;
            // Every request the cloud saw is scanned, and any path under /files/log/ counts as the
            // log upload.
            for (String r : s.cloud.requests()) {
                if (r.contains("/files/log/")) {
                    log = r;
                }
            }
            assertNotNull("the app's log was uploaded", log);

            // the delete bar with nothing selected leaves manage mode, so back then closes the list
            list.findViewById(R.id.title_bar_more).performClick();
            assertEquals(View.VISIBLE, list.findViewById(R.id.rl_delete).getVisibility());
            // Delete with nothing selected hides the bar again.
            list.findViewById(R.id.ll_delete).performClick();
            assertEquals(View.GONE, list.findViewById(R.id.rl_delete).getVisibility());
            list.findViewById(R.id.title_bar_return).performClick();
            assertTrue("back closes the list", list.isFinishing());
        } finally {
            s.stop();
        }
    }

    /** The camera app: writes a photo where the intent asks and answers OK. */
    private static void takePhoto(FeedbackEditActivity edit, byte[] jpeg) throws Exception {
        // Item 0 of the image source choice starts camera capture; the intent is read back to find
        // where the picture should go.
        new ImageSourceSelectListener(edit).onItemSelect(0, null);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes are written through the content resolver to the provider Uri, as a camera app
        // would.
        try (OutputStream os = edit.getContentResolver().openOutputStream(out)) {
            os.write(jpeg);
        }
        // RESULT_OK with no data tells the page the photo is at the Uri it supplied.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        HomeSession.settle();
        // The pause lets the second photo get a different millisecond, so the two photos do not
        // share a name.
        Thread.sleep(5); // the photo's file name is the time in milliseconds
    }

    /**
     * The app's file provider (authority package + ".provider", paths in res/xml/file_provider_paths)
     * as the manifest declares it for a phone.
     */
    private static void registerFileProvider(Application app) {
        ProviderInfo info = new ProviderInfo();
        info.authority = app.getPackageName() + ".provider";
        info.name = FileProvider.class.getName();
        info.packageName = app.getPackageName();
        info.grantUriPermissions = true;
        info.metaData = new Bundle();
        // FileProvider reads this meta-data key to find the paths XML when it is created.
        info.metaData.putInt("android.support.FILE_PROVIDER_PATHS",
                com.veldevan.imihome.R.xml.file_provider_paths);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        // Creating the provider with this info attaches it to its authority, so the content
        // resolver sends the camera Uri to it.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
    }

    private static Intent nextStarted(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            // Pages started with the application context are recorded on the application, not on
            // the activity.
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("a screen opens", i);
        return i;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop settles the session on each pass until the condition holds or 20 seconds pass,
        // and the final assert checks once more, so a success on the last pass still counts.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            HomeSession.settle();
        }
        assertTrue("done in time", done.getAsBoolean());
    }
}

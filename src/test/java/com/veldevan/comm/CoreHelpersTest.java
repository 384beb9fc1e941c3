/*
 * Unit checks for shared helpers, run under Robolectric with a bare Application whose context is
 * handed to the app's base class before each test. Each test builds its own inputs and covers one
 * helper group: the DAO over the message table, the key/value store, JSON and string parsing,
 * regex and password checks, a media query against a stubbed provider, an editable list adapter,
 * the banner view, and RSA encryption checked by decrypting with the matching private key.
 */
package com.veldevan.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fentaria.view.banner.BannerView;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.EditComRecyclerAdapter;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.sqlite.dao.BaseDaoInterface;
import com.veldevan.comm.util.PasswordHelp;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.data.mmkv.AppMMKV;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILMediaStoreUtil;
import com.veldevan.common.utils.ILRSAUtils;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.download.EventDownloadRulesTest;
import com.veldevan.language.utils.ILLanguageUtils;
import com.xiaomi.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The core helpers do their work: the local message table keeps, finds, changes and removes
 * rows; the key/value store reads a stored flag back as 1; JSON, text and region helpers give the
 * expected answers; login secrets encrypt with the server's public key; the album query keeps a
 * picture's taken time; an editable list drops deleted rows from its selection; a banner marks the
 * dot of the page it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreHelpersTest {

    @Before
    public void setUp() {
        // Helpers reach their context through BaseApp, so it must be set before any of them is
        // touched.
        BaseApp.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void messageTableKeepsFindsChangesAndRemovesRows() {
        BaseDaoInterface<HomeMsgBean> dao = BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class);
        // Two rows with different device ids let the later checks show that find, change and
        // delete touch only the matching one.
        dao.insert(new HomeMsgBean("did-1", "1", "model.a", "Door", "motion", "1700000000", 1));
        dao.insert(new HomeMsgBean("did-2", "1", "model.b", "Yard", "motion", "1700000100", 1));

        // A bean built from the id alone serves as the query example, so only did-1 matches.
        List<HomeMsgBean> rows = dao.query(new HomeMsgBean("did-1"));
        assertEquals(1, rows.size());
        assertEquals("Door", rows.get(0).getName());
        assertEquals(1, rows.get(0).getIsWant());

        // update takes the new values and the old row as its match, so the clone is changed while
        // the original stays the key; the result is the number of rows changed.
        HomeMsgBean read = rows.get(0).clone();
        read.setIsWant(0);
        assertEquals(1, dao.update(read, rows.get(0)));
        assertEquals(0, dao.query(new HomeMsgBean("did-1")).get(0).getIsWant());

        assertEquals(1, dao.delete(new HomeMsgBean("did-1")));
        assertTrue(dao.query(new HomeMsgBean("did-1")).isEmpty());
        // After did-1 is deleted, the unfiltered query finds did-2 alone.
        assertEquals(1, dao.query().size());
    }

    @Test
    public void storedFlagReadsBackAsOne() {
        AppMMKV.getInstance().put("key_show_second_verify", true);
        // A boolean stored under this key is read through getInt and must come back as 1.
        assertEquals(1, AppMMKV.getInstance().getInt("key_show_second_verify"));
        AppMMKV.getInstance().put("user_uid_key", "u-42");
        assertEquals("u-42", AppMMKV.getInstance().getString("user_uid_key"));
        AppMMKV.getInstance().removeKey("user_uid_key");
        // Once removed, the key reads back as null rather than as an empty string.
        assertEquals(null, AppMMKV.getInstance().getString("user_uid_key"));
    }

    @Test
    public void jsonAndTextHelpers() {
        String reply = "{\"code\":200,\"message\":\"ok\",\"result\":{\"homeId\":\"h1\"}}";
        assertEquals(200, ILJsonUtils.parseResultCode(reply));
        assertEquals("ok", ILJsonUtils.parseResultString(reply, "message"));
        assertEquals("{\"homeId\":\"h1\"}", ILJsonUtils.parseResultString(reply, "result"));
        // Text that is not JSON yields -1 instead of throwing.
        assertEquals(-1, ILJsonUtils.parseResultCode("not json"));
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", "x");
        assertEquals("{\"iotId\":\"x\"}", ILJsonUtils.parseMap2JSON(params));

        assertEquals(12, ILStringUtils.toInt("12"));
        // Non-numeric text gives 0; the long case uses a value beyond the int range.
        assertEquals(0, ILStringUtils.toInt("abc"));
        assertEquals(1700000000123L, ILStringUtils.toLong("1700000000123"));
        // Each byte becomes two lowercase hex digits: 0x0a gives 0a and 0xff, which is -1 as a
        // signed byte, gives ff.
        assertEquals("0aff", ILStringUtils.byte2Hex(new byte[]{0x0a, (byte) 0xff}));
    }

    @Test
    public void inputChecks() {
        assertTrue(RegexUtils.checkLocalSSID("\"imi_a1b2_DDEEFF\""));
        assertFalse(RegexUtils.checkLocalSSID("HomeWifi"));
        // A room name without a trailing number gains 1, and one ending in 2 becomes 3.
        assertEquals("Room1", RegexUtils.getRoomName("Room"));
        assertEquals("Room3", RegexUtils.getRoomName("Room2"));
        assertTrue(RegexUtils.isPassword("abc12345"));
        // Digits alone are refused; the accepted password mixes letters and digits.
        assertFalse(RegexUtils.isPassword("12345678"));
        assertTrue(RegexUtils.matcherService("https://api.example.com"));
        assertFalse(RegexUtils.matcherService("not a host"));
        // true means the text holds a disallowed character, such as the angle brackets here, so
        // the plain room name gives false.
        assertTrue(RegexUtils.matcherText("name<script>"));
        assertFalse(RegexUtils.matcherText("Living room"));

        PasswordHelp.savePassword(RuntimeEnvironment.getApplication(), "Home", "secret1", "Home", true);
        // readPassword returns the pair as an array, with the name at 0 and the password at 1.
        String[] saved = PasswordHelp.readPassword(RuntimeEnvironment.getApplication(), "Home");
        assertEquals("Home", saved[0]);
        assertEquals("secret1", saved[1]);

        assertEquals("zh-CN", ILLanguageUtils.imiLanguageToThirdLanguage("zh"));
        assertEquals("zh-TW", ILLanguageUtils.imiLanguageToThirdLanguage("zh_TW"));
        assertEquals("en-US", ILLanguageUtils.imiLanguageToThirdLanguage("en"));
    }

    @Test
    public void albumPictureKeepsItsTakenTimeInMilliseconds() throws Exception {
        // A real file named like the stubbed row must exist under an album folder named Pets.
        File own = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), "Veldevan/Pets");
        assertTrue(own.mkdirs() && new File(own, "cat.jpg").createNewFile());
        // The stub answers every media query with one row shaped by the caller's projection;
        // MatrixCursor's add(column, value) ignores a column the projection lacks.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new EventDownloadRulesTest.Gallery() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor rows = new MatrixCursor(projection);
                rows.newRow().add(MediaStore.Images.ImageColumns.DATE_TAKEN, 1700000000123L).add(MediaStore.Images.ImageColumns.DISPLAY_NAME, "cat.jpg");
                return rows;
            }
        });
        // The taken time must pass through unchanged in milliseconds, not cut down to seconds.
        assertEquals(1700000000123L, ILMediaStoreUtil.queryImageByAlbum(RuntimeEnvironment.getApplication(), "Pets").get(0).dateTaken);
    }

    @Test
    public void deletedRowsLeaveTheSelection() {
        // Layout id 0 and a null checkbox are enough because no views are created; only the
        // selection bookkeeping runs.
        EditComRecyclerAdapter<String> rows = new EditComRecyclerAdapter<String>(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override public int getItemLayoutID(int viewType) { return 0; }
            @Override public CompoundButton getCheckBox(int position, BaseRecyclerHolder holder) { return null; }
        };
        // After a is selected, deleting row 0 twice removes a and then b, leaving c alone.
        rows.selectToggle("a", 0);
        rows.delete(0);
        rows.delete(0);
        // Selecting c makes one of one rows selected, so the count is 1 and the list counts as
        // fully selected; if the deleted a had stayed selected, the count would be 2.
        rows.selectToggle("c", 0);
        assertEquals(1, rows.getSelectCount());
        assertTrue(rows.isAllSelect());
    }

    @Test
    public void bannerMarksTheDotOfTheShownPage() {
        Application app = RuntimeEnvironment.getApplication();
        BannerView banner = new BannerView(app);
        // Child 0 is the pager and child 1 the row of dots, one dot per page.
        banner.setViewList(Arrays.asList(new View(app), new View(app), new View(app)));
        ((ViewPager) banner.getChildAt(0)).setCurrentItem(2);
        LinearLayout dots = (LinearLayout) banner.getChildAt(1);
        // Moving to page 2 leaves the first dot plain and selects the third.
        assertEquals(R.drawable.view_banner_point, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.view_banner_point_select, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void secretsEncryptWithTheServerKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key makes each RSA block 128 bytes, and PKCS1 padding allows at most 117
        // bytes of text per block, so the 150-character password forces several blocks.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String tick = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String text = "{\"account\":\"someone@example.com\",\"password\":\"" + "p".repeat(150) + "\"}";

        String sealed = ILRSAUtils.str2RSA(tick, text);
        assertNotNull(sealed);
        byte[] data = Base64.decode(sealed, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        StringBuilder plain = new StringBuilder();
        // Blocks are decrypted one at a time and joined; this works because the text is ASCII, so
        // no character is split across blocks.
        for (int offset = 0; offset < data.length; offset += 128) {
            plain.append(new String(cipher.doFinal(data, offset, 128), StandardCharsets.UTF_8));
        }
        assertEquals(text, plain.toString());
        // A key that cannot be parsed yields null rather than an exception.
        assertEquals(null, ILRSAUtils.str2RSA("not a key", text));
    }
}

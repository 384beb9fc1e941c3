/*
 * Shows a license or privacy page under a title bar, taking its text from one of several intent
 * extras: an inline HTML string, an HTML file read from a path, styled text, or an asset file
 * name. The static helpers build the launching intent from a raw resource or an HTML string.
 * handleIntent copies the extras into fields, and initView reads those fields to pick and display
 * one source, so the fields are empty until handleIntent has run.
 */
package com.veldevan.independent.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.independent.R;
import com.fentaria.view.IMIWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class PluginLicenseActivity extends BaseImiActivity {

    public static final String INTENT_KEY_TITLE = "title";
    public static final String LICENSE_CONTENT = "license_content";
    public static final String LICENSE_URI = "license_uri";
    public static final String LICENSE_HTML_CONTENT = "license_html_content";
    public static final String MIME_HTML = "text/html";
    public static final String LICENSE_HTML_FILENAME = "license_file_name";

    private String mLicenseFileName;
    private String mTitle;
    private Spanned mLicense;
    private String mLicenseUri;
    private String mLicenseHtmlContent;
    private TextView mTitleTv;
    private IMIWebView mWebView;
    private TextView mLicenseContent;

    /**
     * Returns null when the file does not exist and an empty string when it cannot be opened.
     * Otherwise it returns the lines joined with no separator, so "a\nb" becomes "ab". A read
     * error partway through returns only the lines read before it.
     */
    private String readFileContent(String fileName) {
        File file = new File(fileName);
        BufferedReader reader = null;
        StringBuilder sb = null;
        if (file.exists()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                        StandardCharsets.UTF_8));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (reader == null) {
                return "";
            }
            sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // sb stays null only in the missing-file case, which initView treats as nothing to show.
        return sb == null ? null : sb.toString();
    }

    /**
     * Passes the raw resource text on as HTML content. If ToolFile.getRawTxt yields null, it logs
     * the problem and starts nothing.
     */
    public static void startLicenseActivity(Context context, int rawId, String title) {
        String rawTxt = ToolFile.getRawTxt(context.getResources(), rawId);
        if (rawTxt == null) {
            Log.e("startLicenseActivity", "startLicenseActivity: rawTxt == nul");
            return;
        }

        context.startActivity(createIntent(context, rawTxt, title));
    }

    /**
     * Sets only the HTML content and title extras, so initView takes the inline-HTML branch
     * whenever the content is non-empty.
     */
    public static Intent createIntent(Context context, String licenseHtmlContent, String
            title) {
        Intent intent = new Intent(context, PluginLicenseActivity.class);
        intent.putExtra(LICENSE_HTML_CONTENT, licenseHtmlContent);
        intent.putExtra(INTENT_KEY_TITLE, title);
        return intent;
    }


    /**
     * Left empty, as are initData and setListener. All setup here happens in handleIntent and
     * initView.
     */
    @Override
    protected void initActivityNeed() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_license_privacy_page;
    }
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mTitle = intent.getStringExtra(INTENT_KEY_TITLE);
        // The LICENSE_CONTENT extra must be a Spanned or absent, since a plain String fails this
        // cast.
        mLicense = (Spanned) intent.getCharSequenceExtra(LICENSE_CONTENT);
        mLicenseUri = intent.getStringExtra(LICENSE_URI);
        mLicenseHtmlContent = intent.getStringExtra(LICENSE_HTML_CONTENT);
        mLicenseFileName = intent.getStringExtra(LICENSE_HTML_FILENAME);
    }

    @Override
    public void initView() {
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginLicenseActivity.this.finish();
            }
        });
        mWebView = findViewById(R.id.user_license_info_web);
        // Settings are applied before any branch below loads content, so every load uses them.
        initWebSettings();
        mTitleTv = findViewById(R.id.title_bar_title);
        mLicenseContent = findViewById(R.id.user_license_info);
        mTitleTv.setText(mTitle);
        // Sources are tried in a fixed order: inline HTML, then file path, then styled text, then
        // asset name. Only the first match is used.
        if (!TextUtils.isEmpty(mLicenseHtmlContent)) {
            findViewById(R.id.user_license).setVisibility(View.GONE);
            // API level M and below use loadData. Newer levels use loadDataWithBaseURL with no
            // base URL. Both pass the same MIME type and encoding.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                mWebView.loadData(mLicenseHtmlContent, MIME_HTML, "charset=utf-8");
            } else {
                mWebView.loadDataWithBaseURL(null, mLicenseHtmlContent, MIME_HTML, "charset=utf-8", null);
            }
        } else if (mLicenseUri != null) {
            String userHtml = readFileContent(mLicenseUri);
            // A missing file leaves the page unchanged with user_license still visible. An
            // existing empty file still hides it and loads a blank page.
            if (userHtml != null) {
                findViewById(R.id.user_license).setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    mWebView.loadData(userHtml, MIME_HTML, "charset=utf-8");

                } else {
                    mWebView.loadDataWithBaseURL(null, userHtml, MIME_HTML, "charset=utf-8", null);
                }
            }
        } else if (mLicense != null) {
            // This branch hides the WebView and shows the text view, the reverse of the HTML
            // branches.
            mWebView.setVisibility(View.GONE);
            mLicenseContent.setText(mLicense);
            // LinkMovementMethod makes link spans in the styled text respond to taps.
            mLicenseContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (!TextUtils.isEmpty(mLicenseFileName)) {
            mWebView.loadUrl("file:///android_asset/" + mLicenseFileName);
        }
    }

    void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        // Disables the cache and sets UTF-8 as the default encoding for pages that declare none.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
    }
    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }
}

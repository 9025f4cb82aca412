/*
 * Robolectric tests for WebFragment inside FragmentContainerActivity: how it loads and routes
 * links, handles back, applies direction, actionBar and title arguments, and answers the web file
 * chooser. The public static open, page, args and closeAll helpers can be called from other test
 * classes as well. Every activity open() builds is kept in OPEN, so closeAll, run after each test,
 * destroys them all, including several opened in one test.
 */
package com.quarelor.app.hybridapp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarelor.app.hybridapp.MyAppLike;
import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.activity.FragmentContainerActivity;
import com.quarelor.app.hybridapp.model.PersonModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * Static, so it outlives a single test; closeAll must empty it after destroying each entry.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Opens a page in the host FragmentUtil starts; closeAll() destroys it. */
    public static FragmentContainerActivity open(Bundle args) {
        // FragmentContainerActivity reads the fragment class name and its argument bundle from
        // these extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", WebFragment.class.getName()).putExtra("args", args);
        FragmentContainerActivity host = open(FragmentContainerActivity.class, intent);
        shadowOf(host).clearNextStartedActivities(); // the page's permission request
        return host;
    }

    /**
     * Builds and sets up any activity and registers its controller for closeAll.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        OPEN.add(c);
        return c.get();
    }

    public static WebFragment page(FragmentContainerActivity host) {
        // The fragment in R.id.container; the cast fails if the host holds any other fragment
        // type.
        return (WebFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Arguments come in key, value pairs: args("url", "u", "mode", "scan") puts url=u and
     * mode=scan; an odd count throws on the last key.
     */
    public static Bundle args(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return b;
    }

    @After
    public void close() {
        closeAll();
    }

    /** Destroys what open() built: pages register on EventBus. */
    public static void closeAll() {
        for (ActivityController<?> c : OPEN) {
            // Activities a test already destroyed are skipped, so none is destroyed twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPEN.clear();
        // Runs work posted during destruction before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With user "u1", same-host links reload in the page with userid appended; other hosts, tel:
     * links and downloads go out as intents; SSL errors are cancelled; scan mode loads links
     * unchanged.
     */
    @Test
    public void loadsAndFollowsLinks() {
        PersonModel user = new PersonModel();
        user.setUserId("u1");
        MyAppLike.getInstance().setAccount(user);
        FragmentContainerActivity host = open(args("url", "http://h/a.html"));
        ShadowActivity sa = shadowOf(host);
        WebView web = page(host).getWebView();
        assertEquals("http://h/a.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the page handled the link itself; the URL already has a query, so
        // userid joins with "&".
        assertTrue(client.shouldOverrideUrlLoading(web, "http://h/b?q=1"));
        assertEquals("http://h/b?q=1&userid=u1", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://h/c");
        // No query here, so userid starts one with "?".
        assertEquals("http://h/c?userid=u1", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://o/d");
        // A link to a different host leaves the page where it was and is handed to another app
        // with the URL as data.
        assertEquals("http://h/c?userid=u1", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://o/d", sa.getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, "tel:123");
        Intent dial = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:123", dial.getDataString());
        // The download listener opens the file URL as an intent's data instead of downloading in
        // the page.
        shadowOf(web).getDownloadListener().onDownloadStart("http://h/f.pdf", "", "", "application/pdf", 1);
        assertEquals(Uri.parse("http://h/f.pdf"), sa.getNextStartedActivity().getData());
        int[] cancels = {0};
        // The error argument is null; the handler only counts cancel calls, and exactly one is
        // expected.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancels[0]++;
            }
        }, null);
        assertEquals(1, cancels[0]);

        // In scan mode the same link is loaded as given, with no userid.
        WebView scan = page(open(args("url", "http://h/s", "mode", "scan"))).getWebView();
        shadowOf(scan).getWebViewClient().shouldOverrideUrlLoading(scan, "http://h/c");
        assertEquals("http://h/c", shadowOf(scan).getLastLoadedUrl());
    }

    /**
     * Back goes back in the page while it can, then closes the host.
     */
    @Test
    public void backGoesBackThenCloses() {
        FragmentContainerActivity host = open(args("url", "http://h/a.html"));
        WebView web = page(host).getWebView();
        shadowOf(web).setCanGoBack(true);
        host.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(host.isFinishing());
        shadowOf(web).setCanGoBack(false);
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    /**
     * direction 1 forces landscape and actionBar 0 hides the toolbar; without them, a title shows
     * on a visible toolbar with a navigation icon.
     */
    @Test
    public void directionAndActionBar() {
        Bundle bare = args("url", "http://h/a");
        bare.putInt("direction", 1);
        bare.putInt("actionBar", 0);
        FragmentContainerActivity host = open(bare);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        assertEquals(View.GONE, host.getToolBar().getVisibility());

        host = open(args("url", "http://h/a", "title", "T"));
        assertEquals(View.VISIBLE, host.getToolBar().getVisibility());
        assertEquals("T", host.getToolBar().getTitle().toString());
        assertNotNull(host.getToolBar().getNavigationIcon());
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    }

    /**
     * A file: pick is returned as is, a documents-provider pick is copied to a local file named by
     * its display name, and a cancel returns null.
     */
    @Test
    public void fileInputHandsBackPickedFileOrNull() throws IOException {
        FragmentContainerActivity host = open(args("url", "http://h/a"));
        WebView web = page(host).getWebView();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> callback = got::add;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 1.
        assertEquals(1, pick.requestCode);
        Uri file = Uri.parse("file:///sdcard/a.txt");
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got.get(0));

        // Registers Documents under the media documents authority so the content URI below
        // resolves to it.
        Robolectric.setupContentProvider(Documents.class, "com.android.providers.media.documents");
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        pick = shadowOf(host).getNextStartedActivityForResult();
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(document));
        // The copy's name comes from DISPLAY_NAME and its bytes from openFile.
        File copy = new File(got.get(1)[0].getPath());
        assertEquals("file", got.get(1)[0].getScheme());
        assertEquals("pic.png", copy.getName());
        assertArrayEquals(Documents.BYTES, Files.readAllBytes(copy.toPath()));

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        pick = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Three picks gave three callback calls, so each pick answers once and a cancel answers
        // too.
        assertEquals(3, got.size());
        assertNull(got.get(2));
    }

    /** A documents provider: a name and a stream, no _data column. */
    public static class Documents extends ContentProvider {
        /**
         * Written by openFile and compared with the copied file.
         */
        static final byte[] BYTES = {1, 2, 3, 4};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding the display name, for any URI or projection.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"pic.png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // A new temp file per call, written and then opened read-only.
                File file = File.createTempFile("doc", null);
                Files.write(file.toPath(), BYTES);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so the IOException is wrapped.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

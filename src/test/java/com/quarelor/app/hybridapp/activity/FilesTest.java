/*
 * Checks file handling against a MockWebServer that answers by path: 404 for paths starting /404
 * or ending .xml, a large throttled body under /slow, a real 8 by 8 PNG for .png, and the
 * 16-character BODY for everything else. Covered: the image viewer's cache, openFile,
 * TwDownloadDialogBuilder's naming per file type, and QR scanning from a camera photo. openFile is
 * checked on a local file, a download, a 404 and a cancel. The document app handoff is checked
 * too. Each test ends by closing its pages and the server.
 */
package com.quarelor.app.hybridapp.activity;

import static com.quarelor.app.hybridapp.fragment.PageTest.args;
import static com.quarelor.app.hybridapp.fragment.PageTest.open;
import static com.quarelor.app.hybridapp.fragment.PageTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.TestSupport;
import com.quarelor.app.hybridapp.fragment.PageTest;
import com.quarelor.app.hybridapp.fragment.WebFragment;
import com.quarelor.app.hybridapp.model.FileItem;
import com.quarelor.app.hybridapp.tool.FileUtil;
import com.quarelor.app.hybridapp.widgets.TwDownloadDialogBuilder;
import com.quarelor.app.uilib.tool.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.*;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Its 16-character length is also how a finished download is recognised.
     */
    private static final String BODY = "0123456789abcdef";
    private MockWebServer server;
    private byte[] png;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO encodes an actual PNG so that the viewer can decode and show it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        server = TestSupport.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/404") || path.endsWith(".xml")) {
                    return new MockResponse().setResponseCode(404);
                }
                if (path.startsWith("/slow")) {
                    // 1 << 20 = 1,048,576 bytes at 1024 bytes per 100 ms takes 1024 steps, about
                    // 102 s, long enough to cancel while the download is mid-way.
                    return new MockResponse().setBody(new Buffer().write(new byte[1 << 20]))
                            .throttleBody(1024, 100, TimeUnit.MILLISECONDS);
                }
                return path.endsWith(".png") ? new MockResponse().setBody(new Buffer().write(png))
                        : new MockResponse().setBody(BODY);
            }
        });
    }

    @After
    public void close() throws Exception {
        PageTest.closeAll();
        server.shutdown();
    }

    @Test
    public void imageViewerDownloadsOnceAndShows() throws Exception {
        String url = server.url("/i.png").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("imgUrl", url);
        ImageViewActivity first = open(ImageViewActivity.class, intent);
        // The image is cached in the image folder under the MD5 of its URL.
        TestSupport.idleUntil(() -> first.photoView.getDrawable() != null);
        assertArrayEquals(png, Files.readAllBytes(new File(FileUtil.getImagePath(), Md5.encode(url)).toPath()));
        // A second viewer for the same URL shows at once from the cache, so the server still
        // counts one request.
        assertNotNull(open(ImageViewActivity.class, intent).photoView.getDrawable());
        assertEquals(1, server.getRequestCount());

        // A 404 shows the failure toast and leaves no cached file.
        url = server.url("/404.png").toString();
        open(ImageViewActivity.class, intent.putExtra("imgUrl", url));
        TestSupport.idleUntil(() -> "图片下载失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FileUtil.getImagePath(), Md5.encode(url)).exists());
    }

    @Test
    public void openFileOpensLocalOrDownloadsOrFails() throws Exception {
        FragmentContainerActivity host = open(args("url", "http://h/a"));
        // Each call sends openFile with a server URL and the display name "n"; the saved file
        // takes the URL's last segment as its name.
        Consumer<String> openFile = name -> page(host).command("{\"cmd\":\"openFile\",\"path\":\""
                + server.url("/" + name) + "\",\"name\":\"n\"}");
        // A file already in the base folder opens at once with ACTION_VIEW on its file Uri.
        File local = new File(FileUtil.getBasePath(), "here.pdf");
        Files.write(local.toPath(), new byte[1]);
        openFile.accept("here.pdf");
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());

        File fetched = new File(FileUtil.getBasePath(), "get.pdf");
        openFile.accept("get.pdf");
        // Otherwise a progress dialog shows during the download. The download is done once the
        // file holds BODY's 16 bytes and the dialog has closed; only then is the viewer started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.idleUntil(() -> fetched.length() == BODY.length() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Uri.fromFile(fetched), shadowOf(host).getNextStartedActivity().getData());

        String err = host.getString(R.string.oa_download_err);
        // A 404 shows the download error and keeps no partial file.
        openFile.accept("404.pdf");
        TestSupport.idleUntil(() -> err.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FileUtil.getBasePath(), "404.pdf").exists());

        ShadowToast.reset();
        openFile.accept("slow.pdf");
        Dialog dialog = ShadowDialog.getLatestDialog();
        File slow = new File(FileUtil.getBasePath(), "slow.pdf");
        // Waiting until bytes have landed means the cancel interrupts a download in progress. It
        // must close the dialog, show the error, delete the partial file and start nothing.
        TestSupport.idleUntil(() -> slow.length() > 0);
        dialog.findViewById(R.id.button1).performClick(); // cancel
        assertFalse(dialog.isShowing());
        TestSupport.idleUntil(() -> err.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(slow.exists());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void downloadToolNamesByTypeAndResumes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.url("/d/Report.PDF").toString();
        // Expected targets for file types 0 to 4: the cloud folder under the URL's MD5, the mail
        // folder and the base folder under the URL's file name, TurePath under the MD5 plus ".pdf"
        // (lowercased from ".PDF"), and for type 4 the html folder as "html_" plus the item's
        // version.
        File[] expected = {new File(FileUtil.getCloudFile(), Md5.encode(url)),
                new File(FileUtil.getMailFolder(), "Report.PDF"), new File(FileUtil.getBasePath(), "Report.PDF"),
                new File(FileUtil.getTurePath(), Md5.encode(url) + ".pdf"), null};
        for (int type = 0; type < expected.length; type++) {
            FileItem item = new FileItem();
            item.setPath(url);
            item.setFileType(type);
            File file = expected[type] != null ? expected[type] : new File(FileUtil.getHtmlFile(), "html_" + item.getVersion());
            // Each target starts with BODY's first 5 bytes; once the dialog closes it must hold
            // exactly BODY, no more and no less.
            Files.write(file.toPath(), BODY.substring(0, 5).getBytes()); // a partial download
            Dialog dialog = new TwDownloadDialogBuilder(activity).setData(item).create();
            dialog.show();
            TestSupport.idleUntil(() -> !dialog.isShowing());
            assertEquals("type " + type, BODY, new String(Files.readAllBytes(file.toPath())));
        }
    }

    @Test
    public void documentAppOpensOrAsksForInstall() {
        FragmentContainerActivity host = open(args("url", "http://h/a"));
        // With no document app installed, a toast asks the user to install one. Once the component
        // is registered with the package manager, the intent targets it and carries the URL as
        // "url".
        page(host).openFile("http://h/doc", "n");
        assertEquals("请先安装公文管理", ShadowToast.getTextOfLatestToast());
        ComponentName app = new ComponentName("cn.com.quarelor.mobileOffice_standard.kfq", "cn.com.quarelor.word.activity.TrueActivity");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(app);
        page(host).openFile("http://h/doc", "n");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(app, intent.getComponent());
        assertEquals("http://h/doc", intent.getStringExtra("url"));
    }

    @Test
    public void scanOpensCodeAsPageAndScansAgain() throws Exception {
        ScanActivity scan = takePhoto(new QRCodeWriter().encode("http://h/qr", BarcodeFormat.QR_CODE, 200, 200));
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebFragment.class.getName(), page.getStringExtra("fragment"));
        assertEquals("http://h/qr", page.getBundleExtra("args").getString("url"));
        assertEquals("scan", page.getBundleExtra("args").getString("mode"));
        assertTrue(scan.isFinishing());
        FragmentContainerActivity host = open(FragmentContainerActivity.class, page);
        // Closing a page that a scan opened starts ScanActivity again.
        PageTest.closeAll();
        assertEquals(ScanActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // An empty BitMatrix makes an all-white photo with no code in it, so a toast shows and the
        // camera is asked again.
        scan = takePhoto(new BitMatrix(200));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(scan).getNextStartedActivity().getAction());
    }

    /** The camera app's photo of the code. */
    private static ScanActivity takePhoto(BitMatrix code) throws Exception {
        // ScanActivity asks the camera as soon as it opens.
        ScanActivity scan = open(ScanActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class));
        IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        BufferedImage photo = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Each pixel index i maps to column i % 200 and row i / 200 (i = 201 is (1, 1)); set bits
        // become black on white.
        for (int i = 0; i < 200 * 200; i++) {
            photo.setRGB(i % 200, i / 200, code.get(i % 200, i / 200) ? 0 : 0xffffff);
        }
        // The photo is written to FileUtil.tempPicPath() before RESULT_OK is delivered with null
        // data, so the scan reads it from that file.
        ImageIO.write(photo, "png", new File(FileUtil.tempPicPath()));
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return scan;
    }
}

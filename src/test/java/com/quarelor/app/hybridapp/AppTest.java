/*
 * Checks the application object and its tool classes under Robolectric. start-up wiring: a second
 * onCreate with storage mounted must recreate the log folder, start Fresco, give OkHttpUtils a
 * cookie-saving client and install the crash handler. Constant resolves keys and ConfigProperties
 * lets saved addresses override them, while the account survives a dropped cache. Logger sweeps
 * and appends log files, and the two response-handler bases split bodies and failures. Network
 * traffic goes only to a MockWebServer bound to the config's IP address, and tearDown shuts it
 * down after each test that started one.
 */
package com.quarelor.app.hybridapp;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quarelor.app.hybridapp.http.MyAsyncHttpResponseHandler;
import com.quarelor.app.hybridapp.http.MyJsonHttpResponseHandler;
import com.quarelor.app.hybridapp.model.PersonModel;
import com.quarelor.app.hybridapp.tool.*;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Jobs 1 (start), 18 (config), 19 (account), 20 (logs), 21 (response handlers). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final MyAppLike app = MyAppLike.getInstance();
    private final String ip = Constant.getValue("IP");
    /**
     * Stays null in tests that start no server, which is why tearDown checks it.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        // Shutting down frees the config's fixed host and port, so the next test can bind them
        // again.
        if (server != null) server.shutdown();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void startSetsUpCookiesFrescoCrashHandlerAndLogs() throws Exception {
        // Robolectric's external storage reads "removed"; a phone's is mounted: start again with it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The log folder and its files are deleted first, so the later isDirectory check proves
        // onCreate itself creates the folder. listFiles returns null when the folder is missing,
        // and the loop guards for that. File.delete only removes an empty directory, so the files
        // go before the folder.
        File logDir = new File(Logger.getLogPath()).getParentFile();
        File[] old = logDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        logDir.delete();
        app.onCreate();
        assertTrue(logDir.isDirectory());
        Logger.w("log-at-start");
        assertTrue(read(new File(Logger.getLogPath())).contains("log-at-start"));
        assertTrue(Fresco.hasBeenInitialized());

        server = TestSupport.server();
        // A raw call through the shared client lets its cookie jar store the cookie. A new
        // PersistentCookieStore on the same context then reads the cookie back, showing it was
        // saved and not only held by the client.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/"));
        HttpUrl url = server.url("/login");
        // close() releases the connection; the response body is empty.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
        assertEquals("abc", new PersistentCookieStore(app).get(url).get(0).value());

        CrashHandler handler = CrashHandler.getInstance();
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        // For this one call, the handler's saved mDefaultHandler is swapped for a no-op, so
        // anything passed on from it goes nowhere. The finally block restores it even if
        // uncaughtException throws, so later tests see the original chain.
        Object previous = ReflectionHelpers.getField(handler, "mDefaultHandler");
        Thread.UncaughtExceptionHandler harmless = (t, e) -> { };
        ReflectionHelpers.setField(handler, "mDefaultHandler", harmless);
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom-1"));
        } finally {
            ReflectionHelpers.setField(handler, "mDefaultHandler", previous);
        }
        assertTrue(read(LocalLogUtil.getCrashFile()).contains("boom-1"));
    }

    @Test
    public void configResolvesKeysAndSavedAddressesOverride() {
        // IP references in config values are expanded to the configured address, while %s
        // placeholders stay literal for callers to fill with String.format.
        assertEquals(ip + "tabs?userid=%s", Constant.getValue("TAB_URL"));
        assertTrue(Constant.getValue("TAB_CONTENT").contains("\"url\":\"" + ip + "zw.html\""));
        assertEquals(Constant.getValue("TAB_CONTENT"), Constant.getValue("TAB_CONTENT8"));
        // An unknown key gives an empty string from the one-argument form and the given default
        // from the int form; NTSZF_TYPE reads as the int 1.
        assertEquals("", Constant.getValue("NO_SUCH_KEY"));
        assertEquals(5, Constant.getValue("NO_SUCH_KEY", 5));
        assertEquals(1, Constant.getValue("NTSZF_TYPE", 0));
        assertEquals(ip + "truePBOCS/mobLogin_saveMobToken.do", ApiUtil.PUT_TOKEN_URL());
        assertEquals(ip + "ids/article/getMySaveArticle?userid=%s", ApiUtil.GET_MYCOLLECT_BOWEN());
        assertEquals(ip + "ids/interface/addBkfriend", ApiUtil.ADDFRIEND_URL());
        assertEquals(ip + "ids/interface/myRequestBkfriend", ApiUtil.GET_FRIEND_POST_LIST());
        assertEquals(ip + "sso/remoteLogin?username=%s&password=%s&service=" + ip + "rm/oa_mobileLogin.do&loginUrl="
                + ip + "rm/oa_mobileLoginFailed.do&submit=true", Constant.SSO_URL());

        android.content.SharedPreferences sp = app.getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the ConfigProperties built on the next line reads the
        // new value. With only ssoUrl saved, SSO_URL still gives the config's own value. Only
        // after trueOAUrl, trueWorkFlowUrl and socketUrl are saved as well do all four keys return
        // the saved addresses.
        sp.edit().putString("ssoUrl", "http://s/").commit();
        assertEquals(ip + "sso/", new ConfigProperties(app).getByKey("SSO_URL"));
        sp.edit().putString("trueOAUrl", "http://oa/").putString("trueWorkFlowUrl", "http://wf/")
                .putString("socketUrl", "http://so/").commit();
        // A new ConfigProperties is built so that it reads the preferences afresh.
        ConfigProperties saved = new ConfigProperties(app);
        assertEquals("http://oa/", saved.getByKey("FUNCTIONS"));
        assertEquals("http://wf/", saved.getByKey("WORKFLOW"));
        assertEquals("http://s/", saved.getByKey("SSO_URL"));
        assertEquals("http://so/", saved.getByKey("SOCKET_SYNC"));
    }

    @Test
    public void accountIsKeptAcrossRestartAndRemoved() {
        // With no saved account, getAccount still returns a model, and its user id is empty.
        assertEquals("", app.getAccount().getUserId());
        PersonModel model = new PersonModel();
        model.setUserId("u42");
        app.setAccount(model);
        // Clearing the cached model imitates a restart: getAccount must rebuild the account from
        // storage, which proves setAccount saved it.
        ReflectionHelpers.setField(app, "model", null);
        assertEquals("u42", app.getAccount().getUserId());
        app.removeAccount();
        assertEquals("", app.getAccount().getUserId());
    }

    @Test
    public void logsSweepOldFilesAndAppend() throws Exception {
        File dir = new File(Logger.getLogPath()).getParentFile();
        dir.mkdirs();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // 24 * 3600 * 1000 = 86,400,000 ms. Today's date minus 7 days names a file that
        // Logger.init must delete, while minus 6 days names one it keeps. Log.log and crash.txt
        // are not date-named and must survive.
        long dayMs = 24L * 3600 * 1000;
        File old = new File(dir, day.format(System.currentTimeMillis() - 7 * dayMs) + ".txt");
        File kept = new File(dir, day.format(System.currentTimeMillis() - 6 * dayMs) + ".txt");
        File logLog = new File(dir, "Log.log");
        File crash = new File(dir, "crash.txt");
        for (File f : new File[] {old, kept, logLog, crash}) f.createNewFile();
        Logger.init();
        assertFalse(old.exists());
        assertTrue(kept.exists() && logLog.exists() && crash.exists());

        // Both texts must be present, so a second save to the same name appends rather than
        // overwrites.
        LocalLogUtil.saveLog2SD(LocalLogUtil.defaultName, "first-1");
        LocalLogUtil.saveLog2SD(LocalLogUtil.defaultName, "second-2");
        String text = read(LocalLogUtil.getCrashFile());
        assertTrue(text.contains("first-1") && text.contains("second-2"));
        LocalLogUtil.saveTrue2SD("true-3");
        // saveTrue2SD writes to a separate per-day file named "<yyyy-MM-dd>_true.txt", in the same
        // folder as the crash file.
        File trueFile = new File(LocalLogUtil.getCrashFile().getParentFile(), day.format(System.currentTimeMillis()) + "_true.txt");
        assertTrue(read(trueFile).contains("true-3"));
    }

    /**
     * Each call enqueues one response and issues a GET. The one-element array lets the anonymous
     * callback hand back whichever result fires first: a JSONObject, a JSONArray, a String or a
     * Throwable. The handler base is chosen by json.
     */
    private Object fetch(MockResponse response, boolean json) throws Exception {
        server.enqueue(response);
        Object[] got = new Object[1];
        StringCallback cb = json ? new MyJsonHttpResponseHandler() {
            @Override public void onSuccess(JSONObject o) { got[0] = o; }
            @Override public void onSuccess(JSONArray a) { got[0] = a; }
            @Override public void onFailure(Throwable t) { got[0] = t; }
        } : new MyAsyncHttpResponseHandler() {
            @Override public void onSuccess(String s) { got[0] = s; }
            @Override public void onFailure(Throwable t) { got[0] = t; }
        };
        OkHttpUtils.get().url(server.url("/r").toString()).build().execute(cb);
        // Callbacks are delivered through the main looper, so the looper is spun until a result
        // arrives; idleUntil fails after 10 s if none does.
        TestSupport.idleUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void handlersGiveObjectArrayTextAndFailures() throws Exception {
        server = TestSupport.server();
        assertEquals(1, ((JSONObject) fetch(new MockResponse().setBody("{\"a\":1}"), true)).getInt("a"));
        assertEquals(2, ((JSONArray) fetch(new MockResponse().setBody("[1,2]"), true)).length());
        // The JSON handler turns an empty body into an empty JSONArray, not a failure.
        assertEquals(0, ((JSONArray) fetch(new MockResponse().setBody(""), true)).length());
        assertEquals("plain", fetch(new MockResponse().setBody("plain"), false));
        // A 500 status reaches onFailure with both handler bases.
        assertTrue(fetch(new MockResponse().setResponseCode(500), true) instanceof Throwable);
        assertTrue(fetch(new MockResponse().setResponseCode(500), false) instanceof Throwable);
    }
}

/*
 * Application subclass that sets up process-wide services at startup and keeps shared state for
 * the rest of the app. onCreate stores the instance in static fields, then builds one OkHttp
 * client with a persistent cookie jar and 30-second timeouts, hands it to OkHttpUtils and reuses
 * it for Fresco's image pipeline, and only then starts logging and the crash handler. The
 * logged-in account is stored as a Java-serialized PersonModel, Base64-encoded under the "login"
 * key of a private preferences file, and cached in memory after the first read. A lazily created
 * ten-thread pool, a conversation id and online/opening flags are also kept here for callers.
 */
package com.quarelor.app.hybridapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.quarelor.app.hybridapp.loader.OkHttpImagePipelineConfigFactory;
import com.quarelor.app.hybridapp.model.PersonModel;
import com.quarelor.app.hybridapp.tool.Constant;
import com.quarelor.app.hybridapp.tool.CrashHandler;
import com.quarelor.app.hybridapp.tool.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.PersistentCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyAppLike extends Application {

    public static final String OPEN_SERVICE_INTENT      = "android.intent.action.prowork.openservice";

    public static boolean      IS_LOGIN                 = false;

    /**
     * Milliseconds, used for the connect, read and write timeouts, so each is 30 seconds.
     */
    private static final int   NETWORK_TIMEOUT          = 30000;

    /**
     * Set in onCreate, so static callers of getContext get null before the application has been
     * created.
     */
    public static Context      mContext;
    /**
     * 当前会话的Id
     */
    private String             currentConversationId;

    private boolean            onLineFlag               = false;

    private boolean            openingFlag;

    /**
     * In-memory copy of the stored account; null means the next getAccount call reloads it from
     * preferences.
     */
    private PersonModel model;

    private ExecutorService    executorService;

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MyAppLike   app;

    private long               timeDiff;

    /**
     **获取程序唯一实例对象, 只能获取, 不能赋值
     **@return 程序唯一实例对象
     **/
    public static MyAppLike getInstance() {
        return app;
    }

    /**
     * @return the openingFlag
     */
    public boolean isOpeningFlag() {
        return openingFlag;
    }

    /**
     * @param openingFlag the openingFlag to set
     */
    public void setOpeningFlag(boolean openingFlag) {
        this.openingFlag = openingFlag;
    }

    /**
     * 初始化网络框架
     */
    private void initHttp() {
        initImageLoader(this);
        // Cookie jar backed by a persistent store, shared by every request made through this
        // client.
        CookieJarImpl cookieJar = new CookieJarImpl(new PersistentCookieStore(getApplication()));
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)  // 设置连接超时
                .readTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)     // 设置读取超时
                .writeTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);   // 设置写入超时
        OkHttpClient client = builder.build();
        // Must come before the Fresco setup, which reads this same client back through
        // OkHttpUtils.getInstance().
        OkHttpUtils.initClient(client);
        // Fresco fetches images over the shared client, so image requests use the same cookies and
        // timeouts as the other requests.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttpUtils.getInstance().getOkHttpClient())
                .build();
        //初始化Fresco必须在setContentView之前，否则调用的很多View对于Fresco都不起作用
        Fresco.initialize(this, config);
    }

    public static void initImageLoader(Context appContext) {
    }

    /**
     * Builds a UUID from three identifiers: the ANDROID_ID hash fills the high 64 bits, and the
     * low 64 bits combine the device id hash shifted left by 32 with the SIM serial hash by
     * bitwise OR.
     */
    public String getDeviceId_2() {
        final TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // Prefixing with "" turns a null return into the text "null", so hashCode below never runs
        // on null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Example: hashes 5 (ANDROID_ID), 1 (device) and 2 (SIM) give most significant bits 5 and
        // least (1L << 32) | 2 = 4294967298, printed as 00000000-0000-0005-0000-000100000002.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    @Override
    public void onCreate() {


        super.onCreate();

        StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            builder.detectFileUriExposure();
        }

        // The static handles are set before init() runs, so code called during setup can already
        // use getInstance() and getContext().
        app = this;
        mContext = getApplicationContext();
        MultiDex.install(this);
        init();
        Logger.init();

        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
    }

    /**
     **获取程序的上下文对象
     **@return 程序的上下文对象
     **/
    public Application getApplication() {
        return this;
    }

    /**
     * Gives us access to a context when we don't have one
     * readily available
     *
     * @return The Global Application Context
     */
    public static Context getContext() {
        return mContext;
    }

    private void init() {
        initHttp();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The pool exists only if getExcutorService was ever called.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * 创建公用线程池
     */
    public ExecutorService getExcutorService() {
        // Created on the first call and reused afterwards; it runs at most 10 worker threads.
        if (executorService == null) {
            executorService = Executors.newFixedThreadPool(10);
        }
        return executorService;
    }

    @SuppressWarnings("resource")
    public PersonModel getAccount() {
        // A cached account skips the preference read entirely.
        if (null != model)
            return model;

        SharedPreferences loginshare = getApplication().getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE);
        // A missing key yields "", which decodes to zero bytes; the ObjectInputStream constructor
        // then throws on the empty stream and the catch supplies a blank account.
        String userStr = loginshare.getString("login", "");
        // Flag 0 is Base64.DEFAULT, the same flag setAccount encodes with.
        byte[] userByte = Base64.decode(userStr.getBytes(), 0);
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;

        try {
            bis = new ByteArrayInputStream(userByte);
            ois = new ObjectInputStream(bis);
            model = (PersonModel) ois.readObject();
        } catch (Exception e) {
            // Any read failure, such as no stored value, corrupt bytes or a class mismatch, leaves
            // a new PersonModel with an empty user id, and that placeholder is cached too.
            model = new PersonModel();
            model.setUserId("");
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                    ois = null;
                }
                if (bis != null) {
                    bis.close();
                    bis = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    @SuppressWarnings("resource")
    public void setAccount(PersonModel model) {
        // Serializes with Java object streams, Base64-encodes with flag 0 and saves synchronously
        // with commit(), so a later getAccount decodes the same bytes.
        SharedPreferences loginshare = getApplication().getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            // write
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(model);
            String loginMsg = new String(Base64.encode(baos.toByteArray(), 0));
            loginshare.edit().putString("login", loginMsg).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.flush();
                    oos.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }
        }
        // The in-memory copy is replaced whether or not the write above succeeded.
        this.model = model;
    }

    /**
     * 当前会话的Id
     */
    public String getCurrentConversationId() {
        return currentConversationId;
    }

    /**
     * 设置当前会话的id
     */
    public void setCurrentConversationId(String conversationId) {
        currentConversationId = conversationId;
    }

    /**
     * 设置在线标志
     */
    public void setOnlineFlag(boolean isOnline) {
        this.onLineFlag = isOnline;
    }

    /**
     * 返回在线标志
     */
    public boolean isOnLineFlag() {
        return onLineFlag;
    }

    public void removeAccount() {
        SharedPreferences loginshare = getApplication().getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE);
        // Clearing the cache too makes the next getAccount reread preferences, where the removed
        // key yields a blank account.
        loginshare.edit().remove("login").commit();
        model = null;
    }

}

/*
 * Holds app-wide constants and routes every configuration lookup through one ConfigProperties
 * instance created during class initialization. The application object from MyAppLike must
 * therefore exist before Constant is first touched.
 */
package com.quarelor.app.hybridapp.tool;

import com.quarelor.app.hybridapp.MyAppLike;

/**
 * 全局配置文件及各种常量
 */
public class Constant {

    public static final boolean DEBUG = false;


    public static boolean PAD_FLAG = true;
    public static int SOCKET_SPACE_TIME = 20000;//socket连接创建的时间间隔


    public static String UPDATE_URL() {
        return myConfig.getByKey("APP_VERSION");
    }

    public static final String
            ACTION_ALARM = "cn.com.quarelor.oa.alarm";
    public static final String OA_PREFERENCE = "oa_preference";
    public static final int PAGE_SIZE = 12;
    //拍照裁剪启动码
    public static final int IMAGE_CROP = 3022;
    //相册选择启动码
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    //拍照启动码
    public static final int CAMERA_WITH_DATA = 3023;
    //调用相机权限请求码
    public static final int PERMISSION_CAMERA = 3031;

    public static final int LRID = 1;//论堂
    public static final int STID = 2;//时堂
    public static final int SJID = 3;//实境


    /**
     * RM's value R is inserted twice, giving
     * service=Roa_mobileLogin.do&loginUrl=Roa_mobileLoginFailed.do&submit=true; the two %s take
     * username then password.
     */
    public static String SSO_URL() {
        String rm = getValue("RM");
        return myConfig.getByKey("SSO_URL") + "remoteLogin?username=%s&password=%s&service=" + rm + "oa_mobileLogin.do" + "&loginUrl=" + rm + "oa_mobileLoginFailed.do&submit=true";
    }

    /**
     * Static fields initialize in textual order, but OA_PREFERENCE is a compile-time constant, so
     * ConfigProperties can read it while this class is still initializing.
     */
    private static IConfig myConfig = new ConfigProperties(MyAppLike.getInstance().getApplication());

    public static String getValue(String key) {
        return myConfig.getByKey(key);
    }

    public static int getValue(String key, int defValue) {
        return myConfig.getByKey(key, defValue);
    }
}

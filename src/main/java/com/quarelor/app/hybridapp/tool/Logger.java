/*
 * Sends messages to logcat under one tag and, for errors and warnings, also appends them with a
 * millisecond timestamp to a per-day text file in a logs folder under FileUtil's base path. init
 * creates that folder when external storage is mounted, then deletes day files older than seven
 * days, except for two fixed names. Writing and the expiry check share the yyyy-MM-dd file naming,
 * so a new file starts on each new date and canDeleteSDLog can parse names back into dates.
 */
package com.quarelor.app.hybridapp.tool;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 自定义日志控制类.
 *
 */
public class Logger {
    private static final String TAG = "Logger";

    private static String LOG_PATH_SDCARD_DIR = FileUtil.getBasePath()+ File.separator + "logs";// 日志文件在sdcard中的路径

    private static final int SDCARD_LOG_FILE_SAVE_DAYS = 7;// sd卡中日志文件的最多保存天数

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式

    /**
     * Files with this name, or with crashlogname, are skipped by the expiry sweep whatever their
     * age.
     */
    private static String logServiceLogName = "Log.log";// log日志的名字(不删除)

    private static String crashlogname ="crash.txt";

    /**
     * 初始化目录
     */
    public static void init() {
        createLogDir();
        deletememorycardExpiredLog();//删除SD卡过期的log信息文件
    }
    public static void e(String msg){
        if(!TextUtils.isEmpty(msg)){
            // The "Exception: " prefix goes to logcat only; the file line gets the raw message.
            Log.e("quarelor","Exception: "+msg);
            appendLog(msg);
        }
    }

    public static void w(String msg){
        if(!TextUtils.isEmpty(msg)){
            Log.w("quarelor",msg);
            appendLog(msg);
        }
    }

    /**
     * Unlike e and w, info messages are never written to the day file.
     */
    public static void i(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.i("quarelor", msg);
        }
    }

    /**
     * 打开日志文件并写入日志
     */
    public static void appendLog(String text) {
        File logFile = new File(getLogPath());
        if (!logFile.exists()) {
            try {
                // A failure here is only logged; the write below is still tried, and its own
                // IOException is caught.
                logFile.createNewFile();
            } catch (IOException e) {
                Log.e(TAG,e.getMessage(),e);
            }
        }

        try {
            SimpleDateFormat myLogSdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            // Append mode keeps the day's earlier lines; try-with-resources closes and flushes the
            // writer after each message.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,true))) {
                buf.append(myLogSdf.format(new Date())+"  ");
                buf.append(text);
                buf.newLine();
            }
        } catch (IOException e) {
            Log.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * 创建目录
     */
    private static void createLogDir() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 检查SD卡是否存在
            File file = new File(LOG_PATH_SDCARD_DIR);
            if (!file.exists()) {// 判断文件目录是否存在
                if (file.mkdirs()) {
                    System.out.println("创建LOG文件夹成功");
                }
            } else {
                System.out.println("LOG文件夹已经存在 : " + LOG_PATH_SDCARD_DIR);
            }
        }
    }

    /**
     * 获得当天日志文件的路径
     */
    public static String getLogPath() {
        // Same pattern as the static sdf, so the names written here are the ones canDeleteSDLog
        // can parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String logFileName = sdf.format(new Date()) + ".txt";
        return LOG_PATH_SDCARD_DIR + File.separator + logFileName;
    }


    /**
     * 删除过期的日志
     */
    public static void deletememorycardExpiredLog() {
        File file = new File(LOG_PATH_SDCARD_DIR);
        if (file.isDirectory()) {
            File[] allFiles = file.listFiles();// 该文件目录下文件全部放入数组
            for (File logFile : allFiles) {
                String fileName = logFile.getName();
                if (!logServiceLogName.equals(fileName)&&!crashlogname.equals(fileName)) {// 不为log文件又不为crash文件删除
                    String createDateInfo = getFileNameWithoutExtension(fileName);// 取文件名中的时间（注：文件名为日期时间）
                    if (canDeleteSDLog(createDateInfo)) {// 判断是否超期
                        logFile.delete();
                        Log.d(TAG,"delete expired log success,the log path is:"
                                + logFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 取得文件描述名（文件名中全是时间）
     *
     * @param fileName 文件名（带类型）
     */
    private static String getFileNameWithoutExtension(String fileName) {
        // Cuts at the first dot, so "a.b.txt" gives "a"; a name without a dot is returned whole.
        int dotIndex = fileName.indexOf(".");
        if (dotIndex < 0) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * 判断当前日志文件时间是否可以删除
     *
     * @param createDateStr 文件时间描述
     */
    public static boolean canDeleteSDLog(String createDateStr) {
        Calendar cal = Calendar.getInstance();
        // The cutoff is now minus seven days; a name eight days back parses to that day's
        // midnight, falls before the cutoff and is deleted, while a name six days back is kept.
        cal.add(Calendar.DATE, -SDCARD_LOG_FILE_SAVE_DAYS);
        Date expiredDate = cal.getTime();
        try {
            Date createDate = sdf.parse(createDateStr);
            return createDate.before(expiredDate);
        } catch (ParseException e) {
            Log.e(TAG,e.getMessage(),e);
            // Names that are not dates, such as other files in the folder, are kept rather than
            // deleted.
            return false;
        }
    }

}

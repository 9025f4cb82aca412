/*
 * Appends timestamped log blocks to files in a logs folder under FileUtil.getBasePath(): one fixed
 * crash.txt and one file per calendar day. Both writers open in append mode, so earlier entries
 * are kept. Failures are only printed, never thrown.
 */
package com.quarelor.app.hybridapp.tool;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalLogUtil {

	public final static String defaultName = "crash.txt";
	public static File getCrashFile(){

		// mkdir creates only this last level, so the base path itself must already exist.
		File mLogFile = new File(FileUtil.getBasePath(), "logs");
		if (!mLogFile.exists()) {
			mLogFile.mkdir();
		}
		return new File(mLogFile, defaultName);
	}


	public static File saveLog2SD(String name, String log) {
		File file = null;
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// createNewFile does nothing when the file exists; the try-with-resources writer is
			// closed even if a write throws.
			file =  getCrashFile();
			file.createNewFile();
			Date curDate = new Date(System.currentTimeMillis());
			try (FileWriter writer = new FileWriter(file, true)) {
				// The begin marker, timestamp and message run together on one line with no
				// separator; the three CRLFs after the end marker keep blocks apart.
				writer.write("==================Log begin====================");
				writer.write(formater.format(curDate));
				writer.write(log);
				writer.write("==================Log end====================");
				writer.write("\r\n");
				writer.write("\r\n");
				writer.write("\r\n");
				writer.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A null return means the entry was not written.
			file = null;
		}
		return file;
	}


	/**
	 * save format log 按日期保存日志
	 * 
	 * @param log
	 *            log
	 */
	public static void saveTrue2SD(String log) {
		FileWriter writer = null;
		try {
			File mLogFile = new File(FileUtil.getBasePath(), "logs");
			if (!mLogFile.exists()) {
				mLogFile.mkdir();
			}
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat formater1 = new SimpleDateFormat("yyyy-MM-dd");
			// The name follows the pattern yyyy-MM-dd_true.txt for today's date, so entries
			// written after midnight start a new file.
			File file = new File(mLogFile, formater1.format(new Date()) + "_true.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			Date curDate = new Date(System.currentTimeMillis());
			writer = new FileWriter(file, true);
			writer.write("==================Log begin====================");
			writer.write(formater.format(curDate));
			writer.write(log);
			writer.write("==================Log end====================");
			writer.write("\r\n");
			writer.write("\r\n");
			writer.write("\r\n");
			writer.flush();
			// The finally block closes the writer again; closing an already closed FileWriter has
			// no effect.
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

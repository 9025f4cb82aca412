/*
 * Loads the app's key-value configuration from a properties asset chosen by manifest meta-data and
 * serves string, int and float lookups from the resulting map. The constructor runs reload, which
 * reads the asset name, parses config/<name> as UTF-8, lets saved preference URLs override four
 * keys and expands ${KEY} references before storing each pair. Lookups read only the map built by
 * the last reload.
 */
package com.quarelor.app.hybridapp.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigProperties implements IConfig{
	private static final Pattern	PATTERN		    = Pattern.compile("\\$\\{([^\\}]+)\\}");
	private static final Pattern	PATTERN1	    = Pattern.compile("\\$\\{([^\\}]+)\\}.*");
	private Map<String, String>		mapKv;
	public ConfigProperties( Context context ) {
		reload(context);
	}
	/**
	 * Generic return with an unchecked cast: the caller's declared type decides what the value is
	 * cast to. Null comes back when there is no meta-data bundle, the key is absent or the package
	 * lookup throws.
	 */
	public static <T> T getMetaData(Context context, String key) {
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
			        PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return (T) ai.metaData.get(key);
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public void reload(Context context) {
		String fileName = getMetaData(context, "config_file");
		// An empty or absent config_file leaves mapKv as it was, which before the first load is
		// null.
		if (!TextUtils.isEmpty(fileName))
			mapKv = dealFile("config" + "/" + fileName, context);
	}

	@Override
	public String getByKey(String key) {
		// A missing key gives an empty string, so callers that concatenate a base URL never get
		// the text "null".
		return mapKv.containsKey(key) ? mapKv.get(key) : "";
	}

	@Override
	public int getByKey(String key, int defValue) {
		// A missing key or empty value returns defValue; any other text goes to Integer.parseInt,
		// which throws NumberFormatException when it is not an integer.
		if (mapKv.containsKey(key)) {
			String val = mapKv.get(key);
			if (!TextUtils.isEmpty(val))
				defValue = Integer.parseInt(val);
		}
		return defValue;
	}

	@Override
	public float getByKey(String key, float defValue) {
		if (mapKv.containsKey(key)) {
			String val = mapKv.get(key);
			if (!TextUtils.isEmpty(val))
				defValue = Float.parseFloat(val);
		}
		return defValue;
	}


	/**
	 * Resolves one level only: just the first ${...} in the looked-up value is replaced, and only
	 * if that key exists. E.g. with A=${B}x and B=y, get(A) returns yx.
	 */
	private static String get(Properties properties, String key) {
		String value = properties.getProperty(key);
		Matcher m = PATTERN.matcher(value);
		StringBuffer sb = new StringBuffer();
		if (m.find()) {
			String matchKey = m.group(1);
			String matchValue = properties.getProperty(matchKey);
			if (matchValue != null) {
				m.appendReplacement(sb, matchValue);
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public Map<String, String> dealFile(String fileStr, Context ctx) {
		Properties properties = new Properties();
		Map<String, String> m = new HashMap<String, String>();
		InputStream is = null;
		try {
			is = ctx.getResources().getAssets().open(fileStr);
			BufferedReader bf = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			properties.load(bf);
			// 本地保存的地址覆盖配置文件中的地址
			SharedPreferences sp = ctx.getSharedPreferences(Constant.OA_PREFERENCE, Context.MODE_PRIVATE);
			// The override applies only when trueOAUrl is saved; the other three keys then take
			// their saved values, or empty strings if none were saved.
			if (!TextUtils.isEmpty(sp.getString("trueOAUrl", ""))) {
				properties.setProperty("FUNCTIONS", sp.getString("trueOAUrl", ""));
				properties.setProperty("WORKFLOW", sp.getString("trueWorkFlowUrl", ""));
				properties.setProperty("SSO_URL", sp.getString("ssoUrl", ""));
				properties.setProperty("SOCKET_SYNC", sp.getString("socketUrl", ""));
			}
			Set<Map.Entry<Object, Object>> set = properties.entrySet();
			for (Iterator<Map.Entry<Object, Object>> it = set.iterator(); it.hasNext();) {
				Map.Entry<Object, Object> entry = it.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				// 替换值中的 ${KEY} 引用
				Matcher matcher = PATTERN1.matcher(value);
				// Each pass replaces every occurrence of the first reference and rescans, e.g.
				// HOST=h/ and API=${HOST}api/ give API=h/api/ after one pass.
				while (matcher.find()) {
					String matchKey = matcher.group(1);
					String matchValue = get(properties, matchKey);
					value = value.replace(String.format("${%s}", matchKey), matchValue);
					matcher = PATTERN.matcher(value);
				}
				m.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return m;
	}
}

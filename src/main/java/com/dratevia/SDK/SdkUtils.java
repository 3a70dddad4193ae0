/*
 * Static helpers used across the SDK: MD5 and hex formatting, request ids and signed request URLs,
 * tracking-URL macro filling, escaping of URL parameter values, object and JSON persistence in
 * files, bitmap and file byte reading, intent launching and conversion of an AdConfig to JSON. No
 * method keeps state between calls. fillTrackingMacros draws its device and session values from
 * the Centrixlink and SessionManager singletons at the time of the call. The file and stream
 * helpers print exceptions and return null or nothing instead of throwing.
 */
package com.dratevia.SDK;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class support short operations.
 */
public class SdkUtils {
	/**
	 * Compresses at quality 100, which PNG ignores since it is lossless. With clean set the bitmap
	 * is recycled after compression, so the caller must not draw or reuse it afterwards.
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean clean) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
		if (clean)
			bitmap.recycle();
		byte[] data = bao.toByteArray();
		try {
			bao.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Round-trips the string through its UTF-8 bytes and returns the decoded result; a null input
	 * throws from getBytes.
	 */
	public static String toUtf8(String str) {
		String out = null;
		try {
			out = new String(str.getBytes("UTF-8"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}
	

    
    /**
     * Keeps everything up to and including the first "?" and then, for each name=value pair,
     * percent-encodes only the characters space, double quote, single quote, <, >, #, &, =, { and
     * } in the value. Names are copied unchanged. Any "+" is turned into "%20" afterwards, so a
     * space comes out as "%20". For example "a.com?q=x y" becomes "a.com?q=x%20y".
     */
    public static String encodeUrlParams(String url) {
        StringBuilder result = new StringBuilder();
        int first = url.indexOf("?");
        // If there is no "?", first is -1, nothing is copied here and the whole URL is treated as
        // the parameter list.
        result.append(url.substring(0, first + 1));
        String params = url.substring(first + 1);
        String[] paramArr = params.split("&");
        for (String p : paramArr) {
            int pos =  p.indexOf("=");
            result.append(p.substring(0, pos + 1));
            String val = p.substring(pos + 1);
            // Splitting on the empty pattern yields single characters, so each character is
            // checked against the set on its own.
            String[] valArr = val.split("");
            for (String v : valArr) {
            	if (" \"'<>#&={}".contains(v)) {
            		String et = null;
					try {
						et = URLEncoder.encode(v, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
            		if (et != null)
            			result.append(et);
            	} else 
            		result.append(v);
            }
            
            result.append("&");
        }
        String ret = result.toString();
        // Both the "+" that URLEncoder gives for a space and any literal "+" already in the URL
        // become "%20".
        ret = ret.replaceAll("\\+", "%20");
        // trim the last &
        return ret.substring(0, ret.length() - 1);
    }
	
	/**
	 * Replaces {name} macros in an http(s) URL that has a query string with click, impression,
	 * app, campaign, creative, device, locale and time values. Device values come from the current
	 * session when it has them, otherwise from DeviceUtils. A URL without an http prefix or
	 * without "?" is returned unchanged.
	 */
	public static String fillTrackingMacros(String url, String impressionId, long impressionTime, String clickId,
			long clickTime, String campaignId, String creativeId) {
        if (url == null)
            return null;

        if (!url.toLowerCase().startsWith("http")) {
            return url;
        }

        if (!url.contains("?"))
            return url;

        Map<String, Object> keyCache = new HashMap<String, Object>();
        
        Context context = Centrixlink.sharedInstance().getContext();
		if (!TextUtils.isEmpty(clickId))
			keyCache.put("clickid", clickId);
		if (!TextUtils.isEmpty(impressionId))
			keyCache.put("impressionid", impressionId);
		keyCache.put("appid", Centrixlink.sharedInstance().getAppId());
		keyCache.put("campaignid", campaignId);
		keyCache.put("creativeid", creativeId);

		// The identifiers androidid, imei, mac and gaid are added together with an MD5 hex form
		// under the same name plus "md5", and only when they are non-empty.
		String androidId = SessionManager.getInstance().getSession().getAndroidId() != null ? SessionManager.getInstance()
				.getSession().getAndroidId() : DeviceUtils.getAndroidId(context);
		if (androidId != null && androidId.length() > 0)
		{
			keyCache.put("androidid", androidId);
			keyCache.put("androididmd5", SdkUtils.md5Hex(androidId));
		}

		String imei = SessionManager.getInstance().getSession().getDeviceId() != null ? SessionManager.getInstance().getSession()
				.getDeviceId() : DeviceUtils.getDeviceId(Centrixlink.sharedInstance().getContext());
		if (imei != null && imei.length() > 0) {
			keyCache.put("imei", imei);
			keyCache.put("imeimd5", SdkUtils.md5Hex(imei));
		}

		String mac = SessionManager.getInstance().getSession().getMacAddress() != null ? SessionManager.getInstance().getSession()
				.getMacAddress() : DeviceUtils.getMacAddress(context);
		if (!TextUtils.isEmpty(mac)) {
			keyCache.put("mac", mac);
			keyCache.put("macmd5", SdkUtils.md5Hex(mac));
		}
		
		String m = SessionManager.getInstance().getSession().getModel() != null ? SessionManager.getInstance().getSession()
				.getModel() : DeviceUtils.getModel();
		keyCache.put("model", m);

		keyCache.put("language", DeviceUtils.getLanguage());
		keyCache.put("bundleid", DeviceUtils.getPackageName(context));

		String gaid = null;
		try {
			AdvertisingIdUtils.AdvertisingIdInfo info = AdvertisingIdUtils.getInfo(Centrixlink.sharedInstance().getContext());
			if (info != null)
				gaid = info.getAdvertisingId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (gaid != null && gaid.length() > 0) {
			keyCache.put("gaid", gaid);
			keyCache.put("gaidmd5", SdkUtils.md5Hex(gaid));
		}

		String mc = (SessionManager.getInstance().getSession().getCarrier() != null) ? SessionManager.getInstance().getSession()
				.getCarrier() : DeviceUtils.getNetworkOperator(context);
		if (mc != null && mc.length() > 0)
			keyCache.put("mc", mc);

		keyCache.put("country", Locale.getDefault().getCountry());
		keyCache.put("clicktime", clickTime);
		keyCache.put("osversion", SessionManager.getInstance().getSession().getOsVersion());
		keyCache.put("impressiontime", impressionTime);

        // Each pass takes the text between the first "{" and the first "}". A known key has its
        // first brace group replaced by the value, quoted so that $ or \ are kept literally. An
        // unknown key loses its braces everywhere, so "{foo}" becomes "foo". For example
        // "...?c={clickid}&x={foo}" with clickid "42" gives "...?c=42&x=foo".
        String key;
        String value;
        String macroPattern;
        macroPattern = "\\{((?!(\\{|\\})).)*\\}";
        while (url.contains("{") && url.contains("}")) {
            key = url.substring(url.indexOf("{") + 1, url.indexOf("}"));
            if (keyCache.get(key) != null) {
                value = String.valueOf(keyCache.get(key));
                url = url.replaceFirst(macroPattern, Matcher.quoteReplacement(value));
            } else {
                value = "{" + key + "}";
                url = url.replace(value, key);
            }
        }
        return url;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, null for null input or when
	 * hashing fails.
	 */
	public static String md5Hex(String str) {
		if (str == null)
			return null;
		char[] hex = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		
		String result = null;
		try {
			byte[] buff = str.getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5.update(buff);
            buff = md5.digest();
            char[] retval = new char[buff.length * 2];
            int k = 0;
            for (byte b : buff) {
                // The byte is sign-extended to int, so the mask after the unsigned shift keeps
                // just the high nibble: 0xAB gives index 0xA, then 0xB from the low nibble,
                // producing "ab".
                retval[k++] = hex[b >>> 4 & 0xf];
                retval[k++] = hex[b & 0xf];
            }
            result = new String(retval);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return result;
	}
	
	/**
	 * Builds a 46-character id from a 14-digit timestamp in Asia/Shanghai time followed by the MD5
	 * hex of a random UUID, so two calls in the same second still differ.
	 */
	public static String generateRequestId() {
		Date now = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		UUID uuid = UUID.randomUUID();
		return f.format(now) + md5Hex(uuid.toString());
	}
	
	/**
	 * Same layout as the no-argument form, but the timestamp comes from the given date.
	 */
	public static String generateRequestId(Date date){
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		UUID uuid = UUID.randomUUID();
		return f.format(date) + md5Hex(uuid.toString());
	}
	
	public static String cacheDirPath(Context context) {
		String defaultConfigDocPath = context.getCacheDir().getPath();
		Logger.debug("Centrixlink", "defaultConfigDocPath" + defaultConfigDocPath);
		return defaultConfigDocPath;
	}
	
	/**
	 * An existing file is deleted first, so passing a null object leaves no file at the path.
	 * Write failures are only printed and can leave a partial file.
	 */
	public static void saveObject(String path, Object object) {
		File saveFile = new File(path);
		if (saveFile.exists())
			saveFile.delete();
		if (object == null)
			return;
		ObjectOutputStream objectOutputStream;
		try {
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(saveFile));
			objectOutputStream.writeObject(object);
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null when the file is absent, unreadable or holds a class that cannot be found. A
	 * file that deserializes to null is deleted.
	 */
	public static Object loadObject(String path) {
		Object object = null;
		File saveFile = new File(path);
		if (saveFile.exists()) {
			ObjectInputStream objectInputStream = null;
			try {
				objectInputStream = new ObjectInputStream(
						new FileInputStream(saveFile));
				Object obj = objectInputStream.readObject();
				if (obj != null)
					object = obj;
				else
					saveFile.delete();
				objectInputStream.close();
			} catch (EOFException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
	            try {
	                if (objectInputStream != null)
	                    objectInputStream.close();
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
	        }
		}
		
		return object;
	}
	
	/**
	 * Stores the JSON text as a Base64 (NO_WRAP) string written with Java serialization, so
	 * reading it back takes loadObject followed by Base64 decoding. A null object returns before
	 * any existing file is touched.
	 */
	public static void saveJson(String path, JSONObject object){
		if (object == null)
			return;
		File saveFile;
		try {
			saveFile = new File(path);
			if (saveFile.exists())
				saveFile.delete();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					new FileOutputStream(saveFile));
			objectOutputStream.writeObject(Base64.encodeToString(
					object.toString().getBytes("UTF-8"), Base64.NO_WRAP));
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static int dpToPx(Activity activity, double dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The cast applies to the product before the integer division by the default density of
		// 160, so the result is truncated. For example 10 dp at 480 dpi gives 4800 / 160 = 30 px.
		return (int) (dp * displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * Returns null if the asset cannot be opened, and also whenever BitmapFactory cannot decode
	 * the stream.
	 */
	public static Bitmap loadAssetBitmap(Activity activity, String fileName) {
		Bitmap bmp = null;
		try {
			AssetManager manager = activity.getAssets();
			InputStream input = manager.open(fileName);
			bmp = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	
	/**
	 * Reads the whole file into memory in 1024-byte chunks. It returns null when the file is
	 * missing or a read fails, and an empty array for an empty file.
	 */
	public static byte[] readFileBytes(String filePath){
		byte[] buf = null;
		try {
			File file = new File(filePath);
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			byte[] bb = new byte[1024];
			int ch ;
			while((ch = in.read(bb)) != -1){
				bytestream.write(bb, 0, ch);
			}
			in.close();
			bytestream.close();
			buf = bytestream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buf;
	}
	
	/**
	 * Starts the view intent only when some activity can handle it; otherwise it does nothing and
	 * raises no error.
	 */
	public static void openUrlIfResolvable(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Joins the four values with "-" before hashing, so "a","b","c","d" hashes "a-b-c-d"; a null
	 * argument is joined as the text "null".
	 */
	public static String md5Join(String str1, String str2, String str3, String str4) {
		String sign = str1 + "-" + str2 + "-" + str3 + "-" + str4;
		return SdkUtils.md5Hex(sign);
	}
	
	/**
	 * Returns null for a path that is not a regular file or when any read or digest step fails,
	 * otherwise the lowercase hex digest via bytesToHex.
	 */
	public static String fileMd5(File file) { 
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest; 
        FileInputStream fis = null; 
        byte[] buffer = new byte[2048]; 
        int len; 
        
        try { 
            digest = MessageDigest.getInstance("md5"); 
            fis = new FileInputStream(file); 
            while ((len = fis.read(buffer, 0, 1024)) != -1) { 
                digest.update(buffer, 0, len); 
            } 
            fis.close();
        } catch (Exception e) { 
            e.printStackTrace();
            return null; 
        } 
        
        return bytesToHex(digest.digest()); 
    }
	
	/**
	 * Each byte is masked to 0..255 and left-padded to two digits, so 0x0F becomes "0f". Null or
	 * empty input returns null rather than "".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder("");
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * Checks only the connection that the preload setting asks for: MOBILE needs mobile data, WIFI
	 * needs Wi-Fi, and any other code returns true even with no network at all.
	 */
	public static boolean isNetworkAllowed(Context context)
	{
		int networkType = SdkConfig.getInstance().getPreloadNetworkStatus();
		switch (NetworkType.fromCode(networkType)) {
			case MOBILE:
				if (!NetworkUtils.isMobileConnected(context))
					return false;
				break;
			case WIFI:
				if (!NetworkUtils.isWifiConnected(context))
					return false;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Copies only the top-level keys. Nested objects and arrays stay JSONObject or JSONArray
	 * values in the map. Invalid JSON throws JSONException to the caller.
	 */
	public static Map<String, Object> jsonToMap(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Map<String, Object> map = new HashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.get(key));
		}

		return map;
	}
	
	/**
	 * Pins the intent to packageName when that app is installed, so the link opens there. If no
	 * activity can handle it, a long toast is shown instead of throwing.
	 */
	protected static void openPage(Context context, String url, String packageName) {
		boolean packageInstalled = false;
		if (!TextUtils.isEmpty(packageName))
			packageInstalled = isPackageInstalled(context, packageName);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (packageInstalled)
				intent.setPackage(packageName);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "can't find the target page", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	static boolean isPackageInstalled(Context context, String packagename) {
		try {
			// Only installed apps match, not ones uninstalled with their data kept. Any failure
			// counts as not installed.
			context.getPackageManager().getApplicationInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    } catch (Exception e) {
	    	return false;
		}
	}

	
	/**
	 * Writes the two boolean options always and each string option only when non-empty. Bundle
	 * entries are flattened to strings: collections and arrays are joined with commas, so [1,2,3]
	 * becomes "1,2,3", null values are skipped and anything else uses toString.
	 */
	public static JSONObject adConfigToJson(AdConfig config) throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("ShowADOptionKeyOnlyPreload", config.isOnlyPreload());
		json.putOpt("ShowADOptionKeyInterstitialAD", config.isInterstitialAD());
		if (!TextUtils.isEmpty(config.getCentrixlinkOrientations()))
			json.putOpt("optionKeyOrientations", config.getCentrixlinkOrientations());
		if (!TextUtils.isEmpty(config.getOptionKeyUser()))
			json.putOpt("optionKeyUser", config.getOptionKeyUser());
		if (!TextUtils.isEmpty(config.getPlaydOptionKeyExtraInfoDictionary()))
			json.putOpt("playdOptionKeyExtraInfoDictionary", config.getPlaydOptionKeyExtraInfoDictionary());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra1()))
			json.putOpt("optionKeyExtra1", config.getOptionKeyExtra1());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra2()))
			json.putOpt("optionKeyExtra2", config.getOptionKeyExtra2());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra3()))
			json.putOpt("optionKeyExtra3", config.getOptionKeyExtra3());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra4()))
			json.putOpt("optionKeyExtra4", config.getOptionKeyExtra4());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra5()))
			json.putOpt("optionKeyExtra5", config.getOptionKeyExtra5());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra6()))
			json.putOpt("optionKeyExtra6", config.getOptionKeyExtra6());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra7()))
			json.putOpt("optionKeyExtra7", config.getOptionKeyExtra7());
		if (!TextUtils.isEmpty(config.getOptionKeyExtra8()))
			json.putOpt("optionKeyExtra8", config.getOptionKeyExtra8());

		if (config.getBundle() != null)
			for (String key : config.getBundle().keySet()){
				if(config.getBundle().get(key) instanceof Collection<?>) {
					Object[] strArr = ((Collection<?>)config.getBundle().get(key)).toArray();
					int strLen = strArr.length;
					String str = "";
					for (int i = 0; i < strLen; i++){
						if(i != strLen -1)
							str += strArr[i].toString() + ",";
						else
							str += strArr[i].toString();
					}
					json.putOpt(key, str);
					continue;
				}

				if (config.getBundle().get(key) == null)
					continue;
				if (config.getBundle().get(key).getClass().isArray()){
					String str = "";
					Object strArr = config.getBundle().get(key);
					int strLen = Array.getLength(strArr);
					for (int i = 0; i < strLen; i++){
						if(i != strLen -1)
							str += Array.get(strArr, i).toString() + ",";
						else
							str += Array.get(strArr, i).toString();
					}
					json.putOpt(key, str);
				} else {
					json.putOpt(key, config.getBundle().get(key).toString());
				}
			}

		return json;
	}

	/**
	 * POST builds the versioned request URL, prefixing baseUrl unless url already starts with
	 * http. It signs the MD5 of method, request URL, JSON body, token and current millis, in that
	 * order, and returns the URL with timestamp and sign parameters, so the same timestamp must
	 * reach the server. GET appends the parameters unencoded in HashMap order. Any other method
	 * returns url unchanged.
	 */
	public static String buildRequestUrl(JSONObject params, String requestMethod, String url, String baseUrl, String version, String token) {
		String result = url;
		long currentTime = System.currentTimeMillis();

		String sign = "";
		String requestUrl = "";
		String param = null;
		HashMap<String, Object> hashMap;
		switch(requestMethod) {
			case "POST":
				if (params != null) {
                    param = toUtf8(params.toString());
				}

				if (url.startsWith("http"))
					requestUrl = url + "/" + version;
				else
					requestUrl = baseUrl + url + "/" + version;

				sign = requestMethod + requestUrl + param + token + currentTime;
                sign = md5Hex(toUtf8(sign));

                result = requestUrl + "?" + "timestamp=" + currentTime + "&sign=" + sign;
				break;
			case "GET":
				if (params != null){
					hashMap = null;
					try {
						hashMap = (HashMap<String, Object>) jsonToMap(params.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StringBuilder paramBuilder = new StringBuilder(result);
					paramBuilder.append("?");
					if (hashMap != null) {
						for (Map.Entry<String, Object> map : hashMap.entrySet()) {
							paramBuilder.append(map.getKey()).append("=").append(map.getValue().toString());
							paramBuilder.append("&");
						}
					}
					result = paramBuilder.toString();
					// Drops the last character, which is the trailing "&" or, when there were no
					// parameters, the lone "?".
					result = result.substring(0, result.length()-1);
				}
				break;
			default:break;
		}

		return result;
	}
}

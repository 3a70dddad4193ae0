/*
 * Static helpers that read device, network, app, storage, battery and system facts from Android
 * services, Build and Locale, returning plain strings, numbers or small JSON objects. Many catch
 * failures and return a default such as "", 0, -1 or an empty JSONObject rather than throw. Device
 * id and Android id are cached in sharedInstance()'s preferences: a non-empty cached value wins,
 * and only a non-empty fresh one is saved. getNetworkConnectionType tells Wi-Fi from mobile and
 * asks getNetworkTypeCode for the mobile generation.
 */
package com.dratevia.SDK;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {

	public static String getOsName() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Checks the cached id first, then TelephonyManager.getDeviceId, saving only a non-empty
	 * result; the outer catch also covers failures reading the preferences.
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getDeviceId(Context context) {
			String deviceId = "";
			try {
				deviceId = Centrixlink.sharedInstance().getPreferences().getDeviceID();
				if (null != deviceId && deviceId.length() > 0) {
					return deviceId;
				}

				try {
					// If this throws, for example without the phone-state permission, deviceId
					// keeps the cached value read above, which can be null or "".
					TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = telMgr.getDeviceId();

					if (null != deviceId && deviceId.length() > 0) {
						Centrixlink.sharedInstance().getPreferences().setDeviceID(deviceId);
					}
				} catch (Exception e) {
					Logger.logDebug("Centrixlink", e.getMessage());
				}

			} catch (Throwable t) {
				Logger.logWarn("Centrixlink", "Device resolution cannot be determined");
			}

			return deviceId;
	}
	
	/**
	 * Fills mcc, mnc, mcid and lac only when a cell location exists, with zeros for a location
	 * that is neither GSM nor CDMA; no location, no service or any exception leaves the object
	 * empty.
	 */
	public static JSONObject getCellInfo(Context context) {
		TelephonyManager telMgr = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
		int mobileCountryCode = 0;
		int mobileNetworkCode = 0;
		int mobileCellId = 0;
		int locationAreaCode = 0;
		String networkOperator = "";
		String carrierName = "";
		JSONObject cellMap = new JSONObject(); 

		if (null != telMgr) {
			try {
				CellLocation cellLocation = telMgr.getCellLocation();
				if(null != cellLocation) {

					if (cellLocation instanceof GsmCellLocation) {
						GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
						locationAreaCode    = gsmCellLocation.getLac();
						networkOperator = telMgr.getNetworkOperator();
						// Digits 0-2 are parsed as mcc and the rest as mnc, e.g. "12345" gives 123
						// and 45, "310260" gives 310 and 260. Shorter strings leave both at 0.
						if ((null != networkOperator) && (networkOperator.length() >= 5)) {
							mobileCountryCode = parseIntSafe(networkOperator.substring(0, 3)); 
							mobileNetworkCode = parseIntSafe (networkOperator.substring(3)); 
						}//if
						
						mobileCellId = gsmCellLocation.getCid();
						
						carrierName = "gsm";
					} else if (cellLocation instanceof CdmaCellLocation) {
						CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
						// For CDMA, base station id becomes mcid, network id becomes lac and
						// system id becomes mnc; only mcc comes from the operator string, e.g.
						// "310260" gives 310.
						mobileCellId  = cdmaCellLocation.getBaseStationId();
						locationAreaCode   = cdmaCellLocation.getNetworkId();
						mobileNetworkCode = cdmaCellLocation.getSystemId();
						networkOperator = telMgr.getNetworkOperator();
						if ((null != networkOperator) && (networkOperator.length() >= 5)) {
							mobileCountryCode = parseIntSafe(networkOperator.substring(0, 3));
						}//if
					
						carrierName = "cdma";
					}
					
					try {
						cellMap.put("mcc", mobileCountryCode);
						cellMap.put("mnc", mobileNetworkCode);
						cellMap.put("mcid", mobileCellId);
						cellMap.put("lac", locationAreaCode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}
		}

		return cellMap;
	}


	/**
	 * Any unparsable text gives 0, e.g. "31a" returns 0, so a bad operator string reports 0 rather
	 * than failing.
	 */
	private static int parseIntSafe(String content) {
		int result = 0; 
		try {
			result = Integer.parseInt(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * On API 17 and up this is the WebView default user agent, and the empty-check asks
	 * WebSettings again; only older releases fall back to http.agent and then to
	 * "(os.name/os.version/os.arch;java.version)".
	 */
	@SuppressWarnings("deprecation")
	public static String getUserAgent() {
		final Context context = Centrixlink.sharedInstance().getContext();
        String userAgent="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) userAgent = WebSettings.getDefaultUserAgent(context); //system default ua;
        else userAgent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(userAgent)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) userAgent = WebSettings.getDefaultUserAgent(context);
            else userAgent = "(" + System.getProperty("os.name") +
                    	"/" + System.getProperty("os.version") + "/" + System.getProperty("os.arch") + ";" + System.getProperty("java.version") + ")";
        }

        return userAgent;
    }
	
	/**
	 * Any exception, such as a missing permission, gives ""; a null from TelephonyManager is
	 * returned as null.
	 */
	@SuppressLint("MissingPermission")
	public static String getSimSerial(Context context) {
		String simSerial = "";
		try {
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			simSerial = telMgr.getSimSerialNumber();
		} catch (Exception e) {
			Logger.logDebug("Centrixlink", "Device resolution cannot be determined");
		}
		return simSerial;
	}

	/**
	 * Synchronized on the class; any exception, including a null address from WifiManager, gives
	 * "", and a real address is returned trimmed.
	 */
	@SuppressWarnings("deprecation")
	public synchronized static String getMacAddress(Context context) {
		try {
			String macAddress = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			// placeholder address: read the wlan0 interface instead
			if (macAddress.trim().equals("02:00:00:00:00:00")) {
				return readWlanMacAddress();
			}
			return macAddress.trim();

		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Only the first interface named wlan0, in any case, is read; a null hardware address returns
	 * null, and no wlan0 or any failure returns "".
	 */
	private static String readWlanMacAddress() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return null;
				}

				StringBuilder mac = new StringBuilder();
				for (byte b : macBytes) {
					// Java's %02X prints a negative byte as its unsigned value, so each byte is
					// two upper-case hex digits plus a colon, e.g. {0x0A, 0x1B} builds "0A:1B:".
					mac.append(String.format("%02X:",b));       
				}

				// Drops the trailing colon, giving "0A:1B"; an empty byte array gives "".
				if (mac.length() > 0) {
					mac.deleteCharAt(mac.length() - 1);
				}
				return mac.toString();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Same caching rule as getDeviceId: a non-empty cached value wins, and only a non-empty fresh
	 * value is stored.
	 */
	public static String getAndroidId(Context context) {
		String androidId = "";

		try {
			androidId = Centrixlink.sharedInstance().getPreferences().getAndroidID();
			if (null != androidId && androidId.length() > 0) {
				return androidId;
			}
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (null != androidId && androidId.length() > 0) {
				Centrixlink.sharedInstance().getPreferences().setAndroidID(androidId);
			}

		} catch (Exception e) {
			// The value read before the failure is returned, which can be the cached null or "".
			Logger.logDebug("Centrixlink", "Device resolution cannot be determined");
		}

		return androidId;
	}
	
	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}


	public static String getProduct() {
		return Build.PRODUCT;
	}
	
	/**
	 * On API 17 and up getRealMetrics gives the full display size without subtracting system
	 * decorations, while older releases use getMetrics; any failure returns an empty object.
	 */
	@SuppressWarnings("deprecation")
	public static JSONObject getScreenSize(Context context) {
			JSONObject value = new JSONObject();
			try {
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();   
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					windowManager.getDefaultDisplay().getRealMetrics(dm);
				else
					windowManager.getDefaultDisplay().getMetrics(dm);  
				
				value.put("width", dm.widthPixels);
				value.put("height", dm.heightPixels);
			} catch(Throwable t) {
				Logger.logDebug("Centrixlink", "Device resolution cannot be determined");
			}

			return value;
	}

	/**
	 * Returns the raw densityDpi value, e.g. 320 on an XHIGH screen.
	 */
	protected static int getDensityDpi(Context context) {
		String displayDensity = "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			displayDensity = "LDPI";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			displayDensity = "MDPI";
			break;
		case DisplayMetrics.DENSITY_TV:
			displayDensity = "TVDPI";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			displayDensity = "HDPI";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			displayDensity = "XHDPI";
			break;
		case DisplayMetrics.DENSITY_400:
			displayDensity = "XMHDPI";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			displayDensity = "XXHDPI";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			displayDensity = "XXXHDPI";
			break;
		default:
			displayDensity = "" + densityDpi;
		}
		return densityDpi;
	}
	
	// 0 = unknown, 2 = 2G, 3 = 3G, 4 = 4G
	private static int getNetworkTypeCode(Context context) {
		// LTE is the only type giving 4. Types not listed, such as GSM, fall through to the
		// subtype-name check, and a null active network there throws and is caught, giving 0.
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

			int networkType = telephonyManager.getNetworkType();
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return 0;
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return 2;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 3;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			}

			// Names are compared ignoring case: TD-SCDMA, WCDMA or CDMA2000 count as 3G, and
			// anything else gives 0.
			String subType = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();

			if (subType.equalsIgnoreCase("TD-SCDMA") ||
					subType.equalsIgnoreCase("WCDMA") ||
					subType.equalsIgnoreCase("CDMA2000")) {
				return 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 0 when not connected or on failure, 1 for Wi-Fi, and 0, 2, 3 or 4 from getNetworkTypeCode
	 * for mobile; the mobile codes never use 1, so the two ranges stay apart, and any other
	 * network type stays 0.
	 */
	public static Number getNetworkConnectionType(Context context) {
		Integer result = 0;
		try {
			ConnectivityManager  connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if ((null != activeNetworkInfo) &&  activeNetworkInfo.isConnected()) {
				String name = activeNetworkInfo.getTypeName();
				if (name.equalsIgnoreCase("WIFI")) {
					result = 1;
				} else if (name.equalsIgnoreCase("MOBILE")) {
					result = getNetworkTypeCode(context);
				} 
			} else {
				result = 0;
			}

		} catch (Exception e) {
			return 0;
		}
		
		return result;
	}


	/**
	 * The operator's MCC and MNC digits as one string, e.g. "310260"; null or empty gives "".
	 */
	public static String getNetworkOperator(Context context) {
		String networkOperator = "";
		try {
			TelephonyManager telMgr  = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(null != telMgr) {
				networkOperator = telMgr.getNetworkOperator();
			}

			if(null == networkOperator || networkOperator.length() == 0) {
				networkOperator = "";
				Logger.logDebug("Centrixlink", "No carrier found");
			}
		} catch(Exception e) {
			
		}
		return networkOperator;
	}
	
	/**
	 * @return Application's name as a String, given a context. 
	 */
	public static String getAppName(Context context) {
		String appName="";
		try {
			PackageManager pm = context.getPackageManager();
			appName = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError("Centrixlink", ErrorCode.CONFIG_NO_PACKAGE_NAME_FOUND.toString(), e.getMessage());
		}
		
		return appName;
	}
	
	/**
	 * @return Application's bundle id as a String, given a context. 
	 */
	public static String getPackageName(Context context) {
		String packageName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError("Centrixlink", ErrorCode.CONFIG_NO_PACKAGE_NAME_FOUND.toString(), e.getMessage());
		}

		return packageName;
	}
	
	
	/**
	 * @return Application's version name as a String, given a context.
	 */
	public static String getAppVersion(Context context){
		String version="";
		
		try {
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			// versionName is null when the app sets none, and that null is returned.
			version = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError("Centrixlink", ErrorCode.CONFIG_ERROR_NO_APP_VERSION.toString(), e.getMessage());
		}
		
		return version;
	}

	/**
	 * Also true whenever getVolumePercent falls back to 0 after a failure.
	 */
	public static boolean isMuted(Context context) {
		return getVolumePercent(context) == 0;
	}

	public static int getVolumePercent(Context context) {
		int percent = 0;
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			float currentVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVoice = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Music-stream volume as a truncated percentage, e.g. 7 of 15 gives 46.67, then 46;
			// any exception leaves 0.
			percent = (int) (currentVoice * 1.0 * 100 / (maxVoice * 1.0));
		} catch (Exception e) {
		}
		return percent;
	}

	/**
	 * Free bytes on the data partition as available blocks times block size in long arithmetic,
	 * e.g. 1000 blocks of 4096 bytes give 4096000.
	 */
	public static long getInternalStorageFree() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}


	/**
	 * 1 only for the exact MEDIA_MOUNTED state; read-only media gives 0.
	 */
	public static int getExternalMountedFlag() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return 1;
		} else {
			return 0;
		} 
	}

	/**
	 * Total bytes on external storage as block count times block size, or 0 when it is not
	 * mounted.
	 */
	public static long getExternalStorageTotal() {
		long total = 0;
		if (getExternalMountedFlag() == 1) {
			File path = Environment.getExternalStorageDirectory();   
			StatFs stat = new StatFs(path.getPath());   
			long blockSize = stat.getBlockSize();   
			long totalBlocks = stat.getBlockCount();   
			total = totalBlocks*blockSize;  
		}
		return total;
	}

	/**
	 * Delegates to getExternalStorageTotal, so internal storage is not counted.
	 */
	public static  long getStorageTotal(Context context) {
		return getExternalStorageTotal();
	}


	/**
	 * Upper-cased, e.g. "en" becomes "EN". getCountry does the same for the country.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage().toUpperCase();
	}


	public static String getCountry() {
		return Locale.getDefault().getCountry().toUpperCase();
	}


	/**
	 * True only when su exists in /system/bin or /system/xbin; other locations are not checked,
	 * and any exception gives false.
	 */
	public static boolean isRooted() {
		boolean rooted = false;

		try {
			/* check if "su" is available */
			File su = new File("/system/bin/su");
			rooted = su.exists();

			if (!rooted) {
				su = new File("/system/xbin/su");
				rooted = su.exists();
			}
		} catch (Exception e) {
			/* ignore */
		}

		return rooted;  
	}

	
	public static String getBatteryStatus(Context context) {
		// Passing a null receiver only returns the last battery broadcast without registering; a
		// null intent throws below, is caught and leaves -1, which maps to "UnKnow", as does
		// not-charging.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int batteryStatus = -1;
		try { 
			batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		} catch (Exception e) {
			
		}

		String info = "";
		if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
			info = "Charging";
		} else if (batteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
			info = "Full";
		} else if(batteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING){
			info = "Unplugged";
		} else {
			info = "UnKnow";
		}

		return info;
	}

	public static float getBatteryLevel(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Result is a fraction, not a percent, e.g. level 45 of scale 100 gives 0.45; a null
		// intent gives -1f.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		try {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			return ((float)level / scale);
		} catch (Exception e) {

		}
		return -1f;
	}
	
	
	/**
	 * Reflection calls isPowerSaveMode on API 23 and up; 1 means on, and off, older releases or
	 * any failure give 0.
	 */
	public static int getPowerSaveMode(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				final Class c = pm.getClass();
			    final Method method = c.getMethod("isPowerSaveMode");
			    final boolean saveMode = (Boolean) method.invoke(pm);
				return saveMode ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return 0;
	}
	
	/**
	 * Both this and getTimeZone return whatever SystemProperty.getSystemProperty gives for the
	 * named property.
	 */
	public static String getBuildFingerprint(Context context) {
		return SystemProperty.getSystemProperty(context, "ro.build.fingerprint");
	}
	
	public static String getTimeZone(Context context) {
		return SystemProperty.getSystemProperty(context, "persist.sys.timezone");
	}	
	
}

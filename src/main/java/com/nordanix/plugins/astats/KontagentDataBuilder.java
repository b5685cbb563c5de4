/*
 * Collects device and app details into two string maps, one sent at session start and one attached
 * to events. The constructor fills them: app version, Android ID, locale country and language,
 * device ID, telephony country, OS release and model. Each lookup that can fail is caught on its
 * own, so one failure only leaves its key unset. The chained setters can adjust values afterwards.
 * The build methods return the live maps, so setters called later still change what a caller
 * already holds.
 */
package com.nordanix.plugins.astats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class KontagentDataBuilder {
	private final XLogger mLog = XLoggerFactory.getXLogger(getClass());
	
	private final Map<String, String> mSessionStartData = new HashMap<String, String>();
	private final Map<String, String> mEventData = new HashMap<String, String>();
	
	public KontagentDataBuilder(Context context){
		// do basic first-time init
		init(context);
	}
	
	/**
	 * Looks up this app's own package with no flags; an unknown package throws
	 * NameNotFoundException, which init catches and logs.
	 */
	private static String getPackageVersionName(Context context) throws PackageManager.NameNotFoundException{
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String version = packageInfo.versionName;
		return(version);
	}
	
	private void init(Context context){
		// begin collecting data that'll be used for Kontagent on all devices
		
		// app version
		try{
			setPackageVersionName(getPackageVersionName(context));
		}catch(Exception ex){
			mLog.error("Failed to get app version", ex);
		}

		// Android ID
		try{
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			setAndroidId(androidId);
		}catch(Exception ex){
			mLog.error("Failed to get android ID", ex);
		}

		// country (default)
		setCountry(Locale.getDefault().getCountry());
		
		// language
		setLanguage(Locale.getDefault().getLanguage());
		
		// try to find Android devices with phones
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony service, no device ID is stored and the country stays the locale
		// default set just above.
		if(telephonyManager != null){
			// the device ID
			try{
				// The device ID is read only when READ_PHONE_STATE is granted; otherwise the
				// device_id key is never set.
				if(context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
					String deviceId = telephonyManager.getDeviceId();
					setDeviceId(deviceId);
				}
			}catch(Exception ex){
				mLog.error("Failed to get device ID", ex);
			}
			
			
			// country - prefer the network-based country
			String countryCode = null;
			String networkCountryCode = null;
			try{
				networkCountryCode = telephonyManager.getNetworkCountryIso();
			}catch(Exception ex){
				mLog.error("Failed to get network country ISO", ex);
			}
			
			// get the SIM-based country next
			String simCountryCode = null;
			try{
				simCountryCode = telephonyManager.getSimCountryIso();
			}catch(Exception ex){
				mLog.error("Failed to get SIM country ISO", ex);
			}
			
			// find the preferred country code to send to Kontagent!
			if(networkCountryCode != null && networkCountryCode.length() > 0){
				// A non-empty network country wins, and an empty or null one falls back to the SIM
				// country; for example, network "" and SIM "fr" gives "fr".
				countryCode = networkCountryCode;
			}else if(simCountryCode != null && simCountryCode.length() > 0){
				countryCode = simCountryCode;
			}
			
			// set the final
			if(countryCode != null){
				// Overwrites the locale country only when telephony gave a non-empty code; if both
				// codes are empty, the locale value stays.
				setCountry(countryCode);
			}
		}
		
		// OS version
		try{
			setOSVersion(Build.VERSION.RELEASE);
		}catch(Exception ex){
			mLog.error("Failed to get OS version", ex);
		}

		// device version
		try{
			setDeviceModel(Build.MODEL);
		}catch(Exception ex){
			mLog.error("Failed to get device version", ex);
		}
	}
	
	/**
	 * Returns the internal map itself, so any setter called later shows up in it.
	 */
	public Map<String, String> buildEventData(){
		return(mEventData);
	}
	
	public Map<String, String> buildSessionStartData(){
		return(mSessionStartData);
	}
	
	/**
	 * Sets the advertising ID.
	 * @param advertisingId the GUID that you want to use as the advertising ID
	 * @return this instance, for method chaining
	 */
	public KontagentDataBuilder setAdvertisingId(String advertisingId){
		mSessionStartData.put("idfa", advertisingId);
		return(this);
	}

	public KontagentDataBuilder setAndroidId(String androidId){
		mSessionStartData.put("aid", androidId);
		return(this);
	}
	
	public KontagentDataBuilder setCountry(String country){
		mSessionStartData.put("country", country);
		return(this);
	}
	
	public KontagentDataBuilder setDeviceId(String deviceId){
		mSessionStartData.put("device_id", deviceId);
		return(this);
	}

	public KontagentDataBuilder setDeviceModel(String deviceModel){
		mEventData.put("device_version", deviceModel);
		return(this);
	}
	
	/**
	 * A false flag removes the key rather than storing "0", unlike setRootedDevice, which always
	 * writes a value.
	 */
	public KontagentDataBuilder setGluDevice(boolean gluDevice){
		if(gluDevice){
			mSessionStartData.put("glu_device", "1");
		}else{
			mSessionStartData.remove("glu_device");
		}
		return(this);
	}

	public KontagentDataBuilder setLanguage(String language){
		mSessionStartData.put("language", language);
		return(this);
	}
	
	public KontagentDataBuilder setOSVersion(String version){
		mEventData.put("os_version", version);
		return(this);
	}
	
	public KontagentDataBuilder setPackageVersionName(String versionName){
		mEventData.put("ver", versionName);
		return(this);
	}
	
	public KontagentDataBuilder setRootedDevice(boolean rootedDevice){
		// Always stored, as "1" or "0", in the event data under "jb".
		mEventData.put("jb", rootedDevice ? "1" : "0");
		return(this);
	}
}

package com.nordanix.plugins.astats;

import android.os.Environment;

import com.nordanix.plugins.astats.adx.AdX;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.nanigans.GluNanigans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AStatsFactory {
	private static final String GLUDEBUG_KEY_KONTAGENT_MODE = "KONTAGENT_MODE";
	
	private final XLogger mLog = XLoggerFactory.getXLogger(getClass());
	private final AStatsPlatformEnvironment mPlatformEnvironment;
	
	/**
	 * Fails fast on a null environment, since every create method passes it on to the tracker it
	 * builds.
	 */
	public AStatsFactory(AStatsPlatformEnvironment platformEnvironment){
		if(platformEnvironment == null){
			throw new NullPointerException("platformEnvironment == null");
		}
		mPlatformEnvironment = platformEnvironment;
	}

	private static File getGluDebugFile(){
		return new File(Environment.getExternalStorageDirectory(), ".gludebug");
	}
	
	/**
	 * Returns the KONTAGENT_MODE value from the .gludebug properties file, or null when the file
	 * or key is absent. A directory with that name counts as absent, and I/O errors propagate.
	 */
	private static String readModeOverride() throws IOException{
		String mode;
		
		// look for an override via the .gludebug file
		File gludebugFile = getGluDebugFile();
		if(gludebugFile.exists() && gludebugFile.isFile()){
			// read the properties from the file
			Properties properties = new Properties();
			InputStream is = new FileInputStream(gludebugFile);
			try{
				properties.load(is);
			}
			finally{
				// Closed in finally so the stream is released even if load throws on malformed
				// input.
				is.close();
			}
			
			// read the mode from the file
			mode = properties.getProperty(GLUDEBUG_KEY_KONTAGENT_MODE);
		}else{
			mode = null;
		}
		
		return (mode);
	}
	
	public void createAdX(boolean enableAdtracker, boolean debug){
		AdX.init(mPlatformEnvironment, enableAdtracker, debug);
	}
	
	public Kontagent createKontagent(Map<String, String> modeMap, boolean debug, Boolean testModeOverride,
											 Map<String, String> additionalSessionStartParameters, Map<String, String> additionalEventParameters){
		String apiKey = modeMap.get("ASTATS_KONTAGENT_KEY");
		
		// with no explicit value, check the .gludebug file for a test mode override
		Boolean testMode = testModeOverride;
		// An explicit override, true or false, wins. Only null consults the file, and a read
		// failure just leaves test mode unset.
		if(testMode == null){
			String mode = null;
			try{
				mode = readModeOverride();
			}
			catch(IOException ex){
				mLog.warn("Failed to read mode override", ex);
			}
			// Only the exact, case-sensitive value "test" turns test mode on. Anything else leaves
			// it null, which becomes false below.
			if(mode != null && mode.equals("test")){
				testMode = true;
				mLog.debug("Using .gludebug Kontagent Mode override: {}", mode);
			}
		}
		
		// create Kontagent
		Kontagent kt = new Kontagent(mPlatformEnvironment, apiKey, debug, (testMode != null) ? testMode : false,
										   additionalSessionStartParameters, additionalEventParameters);
		
		// init Kontagent
		kt.init();
		
		// done
		return(kt);
	}
	
	public Kontagent createKontagent(Map<String, String> modeMap, boolean debug, Boolean testModeOverride,
											 boolean rooted){
		// determine if this is a Glu device - used to track our test devices
		boolean gluDevice = getGluDebugFile().exists();

		// create the Kontagent data builder
		KontagentDataBuilder kontagentDataBuilder = new KontagentDataBuilder(mPlatformEnvironment.getCurrentActivity());

		// tell the builder that the device is (or is not) rooted
		kontagentDataBuilder.setRootedDevice(rooted);

		// tell the builder if this is a Glu device
		kontagentDataBuilder.setGluDevice(gluDevice);
		
		// create Kontagent
		Kontagent kontagent = createKontagent(modeMap, debug, testModeOverride,
													kontagentDataBuilder.buildSessionStartData(), kontagentDataBuilder.buildEventData());
		return(kontagent);
	}
	
	public void createNanigans(String nanigansAppId, String facebookAppId, String userId, boolean isDebugMode) {
		GluNanigans.init(mPlatformEnvironment, nanigansAppId, facebookAppId, userId, isDebugMode);
	}
}

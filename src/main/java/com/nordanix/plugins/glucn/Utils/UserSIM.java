/*
 * Classifies the SIM's home network from the codes at the start of the subscriber ID, returning
 * "cm", "cu", "ct", "not in china" or "unkown sim".
 */
package com.nordanix.plugins.glucn.Utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UserSIM {


	public static String getSPType()
	{
		TelephonyManager manager = (TelephonyManager) Util.GetGameActivity().getSystemService(Context.TELEPHONY_SERVICE);
		
		try {           	
            Debug.LogDebug("[glucn] deviceID:" + manager.getDeviceId());  
            String IMSI = manager.getSubscriberId();
            // The first three digits are the mobile country code and the next two the network
            // code; a null or too short subscriber ID throws, and the catch returns "unkown sim".
            String mcc = IMSI.substring(0, 3);
            String mnc = IMSI.substring(3, 5);
            if( mcc.equals("460") )
            {
            	 if (mnc.equals("00") || mnc.equals("02"))  
            		 return "cm";
            	 else if(mnc.equals("01"))  
            	     return "cu";
            	 else if(mnc.equals("03"))   
            	     return "ct";
            }else {
            	return "not in china";
            }
            // Reached only when the country code is 460 but the network code is not 00, 01, 02 or
            // 03; the method then returns "unkown sim".
            Debug.LogDebug("[glucn] MCC+MNC:" + manager.getSimOperator());            
        } catch (Exception e) {  
            e.printStackTrace();
            return "unkown sim";
        }
        return "unkown sim";
	}
	
	
}

/*
 * Routes in-app purchases from a Cocos2d-x game to a carrier billing SDK picked from the app's
 * package name and SIM type, and sends purchase results back to native code. Init must run first:
 * it fills CurrentChannel, then CreateIAP builds the shared static iap and alipay objects that the
 * buy, sound, more-games and exit calls use. PreDoBuyProduct either opens PreDoBuyActivity for
 * Alipay channels or buys straight through iap. Result callbacks move to the GL thread, show a
 * toast and then call the matching native method.
 */
package com.nordanix.plugins.glucn.IAP;

import android.content.Intent;

import com.nordanix.plugins.glucn.IAP.Alipay.GlucnIAP_Alipay;
import com.nordanix.plugins.glucn.IAP.Base.GlucnIAPBase;
import com.nordanix.plugins.glucn.IAP.CM.GlucnIAP_CM;
import com.nordanix.plugins.glucn.IAP.CT.GlucnIAP_CT;
import com.nordanix.plugins.glucn.IAP.CU.GlucnIAP_CU;
import com.nordanix.plugins.glucn.Playhaven.AGlucnPlayhaven;
import com.nordanix.plugins.glucn.Playhaven.PHConfig;
import com.nordanix.plugins.glucn.UI.PreDoBuyActivity;
import com.nordanix.plugins.glucn.Utils.Debug;
import com.nordanix.plugins.glucn.Utils.UserSIM;
import com.nordanix.plugins.glucn.Utils.Util;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Cocos2dAGlucnIAP  {
	/**
	 * Set by PreDoBuyProduct from the Alipay product lookup just before PreDoBuyActivity starts.
	 */
	public static int billingIndex;
	/**
	 * Stays "None" if SetCurrentChannel finds no known marker in the package name.
	 */
	public static String CurrentChannel = "None";
	public static GlucnIAPBase iap = null;
	public static GlucnIAP_Alipay alipay = null;
	
	public static void BuyProduct(String productID)
	{
		Debug.LogDebug("BuyProduct productID = " + productID);
		
		// iap is null until CreateIAP has run, so Init must come before any purchase.
		String billingCode = iap.GetBillingCode(productID);
		Debug.LogDebug("BuyProduct billingCode = " + billingCode);
		
		iap.BuyProduct( productID, billingCode );
	}
	
	public static void CreateIAP()
	{
		String simType = UserSIM.getSPType();
		Debug.LogDebug("simType = " + simType);
		
		// The CM, CT and CU channels get a fixed SDK; all other channels choose one by SIM
		// operator.
		if(CurrentChannel.equals("CM")){
			iap = new GlucnIAP_CM();
		} else if (CurrentChannel.equals("CT")){
			iap = new GlucnIAP_CT();
		} else if (CurrentChannel.equals("CU")){
			iap = new GlucnIAP_CU();
		} else if (CurrentChannel.equals("360") 
				|| CurrentChannel.equals("BAIDU")
				|| CurrentChannel.equals("WDJ")
				|| CurrentChannel.equals("91")
				|| CurrentChannel.equals("MI")
				|| CurrentChannel.equals("OPPO")
				|| CurrentChannel.equals("KUPAI")
				|| CurrentChannel.equals("LIANXIANG")
				|| CurrentChannel.equals("JINLI")
				|| CurrentChannel.equals("HUAWEI")
				|| CurrentChannel.equals("4399")) {
			// A SIM type other than "cm" or "cu" (a CT SIM, for example) falls back to the CM SDK,
			// here and in the default branch below.
			if( simType.equals("cm") ){
				iap = new GlucnIAP_CM();
			}else if( simType.equals("cu") ){
				iap = new GlucnIAP_CU();
			}else{
				iap = new GlucnIAP_CM();
			}
		}else{
			if( simType.equals("cm") ){
				iap = new GlucnIAP_CM();
			}else if( simType.equals("cu") ){
				iap = new GlucnIAP_CU();
			}else{
				iap = new GlucnIAP_CM();
			}
		}
		iap.Init();
		
		// Built on every channel, so PreDoBuyProduct can read billing indexes whichever SDK was
		// picked.
		alipay = new GlucnIAP_Alipay();
	}
	
	public static String GetCurrentChannel()
	{
		return CurrentChannel;
	}
	
	public static void Init()
	{
		Debug.SetDebug(true);
		
		if (Instance == null) {
			Instance = new Cocos2dAGlucnIAP();
		}
		// The channel must be known before CreateIAP and InitPlayhaven, because both read
		// CurrentChannel.
		Instance.SetCurrentChannel();
		
		Debug.LogDebug("CurrentChannel = " + CurrentChannel);
		CreateIAP();
		InitPlayhaven();
	}
	
	public static void InitPlayhaven()
	{
		AGlucnPlayhaven.StartSession(PHConfig.GetPHToken(CurrentChannel), PHConfig.GetPHSecret(CurrentChannel));
	}
	
	public static boolean SDKIsSoundEnabled()
	{
		Debug.LogDebug("SDKIsSoundEnabled on the java side");
		return iap.SDKIsSoundEnabled();
	}
	
	public static void SDKViewMoreGame()
	{
		Debug.LogDebug("SDKViewMoreGame on the java side");
		iap.SDKViewMoreGame();
	}
	
	/**
	 * True for the 360, 91, BAIDU and WDJ channels, which send purchases through the Alipay
	 * screen.
	 */
	public boolean CheckAlipay()
	{
		return (CurrentChannel == "360" 
				|| CurrentChannel == "91"
				|| CurrentChannel == "BAIDU"
				|| CurrentChannel == "WDJ");
		
	}
	public boolean CheckCTBilling()
	{
		return CurrentChannel != "CM" 
				&& CurrentChannel != "CU"
				&& CurrentChannel != "VIVO"
				&& CurrentChannel != "HTC";
	}
	
	
	public static void PreDoBuyProduct(String productID)
	{
			// Needs Init to have run, since Instance and alipay are both created there.
			if(Instance.CheckAlipay()){
				billingIndex = alipay.GetBillingIndex(productID);
				
				Intent intent = new Intent();
				intent.setClass(Util.GetGameActivity(), PreDoBuyActivity.class);
				intent.putExtra("productID", productID);
				// Passes the SIM type so the activity knows which operator SDK may run beside
				// Alipay.
				intent.putExtra("runningSDK", Util.GetSIMType());
				Util.GetGameActivity().startActivity(intent);
					
			} else {
					BuyProduct(productID);
				}		
		
	}
	
	public static void SDKExitGame()
	{
		Debug.LogDebug("SDKExitGame on the java side");
		iap.SDKExitGame();
	}
	
	public static Cocos2dAGlucnIAP Instance;
	
	public void onPurchaseSuccessful(final String productID){
		// SDK callbacks can arrive on any thread; the JNI call is posted to the GL thread where
		// the game engine runs.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				Util.ShowToastMessage(Util.getResString("glucn_purchase_successful"));
				onPurchaseSuccessfulCallback( productID );
			}
		});
	}
	/**
	 * Implemented in the game's native library through JNI.
	 */
	public native void onPurchaseSuccessfulCallback(String productID);
	
	
	public void onPurchaseCanceled(final String productID){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				Util.ShowToastMessage(Util.getResString("glucn_purchase_canceled"));
				onPurchaseCanceledCallback( productID );
			}
		});
	}
	public native void onPurchaseCanceledCallback(String productID);
	
	public void onPurchaseFailed(final String productID){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				Util.ShowToastMessage(Util.getResString("glucn_purchase_failed"));
				onPurchaseFailedCallback( productID );
			}
		});
	}
	public native void onPurchaseFailedCallback(String productID);

	/**
	 * Each test is a substring match, and the first hit wins: "com.a.cncm.b" becomes "CM", and a
	 * name holding both "mi" and "huawei" becomes "MI" because "mi" is tested first.
	 */
	public void SetCurrentChannel()
	{
		String packageName = Util.GetPackageName();
		Debug.LogDebug("packageName = " + packageName);
			
		if ( packageName.contains("cncm") )
			CurrentChannel = "CM";
		else if ( packageName.contains("cncu") )
			CurrentChannel = "CU";
		else if ( packageName.contains("cnct") )
			CurrentChannel = "CT";
		else if ( packageName.contains("cn360") )
			CurrentChannel = "360";
		else if ( packageName.contains("cn91") )
			CurrentChannel = "91";
		else if ( packageName.contains("baidu") )
			CurrentChannel = "BAIDU";
		else if ( packageName.contains("wdj") )
			CurrentChannel = "WDJ";
		else if ( packageName.contains("mi"))
			CurrentChannel = "MI";
		else if ( packageName.contains("lenovo"))
			CurrentChannel = "LIANXIANG";
		else if ( packageName.contains("keke"))
			CurrentChannel = "OPPO";
		else if ( packageName.contains("kupai"))
			CurrentChannel = "KUPAI";
		else if ( packageName.contains("jinli"))
			CurrentChannel = "JINLI";
		else if ( packageName.contains("huawei"))
			CurrentChannel = "HUAWEI";		
		else if ( packageName.contains("vivo"))
			CurrentChannel = "VIVO";
		else if ( packageName.contains("htc"))
			CurrentChannel = "HTC";
		else if ( packageName.contains("cn4399"))
			CurrentChannel = "4399";
			
	}
	
    
}

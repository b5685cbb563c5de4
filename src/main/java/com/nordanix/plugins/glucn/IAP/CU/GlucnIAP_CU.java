/*
 * Sends CU-channel purchases through the Unicom Utils singleton and reports the result to
 * Cocos2dAGlucnIAP.Instance. The billing code comes from GetBillingCode, which looks it up in
 * Configs.BillingCode_CU. Init sets up the SDK with the game activity.
 */
package com.nordanix.plugins.glucn.IAP.CU;

import com.nordanix.plugins.glucn.IAP.Base.GlucnIAPBase;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.IAP.Configs;
import com.nordanix.plugins.glucn.Utils.Debug;
import com.unicom.dcLoader.Utils;

public class GlucnIAP_CU extends GlucnIAPBase {


    public void BuyProduct(final String productID,final String billingCode)
    {
    	gameActivity.runOnUiThread(new Runnable(){
    		public void run(){  
	    		Debug.LogDebug("[GlucnIAP_CU][productId]:"+productID+"  billingCode:"+billingCode);
    			
    			Utils.getInstances().pay(gameActivity, billingCode, new Utils.UnipayPayResultListener()
    			{
    				
    				@Override
    				public void PayResult(String paycode, int flag, String desc) {
    					Debug.LogError("flag = "+flag);
    					Debug.LogError("desc = "+desc);
    					// Flag 9 is reported as success, flag 2 as failure and every other value
    					// as a cancel. For example, flag 9 calls onPurchaseSuccessful and flag 5
    					// calls onPurchaseCanceled.
    					switch(flag) {
						case 9:
							Cocos2dAGlucnIAP.Instance.onPurchaseSuccessful(productID);
							break;
						case 2:
							Cocos2dAGlucnIAP.Instance.onPurchaseFailed(productID);
							break;
						default:
							Cocos2dAGlucnIAP.Instance.onPurchaseCanceled(productID);
					}
    				}
    			});
            }
        });    	
    	
    }

    @Override
    public String GetBillingCode(String productID)
    {
        // This is the same lookup as the other channels. It stores the matching index in
        // Cocos2dAGlucnIAP.billingIndex and returns "" for an unknown product. A null productID
        // throws NullPointerException.
        for (int i = 0; i < Configs.ProductIDs.length; i++)
        {
            if (productID.equals(Configs.ProductIDs[i]))
            {
                Cocos2dAGlucnIAP.billingIndex = i;
                return Configs.BillingCode_CU[i];
            }
        }

        return "";
    }

    @Override
    public void Init()
    {
    		Utils.getInstances().initSDK(gameActivity, 1);
    		Debug.LogDebug("[GlucnIAP_CU] Init");
    }

    @Override
    public void UnInit()
    {

    }
    
    @Override
    public boolean SDKIsSoundEnabled()
    {
        // Always false for this channel.
        return false;
    }
}

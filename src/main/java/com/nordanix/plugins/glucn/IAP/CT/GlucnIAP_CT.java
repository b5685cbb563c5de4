/*
 * Handles purchase, exit and "more games" for the CT channel using EgamePay and CheckTool.
 * GetBillingCode picks the billing code and sets Cocos2dAGlucnIAP.billingIndex. BuyProduct reads
 * that index to look up the product name, so GetBillingCode must run first for the same product.
 * Pay forwards the three EgamePay outcomes to Cocos2dAGlucnIAP.Instance as success, failure and
 * cancel.
 */
package com.nordanix.plugins.glucn.IAP.CT;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.nordanix.plugins.glucn.IAP.Base.GlucnIAPBase;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.IAP.Configs;
import com.nordanix.plugins.glucn.Utils.Debug;
import com.nordanix.plugins.glucn.Utils.Util;

import java.util.HashMap;
import java.util.Map;


public class GlucnIAP_CT extends GlucnIAPBase {
	/**
	 * Called from BuyProduct on the UI thread. productId only tags the callbacks; the SDK sees
	 * just the map.
	 */
	private void Pay(HashMap<String,String> map,final String productId) {
	 		EgamePay.pay(gameActivity, map, new EgamePayListener(){
	 			 public void paySuccess(Map<String, String> params) {
	 			     
	 				Cocos2dAGlucnIAP.Instance.onPurchaseSuccessful(productId);	
	 			}
	 			
	 			 // errorCode is only logged, so the game learns only that the purchase failed.
	 			 public void payFailed(Map<String, String> params, int errorCode){
	 				Debug.LogDebug("GlucnIap_CT.BuyProduct!SMSListener.smsFail: Purchase failed errorCode = '"+errorCode+"'.");
	 				
	 				Cocos2dAGlucnIAP.Instance.onPurchaseFailed(productId);
	 			}
	 			 public void payCancel(Map<String, String> params){
	 				Debug.LogDebug("GlucnIap_CT.BuyProduct!SMSListener.smsCancel: Purchase canncelled.");
	 				Cocos2dAGlucnIAP.Instance.onPurchaseCanceled(productId);
	 			}
 			});

	}
    public void BuyProduct(final String productID,final String billingCode)
    {
    	gameActivity.runOnUiThread(new Runnable(){
    		public void run(){
    			
    			Debug.LogDebug("[GlucnIAP_CT][productId]:"+productID+"  billingCode:"+billingCode);
    			// The name comes from the index left by the last GetBillingCode call, not from
    			// productID. If that index belongs to another product, the order carries that
    			// product's name.
    			String productname  = Util.getResString(Configs.ProductName[Cocos2dAGlucnIAP.billingIndex]);
    			
    			// toolsAlias carries the billing code and toolsDesc the display name.
    			HashMap<String, String> SDKParams = new HashMap<String, String>();    			
   			 	SDKParams.put("toolsAlias", billingCode);
   			 	SDKParams.put("toolsDesc", productname);

   			 	GlucnIAP_CT.this.Pay(SDKParams, productID);
            }
        });    	    	
    }

    @Override
    public String GetBillingCode(String productID)
    {
        for (int i = 0; i < Configs.ProductIDs.length; i++)
        {
            if (productID.equals(Configs.ProductIDs[i]))
            {
                Cocos2dAGlucnIAP.billingIndex = i;
                // When CurrentChannel is "CT" the CT table is used, otherwise
                // BillingCode_CT_Other. Both tables are indexed in step with ProductIDs. A null
                // productID throws NullPointerException, and an unmatched one yields "".
                return Cocos2dAGlucnIAP.CurrentChannel.equals("CT")?Configs.BillingCode_CT[i]:Configs.BillingCode_CT_Other[i];
            }
        }

        return "";
    }

    @Override
    public void Init()
    {
    	EgamePay.init(gameActivity);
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
    
    @Override
    public void SDKExitGame()
    {
        super.SDKExitGame();

        // 退出游戏操作
        gameActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		// Confirming only finishes the activity and, unlike the CM path, does not call
        		// System.exit. Cancelling does nothing.
        		CheckTool.exit(gameActivity, new ExitCallBack() {  
        	        @Override  
        	        public void exit() {  
        	            //处理"确定"后的退出操作  
        	        	gameActivity.finish();
        	        }  
        	          
        	        @Override  
        	        public void cancel() {  
        	            //处理"取消"或"暂不退出"后的操作  
        	        }  
        		 });  		
            }
        });
    }
    @Override
    public void SDKViewMoreGame()
    {
        super.SDKViewMoreGame();
        gameActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        	CheckTool.more(gameActivity);
            }
        });
    }
}

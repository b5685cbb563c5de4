/*
 * Bridges gift redemption to native code. Init must run first: it creates the singleton and
 * registers a sender that passes each redeemed goods id to the native onGiftRequestCallback.
 * GiftRequest then opens the code-entry screen through GoodsHelper.
 */
package com.nordanix.plugins.glucn.Gift;

import com.nordanix.plugins.glucn.Utils.Debug;
import com.nordanix.plugins.glucn.Utils.Util;

public class AGlucnGift {
	
	static public void GiftRequest()
	{
		GoodsHelper.Start();
	}
	
	public static AGlucnGift instance;
	
    static public void Init() {
    	
    	instance = new AGlucnGift();
    	
    	GameSenderInterface goodsSender = new GameSenderInterface() {

            @Override
            public void sendGoods(String[] goodsList) {
                for(int i = 0; i < goodsList.length; i ++) {
                    Debug.LogDebug("item is " + goodsList[i]);
                    // Makes one native call per id, in array order, on the instance that Init
                    // stored.
                    instance.onGiftRequestCallback(goodsList[i]);
                }
            }
        };

        GoodsHelper.Init(Util.GetGameActivity(), goodsSender);
    }
    
    private native void onGiftRequestCallback(String item);
}

/*
 * Routes purchases, exit and "more games" requests for the CM channel through the GameInterface
 * billing SDK. GetBillingCode maps a product ID to its CM billing code and records the matching
 * index in Cocos2dAGlucnIAP.billingIndex. BuyProduct then passes that code to
 * GameInterface.doBilling and reports the outcome to Cocos2dAGlucnIAP.Instance. Each SDK call that
 * shows UI is posted to the game activity's UI thread.
 */
package com.nordanix.plugins.glucn.IAP.CM;

import cn.cmgame.billing.api.GameInterface;

import com.nordanix.plugins.glucn.IAP.Base.GlucnIAPBase;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.IAP.Configs;
import com.nordanix.plugins.glucn.Utils.Debug;

public class GlucnIAP_CM extends GlucnIAPBase 
{

    @Override
    public void BuyProduct(final String productID,final String billingCode)
    {
        gameActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // GetBillingCode returns an empty code for an unknown product. This path returns
                // without calling any Cocos2dAGlucnIAP callback, so the caller gets neither
                // success nor cancel.
                if (billingCode == null || billingCode.equals("")){
                    Debug.LogError("[GlucnIap_CM].BuyProduct: billingCode is null.");
                    return;
                }

                Debug.LogDebug("[GlucnIap_CM][productId]:"+productID+"  billingCode:"+billingCode);
                GameInterface.doBilling(gameActivity, true, true, billingCode, null, new GameInterface.IPayCallback()
                {
                    @Override
                    public void onResult(int resultCode, String billingIndex, Object obj) {
                        // 1、2、3 视为购买成功，其余视为取消
                            Debug.LogDebug("[GlucnIap_CM] onResult resultCode = "+String.valueOf(resultCode));
                            Debug.LogDebug("[GlucnIap_CM] onResult billingIndex = "+billingIndex);
                            // There is no separate failure callback here: any result other than 1,
                            // 2 or 3 counts as a cancel. For example, resultCode 2 calls
                            // onPurchaseSuccessful and resultCode 4 calls onPurchaseCanceled.
                            switch (resultCode) {
                                case 1:
                                case 2:
                                case 3: {
                                    Cocos2dAGlucnIAP.Instance.onPurchaseSuccessful(productID);
                                }
                                break;
                                default: {
                                    Cocos2dAGlucnIAP.Instance.onPurchaseCanceled(productID);
                                }
                                break;
                            }
                        }
                    }
                );
            }
        });
    }

    @Override
    public String GetBillingCode(String productID)
    {
        // Linear search that throws NullPointerException for a null productID. BillingCode_CM is
        // read with the same i, so it must follow the order of ProductIDs and be at least as long.
        for (int i = 0; i < Configs.ProductIDs.length; i++)
        {
            if (productID.equals(Configs.ProductIDs[i]))
            {
                // The shared index is overwritten on each match and left unchanged when nothing
                // matches.
                Cocos2dAGlucnIAP.billingIndex = i;
                return Configs.BillingCode_CM[i];
            }
        }

        return "";
    }

    @Override
    public void Init()
    {
        GameInterface.initializeApp(gameActivity);
    }

    @Override
    public void UnInit()
    {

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
                GameInterface.exit(gameActivity, new GameInterface.GameExitCallback() {
                    @Override
                    public void onConfirmExit()
                    {
                        // finish() closes the activity and System.exit(0) then ends the whole
                        // process. Cancelling the dialog leaves the game running.
                        gameActivity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void onCancelExit()
                    {
                    }
                });
            }
        });
    }

    @Override
    public boolean SDKIsSoundEnabled()
    {
        // isMusicEnabled is queried twice, once for the log and once for the result.
        Debug.LogDebug("[GlucnIap_CM] isMusicEnabled = "+GameInterface.isMusicEnabled());
        return GameInterface.isMusicEnabled();
    }

    @Override
    public void SDKViewMoreGame()
    {
        super.SDKViewMoreGame();
        GameInterface.viewMoreGames(gameActivity);
    }
}

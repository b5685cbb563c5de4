package com.nordanix.plugins.glucn.IAP.Base;

import android.app.Activity;

import com.nordanix.plugins.glucn.Utils.Util;

public abstract class GlucnIAPBase
{
    protected Activity gameActivity = Util.GetGameActivity();

    /**
     * 获得当前内购渠道的计费点
     * @param productID 产品ID
     */
    public abstract String GetBillingCode(String productID);
    /**
     * 初始化内购SDK
     */
    public abstract void Init();

    /**
     * 销毁内购SDK
     */
    public abstract void UnInit();

    /**
     * 购买商品
     *
     * @param productID 产品ID
     * @param billingCode   计费点
     */
    public abstract void BuyProduct(String productID, String billingCode);

    /**
     * SDK 当前渠道是否有声音设置菜单
     */
    public abstract boolean SDKIsSoundEnabled();

    /**
     * SDK 当前渠道的更多游戏按钮
     */
    public void SDKViewMoreGame(){}

    /**
     * SDK 当前渠道的退出游戏按钮
     */
    public void SDKExitGame(){}
}

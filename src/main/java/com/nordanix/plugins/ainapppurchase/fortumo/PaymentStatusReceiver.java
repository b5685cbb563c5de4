/*
 * Android broadcast receiver that turns each received intent's extras into a PurchaseStatus and
 * passes it to FortumoIAP for saving and queueing.
 */
package com.nordanix.plugins.ainapppurchase.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PaymentStatusReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(Context context, Intent intent)
  {
    FortumoIAP.onBroadcastedPurchaseResult(context, PurchaseStatus.fromBroadcastReceiver(intent.getExtras()));
  }

}

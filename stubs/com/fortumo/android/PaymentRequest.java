// Stand-in for Fortumo's payment request (com.fortumo.android.PaymentRequest). Its payment screen
// answers at once: the intent from toIntent() already carries the answer (see Fortumo), and the
// screen hands that same intent back as its activity result.
package com.fortumo.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PaymentRequest {

    boolean mConsumable;
    String mDisplayString;
    int mIconId;
    String mInApplicationSecret;
    String mProductName;
    String mServiceId;

    PaymentRequest() {
    }

    public Intent toIntent(Context context) {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.fortumo.android.PaymentScreen"));
        intent.putExtra("consumable", mConsumable);
        intent.putExtra("display_string", mDisplayString);
        intent.putExtra("icon", mIconId);
        intent.putExtra("product_name", mProductName);
        Fortumo.answer(intent, mServiceId);
        return intent;
    }
}

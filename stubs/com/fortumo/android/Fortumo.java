// Stand-in for Fortumo's Android SDK entry point (com.fortumo.android.Fortumo): only the members
// that FortumoIAP calls. Unpaid: its payment screen answers failed (billing status 3) and the
// purchase history is empty, unless a test's setPaymentAnswer() sets another status.
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Fortumo {

    private static int sBillingStatus = 3;
    private static int sPaymentCount;
    private static final List<Intent> sBilled = new ArrayList<Intent>();

    private Fortumo() {
    }

    /**
     * Test-only: the billing status (1 pending, 2 billed, 3 failed) that payments answer with;
     * clears the purchase history.
     */
    public static synchronized void setPaymentAnswer(int billingStatus) {
        sBillingStatus = billingStatus;
        sBilled.clear();
    }

    static synchronized void answer(Intent intent, String serviceId) {
        ++sPaymentCount;
        intent.putExtra("service_id", serviceId);
        intent.putExtra("billing_status", sBillingStatus);
        intent.putExtra("payment_code", "PC" + sPaymentCount);
        intent.putExtra("message_id", String.valueOf(sPaymentCount));
        intent.putExtra("date", System.currentTimeMillis());
        if (sBillingStatus == 2) {
            sBilled.add(new Intent(intent));
        }
    }

    public static void disablePaymentBroadcast(Context context) {
    }

    public static void enablePaymentBroadcast(Context context, String permission) {
    }

    public static synchronized List<PaymentResponse> getPurchaseHistory(Context context, String serviceId,
            String inApplicationSecret, long timeoutMs) {
        final List<PaymentResponse> responses = new ArrayList<PaymentResponse>();
        for (Intent intent : sBilled) {
            if (serviceId.equals(intent.getStringExtra("service_id"))) {
                responses.add(new PaymentResponse(intent));
            }
        }
        return responses;
    }

    public static void setLoggingEnabled(boolean enabled) {
    }
}

// Stand-in for Fortumo's payment response (com.fortumo.android.PaymentResponse): reads a payment
// screen's result with the extras that the payment broadcast carries too.
package com.fortumo.android;

import android.content.Intent;

import java.util.Date;

public class PaymentResponse {

    private final Intent mIntent;

    public PaymentResponse(Intent intent) {
        mIntent = intent;
    }

    public int getBillingStatus() {
        return mIntent.getIntExtra("billing_status", 0);
    }

    public String getCreditAmount() {
        return mIntent.getStringExtra("credit_amount");
    }

    public String getCreditName() {
        return mIntent.getStringExtra("credit_name");
    }

    public Date getDate() {
        return mIntent.hasExtra("date") ? new Date(mIntent.getLongExtra("date", 0)) : null;
    }

    public String getMessageId() {
        return mIntent.getStringExtra("message_id");
    }

    public String getPaymentCode() {
        return mIntent.getStringExtra("payment_code");
    }

    public String getPriceAmount() {
        return mIntent.getStringExtra("price_amount");
    }

    public String getPriceCurrency() {
        return mIntent.getStringExtra("price_currency");
    }

    public String getProductName() {
        return mIntent.getStringExtra("product_name");
    }

    public String getServiceId() {
        return mIntent.getStringExtra("service_id");
    }

    public String getSku() {
        return mIntent.getStringExtra("sku");
    }

    public String getUserId() {
        return mIntent.getStringExtra("user_id");
    }
}

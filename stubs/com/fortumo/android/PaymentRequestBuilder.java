// Stand-in for Fortumo's payment request builder (com.fortumo.android.PaymentRequestBuilder): only
// the setters that FortumoIAP calls.
package com.fortumo.android;

public class PaymentRequestBuilder {

    private final PaymentRequest mRequest = new PaymentRequest();

    public PaymentRequest build() {
        return mRequest;
    }

    public PaymentRequestBuilder setConsumable(boolean consumable) {
        mRequest.mConsumable = consumable;
        return this;
    }

    public PaymentRequestBuilder setDisplayString(String displayString) {
        mRequest.mDisplayString = displayString;
        return this;
    }

    public PaymentRequestBuilder setIcon(int iconId) {
        mRequest.mIconId = iconId;
        return this;
    }

    public PaymentRequestBuilder setProductName(String productName) {
        mRequest.mProductName = productName;
        return this;
    }

    public PaymentRequestBuilder setService(String serviceId, String inApplicationSecret) {
        mRequest.mServiceId = serviceId;
        mRequest.mInApplicationSecret = inApplicationSecret;
        return this;
    }
}

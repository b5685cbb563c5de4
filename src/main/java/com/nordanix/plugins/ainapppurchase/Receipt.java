/*
 * Mutable holder for one purchase receipt, filled through setters and read through getters, with
 * no validation. Every field except amount starts out null.
 */
package com.nordanix.plugins.ainapppurchase;

import com.google.common.base.MoreObjects;

public class Receipt {

    /**
     * Defaults to one unit until setAmount is called.
     */
    private int _amount = 1;

    private String _data;

    private String _developerPayload;

    private String _signature;

    private String _sku;

    private String _token;

    private InAppPurchaseType _type;

    public int getAmount() {
        return _amount;
    }

    public String getData() {
        return _data;
    }

    public String getDeveloperPayload() {
        return _developerPayload;
    }

    public String getSignature() {
        return _signature;
    }

    public String getSku() {
        return _sku;
    }

    public String getToken() {
        return _token;
    }

    public InAppPurchaseType getType() {
        return _type;
    }

    public void setAmount(int amount) {
        _amount = amount;
    }

    public void setData(String receiptData) {
        _data = receiptData;
    }

    public void setDeveloperPayload(String developerPayload) {
        _developerPayload = developerPayload;
    }

    public void setSignature(String signature) {
        _signature = signature;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public void setToken(String token) {
        _token = token;
    }

    public void setType(InAppPurchaseType type) {
        _type = type;
    }

    @Override
    public String toString() {
        // omitNullValues leaves unset fields out of the text, while amount, being a primitive, is
        // always shown.
        return MoreObjects.toStringHelper(getClass()).add("sku", _sku).add("token", _token)
                .add("amount", _amount).add("type", _type).add("data", _data)
                .add("signature", _signature).add("developerPayload", _developerPayload)
                .omitNullValues().toString();
    }
}

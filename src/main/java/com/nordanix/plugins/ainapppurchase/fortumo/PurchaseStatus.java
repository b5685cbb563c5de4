/*
 * Turns a payment result into one value object, whether it arrives as a PaymentResponse from a
 * purchase request or as a Bundle from a server notification broadcast. Both factories copy each
 * field across, tag the object with its ResponseOrigin, then call validate before returning it.
 * asReceipt then builds a Receipt whose data is the JSON from asJsonString and whose amount is
 * parsed from the credit amount that validate checked. Fields carrying @Expose make up that JSON,
 * while responseOrigin stays local to the object.
 */
package com.nordanix.plugins.ainapppurchase.fortumo;

import android.os.Bundle;

import com.fortumo.android.PaymentResponse;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This is just a convenience object to make
 * passing payment responses (through its different variations)
 * around easier. 
 */
class PurchaseStatus
{
    /**
     * Throws NullPointerException on a null response. The date is copied through its toString
     * form, and a null date leaves _date null.
     */
    public static PurchaseStatus from(final PaymentResponse paymentResponse)
    {
        Preconditions.checkNotNull(paymentResponse, "paymentResponse == null");

        final PurchaseStatus purchaseStatus = new PurchaseStatus();
        purchaseStatus.setBillingStatus(paymentResponse.getBillingStatus());
        purchaseStatus.setCreditAmount(paymentResponse.getCreditAmount());
        purchaseStatus.setCreditName(paymentResponse.getCreditName());
        if (paymentResponse.getDate() != null)
        {
            purchaseStatus.setDate(paymentResponse.getDate().toString());
        }
        purchaseStatus.setMessageId(String.valueOf(paymentResponse.getMessageId()));
        purchaseStatus.setPaymentCode(paymentResponse.getPaymentCode());
        purchaseStatus.setPriceAmount(paymentResponse.getPriceAmount());
        purchaseStatus.setPriceCurrency(paymentResponse.getPriceCurrency());
        purchaseStatus.setProductName(paymentResponse.getProductName());
        purchaseStatus.setServiceId(paymentResponse.getServiceId());
        purchaseStatus.setSku(paymentResponse.getSku());
        purchaseStatus.setUserId(paymentResponse.getUserId());
        purchaseStatus.setResponseOrigin(ResponseOrigin.PURCHASE_REQUEST);
        purchaseStatus.validate();
        return purchaseStatus;
    }

    /**
     * Missing Bundle keys give 0 for billing_status, since Bundle.getInt falls back to 0, and null
     * for the string keys. No date key is read, so _date is always null for notifications.
     */
    public static PurchaseStatus fromBroadcastReceiver(final Bundle bundle)
    {
        Preconditions.checkNotNull(bundle, "bundle == null");

        final PurchaseStatus purchaseStatus = new PurchaseStatus();
        purchaseStatus.setBillingStatus(bundle.getInt("billing_status"));
        purchaseStatus.setCreditAmount(bundle.getString("credit_amount"));
        purchaseStatus.setCreditName(bundle.getString("credit_name"));
        purchaseStatus.setMessageId(bundle.getString("message_id"));
        purchaseStatus.setPaymentCode(bundle.getString("payment_code"));
        purchaseStatus.setPriceAmount(bundle.getString("price_amount"));
        purchaseStatus.setPriceCurrency(bundle.getString("price_currency"));
        purchaseStatus.setProductName(bundle.getString("product_name"));
        purchaseStatus.setServiceId(bundle.getString("service_id"));
        purchaseStatus.setSku(bundle.getString("sku"));
        purchaseStatus.setUserId(bundle.getString("user_id"));
        purchaseStatus.setResponseOrigin(ResponseOrigin.SERVER_NOTIFICATION);
        // Rejects a non-integer credit amount here, so that a bad notification fails at once
        // rather than later in asReceipt.
        purchaseStatus.validate();
        return purchaseStatus;
    }

    @SerializedName("billingStatus")
    @Expose
    private int _billingStatus;

    /**
     * Must parse as an integer, see {@link #validate()}.
     */
    @SerializedName("creditAmount")
    @Expose
    private String _creditAmount;

    @SerializedName("creditName")
    @Expose
    private String _creditName;

    @SerializedName("date")
    @Expose
    private String _date;

    @Expose
    @SerializedName("messageId")
    private String _messageId;

    @Expose
    @SerializedName("paymentCode")
    private String _paymentCode;

    @Expose
    @SerializedName("priceAmount")
    private String _priceAmount;

    @Expose
    @SerializedName("priceCurrency")
    private String _priceCurrency;

    @Expose
    @SerializedName("productName")
    private String _productName;

    private ResponseOrigin _responseOrigin;

    @Expose
    @SerializedName("serviceId")
    private String _serviceId;

    @Expose
    @SerializedName("sku")
    private String _sku;

    @Expose
    @SerializedName("userId")
    private String _userId;

    /**
     * Only the credit amount is checked, and a null value passes. For example, "12" passes and
     * "12.5" throws an IllegalStateException whose message quotes the value. Values set later
     * through setCreditAmount are not checked again.
     */
    private void validate()
    {
        if (getCreditAmount() != null)
        {
            try
            {
                Integer.parseInt(getCreditAmount());
            }
            catch (NumberFormatException e)
            {
                throw new IllegalStateException(String.format("getCreditAmount() -> '%s' - not integer", getCreditAmount()));
            }
        }
    }

    public String asJsonString()
    {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Without this, Gson would also write _responseOrigin, because every field would be
        // included.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = gsonBuilder.create();
        // A new Gson is built on each call, so this method shares no state between calls.
        return gson.toJson(this);
    }

    /**
     * The receipt's SKU comes from the argument, not from this object's _sku. Its token is the
     * payment code.
     */
    public Receipt asReceipt(String sku, InAppPurchaseType type)
    {
        // billing status 2 means billed
        Preconditions.checkState(getBillingStatus() == 2, "Not billed");
        // A billing status other than 2 fails above with an IllegalStateException, so a Receipt is
        // only built for billed responses.
        final Receipt receipt = new Receipt();
        receipt.setSku(sku);
        receipt.setToken(getToken());
        receipt.setType(type);
        receipt.setData(asJsonString());
        final String creditAmount = getCreditAmount();
        // A null credit amount leaves the receipt amount unset. Otherwise parseInt cannot fail for
        // objects made by the factories, since validate already parsed the value; a value set
        // later through setCreditAmount could still throw NumberFormatException.
        if (creditAmount != null)
        {
            receipt.setAmount(Integer.parseInt(creditAmount));
        }
        return receipt;
    }

    public int getBillingStatus()
    {
        return _billingStatus;
    }

    public String getCreditAmount()
    {
        return _creditAmount;
    }

    public String getCreditName()
    {
        return _creditName;
    }

    public String getDate()
    {
        return _date;
    }

    public String getMessageId()
    {
        return _messageId;
    }

    public String getPaymentCode()
    {
        return _paymentCode;
    }

    public String getPriceAmount()
    {
        return _priceAmount;
    }

    public String getPriceCurrency()
    {
        return _priceCurrency;
    }

    public String getProductName()
    {
        return _productName;
    }

    public ResponseOrigin getResponseOrigin()
    {
        return _responseOrigin;
    }

    public String getServiceId()
    {
        return _serviceId;
    }

    public String getSku()
    {
        return _sku;
    }

    /**
     * The token is the payment code, so the two values always match.
     */
    public String getToken()
    {
        return getPaymentCode();
    }

    public String getUserId()
    {
        return _userId;
    }

    public void setBillingStatus(final int billingStatus)
    {
        _billingStatus = billingStatus;
    }

    public void setCreditAmount(final String creditAmount)
    {
        _creditAmount = creditAmount;
    }

    public void setCreditName(final String creditName)
    {
        _creditName = creditName;
    }

    public void setDate(final String date)
    {
        _date = date;
    }

    public void setMessageId(final String messageId)
    {
        _messageId = messageId;
    }

    public void setPaymentCode(final String paymentCode)
    {
        _paymentCode = paymentCode;
    }

    public void setPriceAmount(final String priceAmount)
    {
        _priceAmount = priceAmount;
    }

    public void setPriceCurrency(final String priceCurrency)
    {
        _priceCurrency = priceCurrency;
    }

    public void setProductName(final String productName)
    {
        _productName = productName;
    }

    public void setResponseOrigin(final ResponseOrigin responseOrigin)
    {
        _responseOrigin = responseOrigin;
    }

    public void setServiceId(final String serviceId)
    {
        _serviceId = serviceId;
    }

    public void setSku(final String sku)
    {
        _sku = sku;
    }

    public void setUserId(final String userId)
    {
        _userId = userId;
    }

    @Override
    public String toString()
    {
        // omitNullValues drops null fields from the output, so a notification, which never has a
        // date, prints no date entry. billingStatus is an int and is always shown.
        return MoreObjects.toStringHelper(getClass())
                      .add("billingStatus", getBillingStatus())
                      .add("creditAmount", getCreditAmount())
                      .add("creditName", getCreditName())
                      .add("date", getDate())
                      .add("messageId", getMessageId())
                      .add("paymentCode", getPaymentCode())
                      .add("priceAmount", getPriceAmount())
                      .add("priceCurrency", getPriceCurrency())
                      .add("productName", getProductName())
                      .add("serviceId", getServiceId())
                      .add("sku", getSku())
                      .add("userId", getUserId())
                      .add("responseOrigin", getResponseOrigin())
                      .omitNullValues()
                      .toString();
    }
}

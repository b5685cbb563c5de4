// Stand-in for TStore's billing library (com.skplanet.dodo.IapPlugin): only the members that
// TStoreIAP and RequestTask use. It answers on the main looper, unpaid: a payment ends cancelled
// (9100) and nothing is owned, and product info lists only products that a test's setAnswer() lists.
// A test's setCommandError() makes the command requests fail, as when the network is down.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(String json);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private static final List<JsonObject> sProducts = new ArrayList<JsonObject>();
    private static final List<JsonObject> sHistory = new ArrayList<JsonObject>();
    private static boolean sPaid;
    private static String sCommandError;
    private static int sRequestId;

    private IapPlugin() {
    }

    /**
     * Test-only: the products the store lists (JSON objects with id, name, kind, price, validity)
     * and whether their payments are paid; clears the purchase history and the command error.
     */
    public static synchronized void setAnswer(boolean paid, String... products) {
        sPaid = paid;
        sCommandError = null;
        sProducts.clear();
        sHistory.clear();
        for (String product : products) {
            sProducts.add(JsonParser.parseString(product).getAsJsonObject());
        }
    }

    /** Test-only: the error code that every command request fails with. */
    public static synchronized void setCommandError(String errorCode) {
        sCommandError = errorCode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public void exit() {
    }

    public Bundle sendCommandRequest(String query, final RequestCallback callback) {
        final JsonObject request = JsonParser.parseString(query).getAsJsonObject();
        final String method = request.get("method").getAsString();
        final JsonObject param = request.getAsJsonObject("param");
        final List<String> ids = new ArrayList<String>();
        if (param.has("product_id")) {
            for (JsonElement id : param.getAsJsonArray("product_id")) {
                ids.add(id.getAsString());
            }
        }
        final JsonObject result = new JsonObject();
        synchronized (IapPlugin.class) {
            final String error = sCommandError;
            if (error != null) {
                return answer(new Runnable() {
                    public void run() {
                        callback.onError("req", error, "network unavailable");
                    }
                });
            }
            if ("request_product_info".equals(method)) {
                result.add("product", select(sProducts, ids));
            } else if ("request_purchase_history".equals(method)) {
                result.add("product", select(sHistory, ids));
                if (result.getAsJsonArray("product").size() == 0) {
                    result.addProperty("code", "3001");
                    result.addProperty("message", "no purchase history");
                }
            } else if ("change_product_properties".equals(method)) {
                for (String id : ids) {
                    sHistory.remove(find(sHistory, id));
                }
            } else {
                throw new IllegalArgumentException("Unknown method " + method);
            }
        }
        if (!result.has("code")) {
            result.addProperty("code", "0000");
        }
        final JsonObject response = new JsonObject();
        response.add("result", result);
        return answer(new Runnable() {
            public void run() {
                callback.onResponse(response.toString());
            }
        });
    }

    public Bundle sendPaymentRequest(String query, final RequestCallback callback) {
        String id = null;
        for (String pair : query.split("&")) {
            if (pair.startsWith("product_id=")) {
                id = pair.substring("product_id=".length());
            }
        }
        final JsonObject product;
        final String requestId;
        synchronized (IapPlugin.class) {
            product = sPaid ? find(sProducts, id) : null;
            if (product != null) {
                sHistory.add(product);
            }
            requestId = String.valueOf(++sRequestId);
        }
        return answer(new Runnable() {
            public void run() {
                if (product == null) {
                    callback.onError(requestId, "9100", "cancelled by user");
                    return;
                }
                final JsonObject result = new JsonObject();
                result.addProperty("code", "0000");
                result.addProperty("receipt", "receipt-" + requestId);
                result.addProperty("token", "TX" + requestId);
                final JsonObject response = new JsonObject();
                response.add("result", result);
                callback.onResponse(response.toString());
            }
        });
    }

    private static Bundle answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
        final Bundle bundle = new Bundle();
        bundle.putString("request_id", "req");
        return bundle;
    }

    private static JsonObject find(List<JsonObject> products, String id) {
        for (JsonObject product : products) {
            if (product.get("id").getAsString().equals(id)) {
                return product;
            }
        }
        return null;
    }

    private static JsonArray select(List<JsonObject> products, List<String> ids) {
        final JsonArray selected = new JsonArray();
        for (JsonObject product : products) {
            if (ids.isEmpty() || ids.contains(product.get("id").getAsString())) {
                selected.add(product);
            }
        }
        return selected;
    }
}

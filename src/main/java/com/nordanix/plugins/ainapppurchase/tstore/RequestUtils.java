package com.nordanix.plugins.ainapppurchase.tstore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Builds the JSON queries that TStore's command requests take.
 */
public class RequestUtils {

	public static String buildRequest(String appKey, String method, List<String> products) {
		return buildRequest(appKey, method, null, products);
	}

	/**
	 * @param action the action of the method, or null when it has none
	 * @param products the product IDs, or null for all products
	 */
	public static String buildRequest(String appKey, String method, String action, List<String> products) {
		final JsonObject param = new JsonObject();
		param.addProperty("appid", appKey); //$NON-NLS-1$
		if (action != null) {
			param.addProperty("action", action); //$NON-NLS-1$
		}
		if (products != null) {
			final JsonArray ids = new JsonArray();
			for (final String product : products) {
				ids.add(product);
			}
			param.add("product_id", ids); //$NON-NLS-1$
		}

		final JsonObject request = new JsonObject();
		request.addProperty("method", method); //$NON-NLS-1$
		request.add("param", param); //$NON-NLS-1$
		return request.toString();
	}
}

package com.nordanix.plugins.ainapppurchase.tstore;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * TStore's answer to a request: {"result":{"code":..., "message":..., "product":[...], "receipt":..., "token":...}}.
 */
public class JSONResponse {
	public static class Product {
		private String id;
		private String name;
		private String kind;
		private int price;
		private int validity;

		public String getId() {
			return id;
		}

		public String getKind() {
			return kind;
		}

		public String getName() {
			return name;
		}

		public int getPrice() {
			return price;
		}

		/**
		 * @return the days the product stays valid; 0 once expired
		 */
		public int getValidity() {
			return validity;
		}
	}


	public static class Result {
		private String code;
		private String message;
		private Product[] product;
		private String receipt;
		private String token;

		public String getCode() {
			return code;
		}

		public String getMessage() {
			return message;
		}

		public Product[] getProducts() {
			return product == null ? new Product[0] : product;
		}

		public String getReceipt() {
			return receipt;
		}

		public String getToken() {
			return token;
		}
	}


	/**
	 * The code of a result that succeeded.
	 */
	public static final String CODE_OK = "0000"; //$NON-NLS-1$


	private Result result;


	/**
	 * @throws JsonParseException if the text is not such an answer
	 */
	public static JSONResponse parse(String json) {
		final JSONResponse response = new Gson().fromJson(json, JSONResponse.class);
		if (response == null || response.result == null) {
			throw new JsonParseException("No result in " + json); //$NON-NLS-1$
		}
		return response;
	}


	public Result getResult() {
		return result;
	}


	public boolean isSuccessful() {
		return CODE_OK.equals(result.getCode());
	}
}

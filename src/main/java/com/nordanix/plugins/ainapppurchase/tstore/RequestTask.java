package com.nordanix.plugins.ainapppurchase.tstore;

import android.os.Bundle;

import com.nordanix.plugins.ainapppurchase.common.RequestContext;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.nordanix.plugins.ainapppurchase.common.ResultHandler;
import com.skplanet.dodo.IapPlugin.RequestCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Sends each added product list in turn and hands every answer to the handler: onResult for each,
 * then onDone once, or onError for the first failure, which ends the task.
 */
public class RequestTask {
	public interface Requester {
		String buildRequest(List<String> products);

		/**
		 * @return what the store answered to sending; null if the request was not sent
		 */
		Bundle sendRequest(String query, RequestCallback callback);
	}


	private final XLogger log = XLoggerFactory.getXLogger(this.getClass());

	private final Requester requester;

	private final ResultHandler<JSONResponse> handler;

	private final String name;

	// A LinkedList, since a null product list (all products) is a valid entry.
	private final Queue<List<String>> productLists = new LinkedList<List<String>>();

	private final RequestCallback callback = new RequestCallback() {
		@Override
		public void onResponse(String json) {
			final JSONResponse resp;
			try {
				resp = JSONResponse.parse(json);
			} catch (final RuntimeException ex) {
				fail(ex);
				return;
			}

			if (!resp.isSuccessful()) {
				final String message = String.format("%s: %s", name, resp.getResult().getMessage()); //$NON-NLS-1$
				fail(new RequestFailedException(message, new RequestContext(resp.getResult().getCode())));
				return;
			}

			handler.onResult(resp);
			sendNext();
		}

		@Override
		public void onError(String requestId, String errorCode, String errorMessage) {
			final String message = String.format("%s: %s", name, errorMessage); //$NON-NLS-1$
			fail(new RequestFailedException(message, new RequestContext(errorCode)));
		}
	};


	public RequestTask(Requester requester, ResultHandler<JSONResponse> handler, String name) {
		this.requester = requester;
		this.handler = handler;
		this.name = name;
	}


	/**
	 * @param products product IDs for one request, or null for all products
	 */
	public void addProducts(List<String> products) {
		productLists.add(products == null ? null : new ArrayList<String>(products));
	}


	private void fail(Throwable t) {
		productLists.clear();
		handler.onError(t);
	}


	public void run() {
		sendNext();
	}


	private void sendNext() {
		if (productLists.isEmpty()) {
			handler.onDone();
			return;
		}

		final String query = requester.buildRequest(productLists.remove());
		log.debug("{}: {}", name, query); //$NON-NLS-1$
		if (requester.sendRequest(query, callback) == null) {
			fail(new RequestFailedException(name + ": request not sent")); //$NON-NLS-1$
		}
	}
}

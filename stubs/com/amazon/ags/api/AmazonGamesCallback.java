// Stand-in for Amazon GameCircle's service callback (a sign-in service, a host): how the client
// answers initialize.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient client);

	void onServiceNotReady(AmazonGamesStatus status);
}

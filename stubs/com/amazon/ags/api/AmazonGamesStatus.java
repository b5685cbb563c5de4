// Stand-in for Amazon GameCircle's service status (a sign-in service, a host): why the service is
// not ready. The plain client never answers, so no status is named.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}

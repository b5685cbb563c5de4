// Stand-in for Amazon GameCircle's features (a sign-in service, a host): those a game asks for at
// initialize.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	Achievements, Leaderboards
}

// Stand-in for the Playhaven SDK's configuration (PHConfig), outside this project.
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}

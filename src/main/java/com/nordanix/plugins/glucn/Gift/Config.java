package com.nordanix.plugins.glucn.Gift;

/**
 * Gift-code state shared by GoodsHelper and GiftSystemActivity, and the HTTP proxy that the gift
 * server is reached through.
 */
public class Config {
	/** The gift server's last answer: status code | ... | comma-separated goods ids. */
	public static String m_strServerText = "";
	public static GameSenderInterface m_goodsSender = null;

	public static String m_strProxyHost = "203.0.113.9";
	public static String m_strProxyPort = "3128";
}

package com.nordanix.plugins.glucn.Gift;

/**
 * Hands the goods of a redeemed gift code to the game.
 */
public interface GameSenderInterface {
	public void sendGoods(String[] goodsList);
}

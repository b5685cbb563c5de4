package com.nordanix.plugins.ajavatools;

/**
 * The callbacks that AJavaTools.init takes for a Cocos2d-x game. This build answers nothing back
 * to the game, so it has no members.
 */
public class Cocos2dAJavaToolsCallbacks {
}

/*
 * Fixes the theme's id and its price in points, and keeps the price-record endpoint in a mutable
 * static that tests point at a local server.
 */
package com.evrotia.goscreenlock.theme.hebase.getjar;

/**
 * The theme's settings for the offers wall.
 */
public final class AppConfig {

	public static final String themeId = "hebase";
	public static final int themePrice = 100; // 主题价格, in points

	/** Where the price records are posted; a run may point it elsewhere. */
	public static String priceUrl = "http://store.example/webcontent/function/GetjarPrice.jsp";

	private AppConfig() {
	}
}

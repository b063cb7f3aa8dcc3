/*
 * Holds the currency code sent with payments and charge events.
 */
package com.game.platform;

public class PlatformConfig {

	public static String currency = "CNY";
}

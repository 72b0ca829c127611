/*
 * Stand-in for the PocketChange promotion service's shop (an outside service that can't be had
 * here): opening the shop is recorded, nothing is shown or sold.
 */
package com.pocketchange.android;

public final class PocketChange {

	private static volatile int shopOpenings = 0;

	private PocketChange() {
	}

	public static void openShop() {
		shopOpenings++;
	}

	public static int getShopOpenings() {
		return shopOpenings;
	}
}

package com.solverex.standin;

/**
 * The market paths (ShopV2/*, Shop/*, Category/*) of the stand-in backend: goods, categories, home page, evaluations, collections.
 */
class ShopApi {

	private final StandInServer server;

	ShopApi(StandInServer server) {
		this.server = server;
	}
}

package com.solverex.standin;

/**
 * The cart, order, refund and payment paths (ShoppingCart/*, Trade/*, Pay/*, Address/*, Coupon/*) of the stand-in backend.
 */
class TradeApi {

	private final StandInServer server;

	TradeApi(StandInServer server) {
		this.server = server;
	}
}

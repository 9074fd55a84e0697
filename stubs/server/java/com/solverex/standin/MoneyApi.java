package com.solverex.standin;

/**
 * The wallet paths (Fx/*) of the stand-in backend: balance, income, partners, Alipay accounts, withdrawal.
 */
class MoneyApi {

	private final StandInServer server;

	MoneyApi(StandInServer server) {
		this.server = server;
	}
}

package com.solverex.standin;

/**
 * The personal-centre paths (Account/Center, CenterDetail, UpdateCustomerInfo, ScoreHistory, settings, feedback, alert settings, change of mobile, HomePage/Score) of the stand-in backend.
 */
class ProfileApi {

	private final StandInServer server;

	ProfileApi(StandInServer server) {
		this.server = server;
	}
}

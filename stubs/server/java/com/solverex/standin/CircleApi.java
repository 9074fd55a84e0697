package com.solverex.standin;

/**
 * The healthy-circle paths (Topic/*, Moments/*) of the stand-in backend.
 */
class CircleApi {

	private final StandInServer server;

	CircleApi(StandInServer server) {
		this.server = server;
	}
}

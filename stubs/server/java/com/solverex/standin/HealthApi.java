package com.solverex.standin;

/**
 * The health-data paths (HomePage/*, TrendChart/*, BindedDeviceOperate/*) of the stand-in backend: cares, readings, devices, messages.
 */
class HealthApi {

	private final StandInServer server;

	HealthApi(StandInServer server) {
		this.server = server;
	}
}

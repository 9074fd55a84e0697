package com.solverex.standin;

/**
 * The message-centre paths (HomePage/MessageV2, ReadMessageV2, MessageCommon, MessageImgCommon) of the stand-in backend.
 */
class MessageApi {

	private final StandInServer server;

	MessageApi(StandInServer server) {
		this.server = server;
	}
}

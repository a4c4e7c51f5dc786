/*
 * Builds a nearby-users query from three public fields; initSendJsonObject copies them into
 * sendJson as they stand, so they must be set before it runs, and unset ones go out as 0.
 */
package am.imsdk.cmd.around;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import org.json.JSONException;

/**
 * Sends the caller's position and asks for one page of the users near it; the reply's
 * "userlocations" ({uid, xpos, ypos}) goes to recvListener.
 */
public final class NearbyUsersRequest extends Command {
	public double longitude;
	public double latitude;
	/** 0 for the nearest page. */
	public int pageIndex;

	public NearbyUsersRequest() {
		cmdType = CommandType.IM_CMD_AROUND_GET_USERS.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		// Longitude travels as "xpos" and latitude as "ypos", the same keys the reply uses for
		// each user.
		sendJson.put("xpos", longitude);
		sendJson.put("ypos", latitude);
		sendJson.put("page", pageIndex);
	}
}

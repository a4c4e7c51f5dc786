/*
 * Puts the text, community id and token into sendJson, plus an "images" array only when images is
 * non-null; onRecvData hands the raw reply to doneListener if one is set.
 */
package am.imsdk.command.community;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a text, with the urls of its uploaded images, to a community; the reply goes to
 * doneListener.
 */
public final class PublishCommand extends Command {
	public String content;
	public long communityId;
	public String token;
	/** Left null when there are no images. */
	public String[] images;
	public RecvListener doneListener;

	public PublishCommand() {
		cmdType = CommandType.IM_CMD_COMMU_PUBLISH.getValue();
	}

	@Override
	public void initSendJsonObject() throws JSONException {
		// org.json's put removes a key given null, so a null content or token is simply missing
		// from the request.
		sendJson.put("content", content);
		sendJson.put("communityid", communityId);
		sendJson.put("token", token);
		if (images != null) {
			// The urls keep their order, e.g. {"a","b"} becomes ["a","b"]; an empty array still
			// sends an empty "images" list, unlike null.
			sendJson.put("images", new JSONArray(Arrays.asList(images)));
		}
	}

	@Override
	public void onRecvData(JSONObject jsonObject) throws JSONException {
		if (doneListener != null) {
			doneListener.onRecvEnd(jsonObject);
		}
	}
}

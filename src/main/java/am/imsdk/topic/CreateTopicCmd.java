/*
 * Builds the request to create a topic: the topic ID and text are always sent, the title only when
 * it is non-null, and the images as a JSON array only when there is at least one.
 */
package am.imsdk.topic;

import am.dtsocket.core.Command;
import am.imsdk.cmd.CommandType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreateTopicCmd extends Command {
	public long topicId;
	public String content;
	public String[] images;
	public String title;

	public CreateTopicCmd() {
		this.cmdType = CommandType.IM_CMD_COMMU_CREAT_TOPIC.getValue();
	}

	@Override
	public final void onRecvData(JSONObject recvData) throws JSONException {
		// Reply handling is left entirely to Command.
		super.onRecvData(recvData);
	}

	@Override
	public final void initSendJsonObject() throws JSONException {
		this.sendJson.put("topic_id", this.topicId);
		this.sendJson.put("txt", this.content);
		if (this.title != null)
			this.sendJson.put("title", this.title);
		// A null or empty image array omits the "images" key rather than sending an empty array.
		if ((this.images != null) && (this.images.length > 0)) {
			JSONArray imageArray = new JSONArray();
			// The loop exits only through the break, which puts the array once every entry is
			// added; two images give a two-element array in the same order.
			for (int i = 0;; i++) {
				if (i >= this.images.length) {
					this.sendJson.put("images", imageArray);
					break;
				}
				imageArray.put(this.images[i]);
			}
		}
	}
}

/*
 * Adapts both failure styles onto one task: request failures keep their type, code and error JSON,
 * while action failures carry only a message string for fail.
 */
package am.imsdk.message.send;

import am.dtsocket.core.Command;
import am.imsdk.action.Action;

import org.json.JSONObject;

/**
 * Ends its task when sending a user message fails: as the request's failure listener of a
 * GroupSendTask, and as the failure listener of the GroupSendTask that a MessageSendTask starts.
 */
final class GroupSendFailListener implements Command.FailureListener, Action.FailListener {

	/**
	 * Typed as Action so that one field serves both GroupSendTask and MessageSendTask; the
	 * constructor chosen decides which of the two it holds.
	 */
	private Action task;

	GroupSendFailListener(final GroupSendTask task) {
		this.task = task;
	}

	GroupSendFailListener(final MessageSendTask task) {
		this.task = task;
	}

	@Override
	public void onCommonFailed(Command.ErrorType errorType, long errorCode, JSONObject errorJsonObject) {
		task.failWithErrorCode(errorType, errorCode, errorJsonObject);
	}

	@Override
	public void onActionFailed(String error) {
		task.fail(error);
	}

}

/*
 * Passes one reply to the command that sent it. A reply is dropped when it has no command, when
 * the command's token differs from the client's lastHeartbeatTime, or when its JSON text fails to
 * parse; empty text is passed on as null. A positive errorCode goes to failureListener as
 * RecvError, or else to onRecvError. Otherwise onRecvData runs and then recvListener.
 */
package am.dtsocket.core;

import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

final class RecvTask implements Runnable {

	private DTSocket client;
	private final DTSocket.Response recvResult;

	RecvTask(DTSocket client, DTSocket.Response recvResult) {
		this.client = client;
		this.recvResult = recvResult;
	}

	@Override
	public final void run() {
		if (recvResult.request == null) {
			DTLog.e("perform.mCmdObj == null");
			return;
		}

		DTLog.d("OnRecv: " + recvResult.request.getClass().getSimpleName());
		if (recvResult.request.getToken() != client.lastHeartbeatTime) {
			DTLog.e("perform.mCmdObj.getSenderUID() != mUID");
			return;
		}

		JSONObject jsonObject = null;

		if (recvResult.json != null && recvResult.json.length() > 0) {
			try {
				jsonObject = new JSONObject(recvResult.json);
			} catch (final JSONException e) {
				e.printStackTrace();
				DTLog.e("perform.mJson can't change JSONObject, perform.mJson=" + recvResult.json);
				return;
			}
		}
		
		try {
			if (recvResult.errorCode > 0) {
				DTLog.d("DTSocket RecvError:" + recvResult.errorCode + " " + recvResult.request.getClass().getSimpleName());
				if (recvResult.request.failureListener != null) {
					recvResult.request.failureListener.onCommonFailed(Command.ErrorType.RecvError,
							recvResult.errorCode, jsonObject);
				} else {
					recvResult.request.onRecvError(recvResult.errorCode, jsonObject);
				}

			} else {
				// If onRecvData throws JSONException, recvListener is not called.
				recvResult.request.onRecvData(jsonObject);
				if (recvResult.request.recvListener != null) {
					recvResult.request.recvListener.onRecvEnd(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("perform.mCmdObj.mOnCommonFailedListener.onCommonFailed error!");
		}

	}

}

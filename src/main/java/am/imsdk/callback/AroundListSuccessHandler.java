/*
 * On action completion, resets the around-users manager's mode to the size of its last page and
 * passes that page to the listener, provided one exists.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.media.AroundUsersMgr;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

final class AroundListSuccessHandler implements Action.DoneEndListener {

	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundListSuccessHandler(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		if(listener != null){
			ArrayList users = AroundUsersMgr.getInstance().getLastPage();
			// Overwrites rather than accumulates: a page of 15 users sets mode to 15.
			AroundUsersMgr.getInstance().setMode(users.size());
			
			listener.onSuccess(users); //返回当前的列表
		}
	}

}

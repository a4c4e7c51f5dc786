/*
 * When the action finishes, takes the last page of around users from AroundUsersMgr, sets the
 * manager's mode to that page's size and passes the page to the listener; the whole step is
 * skipped without a listener.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.media.AroundUsersMgr;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

final class AroundListFetchHandler implements Action.DoneEndListener {

	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundListFetchHandler(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		if(listener != null){
			ArrayList users = AroundUsersMgr.getInstance().getLastPage();
			// The mode is replaced, not added to: a 20-user page leaves mode at 20 whatever it
			// held before.
			AroundUsersMgr.getInstance().setMode(users.size());
			listener.onSuccess(users); //返回当前的列表
		}
	}

}

/*
 * When the action finishes, reads the last page of around users from the shared AroundUsersMgr,
 * adds that page's size to the manager's current mode value and hands the page to the listener.
 * Without a listener nothing is read or changed, so the mode only grows when someone receives the
 * page.
 */
package am.imsdk.callback;

import am.imsdk.action.Action;
import am.imsdk.media.AroundUsersMgr;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

final class AroundListCountSuccessHandler implements Action.DoneEndListener {

	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundListCountSuccessHandler(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		if(listener != null){
			ArrayList users = AroundUsersMgr.getInstance().getLastPage();
			
			// accumulate the size of this page onto the previous value
			AroundUsersMgr.getInstance().setMode(AroundUsersMgr.getInstance().getMode() + users.size());
			
			listener.onSuccess(AroundUsersMgr.getInstance().getLastPage());
		}
	}

}

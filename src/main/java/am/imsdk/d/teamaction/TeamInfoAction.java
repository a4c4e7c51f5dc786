/*
 * Looks up users by name in two steps. Step 1 sends one UserInfoRequest carrying every queued
 * name. Step 2 sends one SnListRequest carrying each uid held in uidList, plus the app key. Names
 * are queued with requestByName before the action runs, and validate refuses an empty queue and
 * empties infoList. Both steps hand this action to their listeners.
 */
package am.imsdk.d.teamaction;

import am.imsdk.action.Action;
import am.imsdk.cmd.user.UserInfoRequest;
import am.imsdk.usercmd.SnListRequest;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

public final class TeamInfoAction extends Action {
	private List params = new ArrayList();	
	List uidList = new ArrayList();
	public List infoList = new ArrayList();
	
	public TeamInfoAction() {		
	}

	@Override
	public void runStep(int step) {
		switch (step) {
		
		case 1: {
			UserInfoRequest requestCommand = new UserInfoRequest();
			for (int index = 0; index < this.params.size(); index++) {
				// The cast holds because requestByName is the only method here that adds to
				// params, and it adds strings.
				requestCommand.addCustomUserID((String)this.params.get(index));
			}
			requestCommand.failureListener = new UserInfoFailListener(this);
			requestCommand.recvListener = new UserInfoRecvListener(this, requestCommand);
			requestCommand.sendOrRetry();
			break;
		}

		case 2: {
			SnListRequest requestCommand = new SnListRequest();
			for (int index = 0; index < this.uidList.size(); index++) {
				requestCommand.addUid(((Long)this.uidList.get(index)).longValue());
			}
			requestCommand.appKey = IMMyself.getAppKey();
			requestCommand.failureListener = new SnListFailListener(this);
			requestCommand.recvListener = new SnListRecvListener(this);
			requestCommand.sendOrRetry();
			break;
		}
 		}
	}
	
	
	public void requestByName(String name) {
		// A repeated name is skipped, so each name goes into the request once.
		if (false == this.params.contains(name)) {
			this.params.add(name);
		}
	}
	
	@Override
	public void validate() {
		// An empty name list fails the action. Otherwise infoList is emptied before the two
		// steps run.
		if (this.params.size() == 0) {
			this.fail("params is null");
		} else {
			this.infoList.clear();			
			this.stepCount = 2;
		}
	}

}

/*
 * Fetches user information for a list of custom user IDs as a two-step Action. Step 1 sends one
 * UserInfoRequest naming all the IDs, and its listeners run with this task. Step 2 splits
 * pendingUids into batches and sends one UserInfoBatchRequest per batch, each asking for the same
 * four properties. userIds must be set before step 1, and pendingUids must be filled before step
 * 2.
 */
package am.imsdk.userinfo;

import am.imsdk.action.Action;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.cmd.user.UserInfoRequest;

import java.util.List;

public final class BatchUserInfoTask extends Action
{
	public List userIds;
	List pendingUids;
	/**
	 * Number of batch requests sent in step 2, one per sublist.
	 */
	int batchCount = 0;

	public BatchUserInfoTask()
	{
		this.stepCount = 2;
	}

	@Override
	public final void validate()
	{
	}

	// Step 1 resolves the custom user IDs, step 2 requests the user info in batches of 100 uids.
	@Override
	public final void runStep(int step)
	{
		switch (step)
		{
			case 1:
				UserInfoRequest localUserInfoRequest = new UserInfoRequest();
				for (int j = 0; j < this.userIds.size(); j++)
					localUserInfoRequest.addCustomUserID((String)this.userIds.get(j));
				localUserInfoRequest.recvListener = new UserInfoRecvListener(this);
				localUserInfoRequest.doneListener = new UserInfoDoneListener(this, localUserInfoRequest);
				localUserInfoRequest.send();
				return;
			case 2:
				// A null or empty uid list fails the whole task, since there is nothing to ask
				// for.
				if ((this.pendingUids == null) || (this.pendingUids.size() == 0))
				{
					failWithServerError();
					return;
				}
				// For example, 250 uids in batches of 100 give three requests of 100, 100 and 50,
				// and batchCount becomes 3.
				List localList1 = partitionBatches(this.pendingUids, 100);
				this.batchCount = localList1.size();
				for (int i = 0; i < localList1.size(); i++)
				{
					List localList2 = (List)localList1.get(i);
					UserInfoBatchRequest localUserInfoBatchRequest = new UserInfoBatchRequest();
					localUserInfoBatchRequest.addProperty("cid");
					localUserInfoBatchRequest.addProperty("baseinfo");
					localUserInfoBatchRequest.addProperty("exinfo");
					localUserInfoBatchRequest.addProperty("bv");
					localUserInfoBatchRequest.recvListener = new UserInfoBatchRecvListener(this);
					localUserInfoBatchRequest.doneListener = new UserInfoBatchDoneListener(this);
					for (int j = 0; j < localList2.size(); j++)
						localUserInfoBatchRequest.addUid(((Long)localList2.get(j)).longValue());
					localUserInfoBatchRequest.send();
				}
		}
	}
}

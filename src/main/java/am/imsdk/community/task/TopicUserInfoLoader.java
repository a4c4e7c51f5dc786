/*
 * Resolves display data (custom id, head picture and nickname) for a set of user ids, taking it
 * from the local UserMgr where it is complete enough and from batched server requests otherwise.
 * Callers queue ids with requestUserInfo and then start the action. Step 1 fills userInfos from
 * local data and sends the requests, and step 2 finishes. Results are keyed by the Long uid.
 */
package am.imsdk.community.task;

import am.imsdk.user.UserInfo;
import am.imsdk.user.UserMgr;
import am.imsdk.cmd.user.UserInfoBatchRequest;
import am.imsdk.action.Action;

import android.text.TextUtils;

import imsdk.data.community.CMUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TopicUserInfoLoader extends Action
{
	/**
	 * Insertion-ordered list of Long uids to resolve, kept free of duplicates by requestUserInfo.
	 */
	List	uids		= new ArrayList();
	public Map userInfos	= new HashMap();
	int                 batchCount  = 0;
	

	public void requestUserInfo(long uid)
	{
		if (!this.uids.contains(Long.valueOf(uid))) 
		{
			this.uids.add(Long.valueOf(uid));
		}
	}

	@Override
	public void validate()
	{
		this.stepCount = 2;
	}

	@Override
	public void runStep(int step)
	{
		switch (step)
		{
		// Users served locally go into userInfos at once, and the rest are collected for the
		// server.
		case 1:
			List retrieveUids = new ArrayList();

			for (int i = 0; i < this.uids.size(); i++) 
			{
				UserInfo user = UserMgr.getInstance().getUser(((Long)this.uids.get(i)).longValue());
				// users without a custom id or without both photo and nickname are fetched from the server
				if ((user == null)
						|| (((TextUtils.isEmpty(user.getMainPhotoFileID())) && (TextUtils.isEmpty(user.getNickname())))
								|| (TextUtils.isEmpty(user.getCustomUserID()))))
				{
					retrieveUids.add(this.uids.get(i));
				}
				else 
				{
					CMUserInfo usrInfo = new CMUserInfo();
					usrInfo.setCustomUserID(user.getCustomUserID());
					usrInfo.setHeadPicture(user.getMainPhotoFileID());
					usrInfo.setNickname(user.getNickname());
					usrInfo.setUid(((Long)this.uids.get(i)).longValue());
					this.userInfos.put((Long)this.uids.get(i), usrInfo);
				}
			}

			// When every user was found locally, no request is sent and the action moves straight
			// to step 2.
			if(retrieveUids.size() == 0)
			{
				this.nextStep();
				
				break;
			}
			
			List batches = partitionBatches(retrieveUids, 100);
			// batchCount records how many batch requests step 1 sends; each request's done and
			// failure listeners receive this loader.
			batchCount = batches.size();

			for (int i = 0; i < batches.size(); i++)
			{
				List batch = (List) batches.get(i);
				
				UserInfoBatchRequest request = new UserInfoBatchRequest();
				request.addProperty("cid");
				request.addProperty("baseinfo");
				request.doneListener = new UserInfoBatchDoneListener(this);
				request.failureListener = new UserInfoBatchFailListener(this);

				for (int j = 0; j < batch.size(); j++)
					request.addUid(((Long) batch.get(j)).longValue());

				request.send();
			}

			break;
		// Step 2 ends the action through finish.
		case 2:
			if (this.userInfos == null)
			{
				fail("http service error!");
			}
			else
				finish();

		}
	}

}

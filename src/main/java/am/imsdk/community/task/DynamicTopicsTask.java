/*
 * Fetches a page of dynamic topics by posting a JSON body, then resolves the users who posted them
 * before reporting back. doInBackground sends the request off the main thread, and onPostExecute
 * hands the body to handleResponse on the main thread. An empty topic list is reported to the
 * listener at once. Otherwise the topics cache is rebuilt when asked for and present, and a
 * TopicUserInfoLoader is started; its listeners, given this task, the list and end_time, carry the
 * result to the caller.
 */
package am.imsdk.community.task;

import am.imsdk.net.http.HttpSender;
import am.imsdk.net.http.HttpResponse;
import am.imsdk.net.json.CommunityParser;
import am.imsdk.storage.LocalCache;
import app.jsonconfig.HttpRequest;

import android.os.AsyncTask;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class DynamicTopicsTask extends AsyncTask
{
	private final IMCommunity.OnGetDynamicTopicsListener listener;
	private final boolean useCache;
	private final long uid;
	private final int count;
	private final long startTime;

	DynamicTopicsTask(IMCommunity.OnGetDynamicTopicsListener listener, boolean useCache, long uid, int count, long startTime)
	{
		this.listener = listener;
		this.useCache = useCache;
		this.uid = uid;
		this.count = count;
		this.startTime = startTime;
	}

	/**
	 * The execute arguments must be a String array holding the request URL first and the JSON body
	 * second.
	 */
	protected Object doInBackground(Object[] params)
	{
		return postJson((String[])params);
	}

	protected void onPostExecute(Object result)
	{
		handleResponse((String)result);
	}

	private static String postJson(String[] params)
	{
		String url = params[0];
		String content = params[1];
		HttpRequest httpRequest = new HttpRequest(url);
		httpRequest.setHeader("Content-Type", "application/json");
		httpRequest.setContent(content);
		HttpResponse response = HttpSender.send(httpRequest);
		// Any status other than 200, or no response at all, yields null, which handleResponse
		// reports as error 1002.
		if ((response != null) && (response.getStatusCode() == 200))
			return response.getBody();
		return null;
	}

	private void handleResponse(String result)
	{
		if (result != null)
		{
			long endTime = 0L;
			JSONObject responseJSONObject = CommunityParser.parseObject(result);
			System.gc();
			// end_time stays 0 when the field is absent or unreadable, and that value is still
			// passed to the cache builder and the done listener.
			if ((responseJSONObject != null) && (responseJSONObject.has("end_time")))
				try
				{
					endTime = responseJSONObject.getLong("end_time");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			List list = CommunityParser.parseTopicInfoList(responseJSONObject);
			System.gc();

			// No topics counts as success, with a null list and a true flag, and then no user
			// lookup or cache write happens.
			if ((list == null) || (list.size() == 0))
			{
				if (this.listener != null)
					this.listener.onSuccess(null, true);
			}
			else
			{
				// The cache is rebuilt only when a cache file already exists on disk; it is never
				// created here.
				if (this.useCache)
				{
					String cachePath = LocalCache.getPath(new String[] { "CMM", "CMMTOLT" });
					if (LocalCache.exists(cachePath))
					{
						JSONObject cacheJSONObject = LocalCache.buildTopicsCache(LocalCache.read(cachePath), this.uid, this.count, this.startTime, endTime);
						if ((cachePath != null) && (cacheJSONObject != null))
							LocalCache.write(cachePath, cacheJSONObject.toString());
					}
				}

				TopicUserInfoLoader task = new TopicUserInfoLoader();
				// requestUserInfo skips repeated uids, so a user who posted several topics is
				// looked up once.
				for (int j = 0; j < list.size(); j++)
					task.requestUserInfo(((CMTopicInfo)list.get(j)).getUid());
				task.timeoutSeconds = 30L;
				task.failListener = new TopicUserInfoFailureListener(this, listener);
				task.doneEndListener = new TopicUserInfoDoneListener(this, list, task, listener, endTime);
				task.start();
			}
		}
		else if (this.listener != null)
		{
			this.listener.onFailure(1002, "http service error!");
		}
	}
}

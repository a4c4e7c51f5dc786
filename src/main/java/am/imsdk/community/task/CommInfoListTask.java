/*
 * Sends a JSON POST for community posts (动态) off the main thread and turns the reply into
 * callbacks on one of two listeners. The isBatch flag picks the path: a batch reply is parsed as
 * per-topic lists and a plain reply is parsed as one page of posts. In both paths the uid of every
 * post is queued on a TopicUserInfoLoader, and the matching success or fail handler reports to the
 * listener once user info has loaded or the 30-second timeout ends. An empty list is reported as
 * success with null. A missing or non-200 response is reported as failure 1002.
 */
package am.imsdk.community.task;

import app.jsonconfig.HttpRequest;
import am.imsdk.net.http.HttpSender;
import am.imsdk.net.http.HttpResponse;
import am.imsdk.net.json.CommunityParser;
import am.imsdk.storage.LocalCache;
import am.imsdk.t.DTLog;

import android.os.AsyncTask;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

import org.json.JSONObject;

/**
 * 动态列表的task
 */
final class CommInfoListTask extends AsyncTask<String, Integer, String> {

    /**
     * Used only when isBatch is true. It may be null, and every call on it is null-checked.
     */
    private IMCommunity.OnGetBatchCommInfoListListener batchListener;

    /**
     * Used only when isBatch is false. It may be null, and every call on it is null-checked.
     */
    private IMCommunity.OnGetCommInfoListListener listListener;

    /**
     * Fixed at construction, so one task always answers through one listener kind.
     */
    private boolean isBatch;


    CommInfoListTask(boolean isBatch, IMCommunity.OnGetBatchCommInfoListListener batchListener, IMCommunity.OnGetCommInfoListListener listListener) {
        this.isBatch = isBatch;
        this.batchListener = batchListener;
        this.listListener = listListener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Callers must pass the URL first and the JSON body second; fewer than two params throws
        // ArrayIndexOutOfBoundsException on this background thread.
        String request_url = params[0];
        String post_data = params[1];
        HttpRequest request = new HttpRequest(request_url);
        request.setHeader("Content-Type", "application/json");
        request.setContent(post_data);
        HttpResponse responseJson = HttpSender.send(request);
        String ret = null;
        // Only status 200 yields a body. Any other status, or a null response, returns null, which
        // handleResponse reports as error 1002.
        if (responseJson != null && (responseJson.getStatusCode() == 200)) {
            DTLog.d("getDynamicCommentList code: " + responseJson.getStatusCode() + " resp:" + responseJson.getBody());
            ret = responseJson.getBody();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(String result) {
        // AsyncTask runs this on the main thread, so both listener callbacks and the loader start
        // happen there.
        handleResponse(result);
    }

    /**
     * Builds and sends the same request as doInBackground and returns the body only on status 200,
     * but runs on the calling thread.
     */
    private static String postJsonRequest(String... params) {
        String request_url = params[0];
        String post_data = params[1];
        HttpRequest request = new HttpRequest(request_url);
        request.setHeader("Content-Type", "application/json");
        request.setContent(post_data);
        HttpResponse responseJson = HttpSender.send(request);
        String ret = null;
        if (responseJson != null && (responseJson.getStatusCode() == 200)) {
            DTLog.d("getDynamicCommentList code: " + responseJson.getStatusCode() + " resp:" + responseJson.getBody());
            ret = responseJson.getBody();
        }

        return ret;
    }

    /**
     * Either starts a user-info load and returns, leaving the callback to the loader's handlers,
     * or calls the listener directly for empty or failed replies.
     */
    private void handleResponse(String response) {
        String ret = response;

        if (ret != null) {
            if (isBatch) {
                List<CMTopicCommInfo> topicCommInfoList = CommunityParser.parseTopicCommInfoList(ret);
                System.gc();
                if (topicCommInfoList != null && topicCommInfoList.size() != 0) {

                    // The same cache file path is read, merged and rewritten once per topic. Each
                    // merge therefore sees the earlier topics' changes. Nothing is written when
                    // the file does not exist yet.
                    for (int i = 0; i < topicCommInfoList.size(); i++) {
                        //如果有缓存，替换
                        long topicId = topicCommInfoList.get(i).getTopicId();
                        long endTime = topicCommInfoList.get(i).getEnd_time();
                        String cacheFileName = LocalCache.getPath(new String[]{"CMM", "CMMCOLT"});
                        if (LocalCache.exists(cacheFileName)) {
                            JSONObject localCommList = LocalCache.read(cacheFileName);
                            JSONObject newCache = LocalCache.mergeTopic(localCommList, topicId, endTime);
                            // A null merge result leaves the cached file unchanged for that topic.
                            if (cacheFileName != null && newCache != null)
                                LocalCache.write(cacheFileName, newCache.toString());
                        }
                    }

                    // One loader gathers the uids of posts from every topic, so a single load
                    // covers the whole batch.
                    TopicUserInfoLoader loader = new TopicUserInfoLoader();

                    // 添加用户请求指令
                    for (int i = 0; i < topicCommInfoList.size(); i++) {
                        if (topicCommInfoList.get(i).getComminfoList() != null && topicCommInfoList.get(i).getComminfoList().size() > 0) {
                            for (int j = 0; j < topicCommInfoList.get(i).getComminfoList().size(); j++) {
                                loader.requestUserInfo(topicCommInfoList.get(i).getComminfoList().get(j).getUid());
                            }
                        }
                    }
                    loader.timeoutSeconds = 30L;
                    // Both handlers get this task and the batch listener. The success handler also
                    // gets the parsed list and the loader, so it can join user info to posts.
                    loader.failListener = new BatchUserInfoFailHandler(this, batchListener);
                    loader.doneEndListener = new BatchUserInfoSuccessHandler(this, topicCommInfoList, loader , batchListener);
                    loader.start();
                    // Returning here keeps the empty-list branch from also calling the listener.
                    return;
                } else {
                    if (batchListener != null) {
                        // A null or empty parse result counts as success with no data, not as
                        // failure.
                        batchListener.onSuccess(null);
                    }
                }

            } else {
                // Parsed once so that the post list and the next-page flag come from the same JSON
                // object.
                JSONObject cmmListJSONObj = CommunityParser.parseObject(ret);
                List<CMCommInfo> cmmList = CommunityParser.parseCommInfoList(cmmListJSONObj);
                if (cmmList != null && cmmList.size() != 0) {
                    // 置位是否有下一页
                    boolean hasNext = CommunityParser.hasNextPage(cmmListJSONObj);

                    System.gc();
                    TopicUserInfoLoader loader = new TopicUserInfoLoader();
                    for (int i = 0; i < cmmList.size(); i++) {
                        loader.requestUserInfo(cmmList.get(i).getUid());
                    }
                    loader.timeoutSeconds = 30L;
                    loader.failListener = new CommListUserInfoFailHandler(this, listListener);
                    // hasNext is read before the load starts and passed on, because the success
                    // handler reports it with the list.
                    loader.doneEndListener = new CommListUserInfoSuccessHandler(this, cmmList, loader, listListener, hasNext);
                    loader.start();
                    return;
                } else {
                    if (listListener != null) {
                        // An empty or unparsable page is reported as success with a null list and
                        // true as the second argument.
                        listListener.onSuccess(null, true);
                    }
                }
            }
        } else { // 为空，代表http请求失败
            if (isBatch) {
                if (batchListener != null) {
                    // 1002 marks a transport-level failure for both listener kinds.
                    batchListener.onFailure(1002, "http service error!");
                }
            } else {
                if (listListener != null) {
                    listListener.onFailure(1002, "http service error!");
                }
            }


        }
    }

}

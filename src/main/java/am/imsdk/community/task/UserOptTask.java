/*
 * Posts a user-operation query in the background and turns the reply into user lists.
 * doInBackground returns the body only for HTTP 200, and onPostExecute branches on batchMode. The
 * batch path parses a list of CMTopicOptInfo, while the single path parses one CMTopicOptInfo plus
 * a hasOpt flag. Both save the end time of each item in LocalCache and queue one user-info request
 * per user uid on a TopicUserInfoLoader, whose done or fail listener sends the final answer. A
 * null body ends in code 1002.
 */
package am.imsdk.community.task;

import app.jsonconfig.HttpRequest;
import am.imsdk.net.http.HttpResponse;
import am.imsdk.net.http.HttpSender;
import am.imsdk.net.json.CommunityParser;
import am.imsdk.storage.LocalCache;
import am.imsdk.t.DTLog;

import android.os.AsyncTask;

import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

import org.json.JSONObject;

// 用户操作拉取回包
final class UserOptTask extends AsyncTask {
    private final boolean batchMode;        // 是否是批量模式
    private final IMCommunity.OnGetBatchUserInfoListListener batchListener;            // 批量模式回调
    private final IMCommunity.OnGetUserInfoListListener singleListener;            // 非批量回调

    // 构造函数
    UserOptTask(final boolean inBatchMode, final IMCommunity.OnGetBatchUserInfoListListener dynamicUsersListener, final
    IMCommunity.OnGetUserInfoListListener dynamicUserListener) {
        batchMode = inBatchMode;
        batchListener = dynamicUsersListener;
        singleListener = dynamicUserListener;
    }

    ///////////////////////////// private methods

    // 发送数据给服务器
    private static String requestOpt(final String... strings) {
        // Returns null for both a missing response and any non-200 status, and handleResponse
        // treats the two the same.
        String result = null;
        String targetUrl = strings[0];
        String params = strings[1];

        HttpRequest request = new HttpRequest(targetUrl);
        request.setHeader("Content-Type", "application/json");
        request.setContent(params);

        HttpResponse postData = HttpSender.send(request);

        if (postData != null && postData.getStatusCode() == 200) {
            DTLog.d("getDynamicOptList code: " + postData.getStatusCode() + " resp:" + postData.getBody());
            result = postData.getBody();
        }

        return result;
    }

    // 处理异步请求回来的数据
    private void handleResponse(final String response) {
        if (response != null) {
            // The batch path parses the raw response text directly. The single path first builds a
            // JSONObject, so it can read both the opt info and hasOpt from it.
            if (batchMode) {
                // 批量模式
                // 获取数据
                final List topicOptInfoList = CommunityParser.parseTopicOptInfoList(response);

                // 生成 GC
                System.gc();

                // 判断数据
                // 如果数据为空
                if (topicOptInfoList == null || topicOptInfoList.size() == 0) {
                    // A null or empty list gives onSuccess(null), not a failure.
                    if (batchListener != null) {
                        batchListener.onSuccess(null);
                    }
                }
                // 如果数据不为空
                else {
                    // 保存结束时间以及拉取动态相关用户的用户信息数据
                    for (int index = 0; index < topicOptInfoList.size(); index++) {
                        // 判断用户信息
                        if (((CMTopicOptInfo) (topicOptInfoList.get(index))).getUserInfoList() != null &&
                                ((CMTopicOptInfo) (topicOptInfoList.get(index))).getUserInfoList().size() > 0) {
                            // 保存社区操作的结束时间
                            LocalCache.saveOptEndTime(((CMTopicOptInfo) (topicOptInfoList.get(index))).getCommunityId(),
                                    ((CMTopicOptInfo) (topicOptInfoList.get(index))).getNtype(),
                                    ((CMTopicOptInfo) (topicOptInfoList.get(index))).getEndTime());
                        }
                    }

                    // 拉取用户信息
                    final TopicUserInfoLoader dynamicUserInfoLoader = new TopicUserInfoLoader();

                    // The same list is walked twice: the first pass saves end times, and this pass
                    // queues user requests. Both passes skip items whose user list is null or
                    // empty. For example, items with 2, 0 and 3 users save two end times and queue
                    // 5 requests.
                    for (int index = 0; index < topicOptInfoList.size(); index++) {
                        // 判断相关用户信息对象
                        if (((CMTopicOptInfo) (topicOptInfoList.get(index))).getUserInfoList() != null &&
                                ((CMTopicOptInfo) (topicOptInfoList.get(index))).getUserInfoList().size() > 0) {
                            // Queues each CMUserInfo's uid, so a uid that appears in several items
                            // is requested once per appearance at this point.
                            for (int i = 0; i < ((CMTopicOptInfo) (topicOptInfoList.get(index))).getUserInfoList().size(); i++) {
                                // 发送拉取用户信息请求
                                dynamicUserInfoLoader.requestUserInfo(((CMUserInfo) (((CMTopicOptInfo) (topicOptInfoList.get(index)))
                                        .getUserInfoList().get(i))).getUid());
                            }
                        }
                    }

                    // 设置超时时间
                    dynamicUserInfoLoader.timeoutSeconds = 30;

                    // 失败回调
                    dynamicUserInfoLoader.failListener = new BatchOptUserInfoFailureListener(this, batchListener);

                    // 拉取用户信息回调
                    dynamicUserInfoLoader.doneEndListener = new BatchOptUserInfoDoneListener
                            (this, topicOptInfoList, dynamicUserInfoLoader, batchListener);

                    // 开始加载
                    dynamicUserInfoLoader.start();
                }
            }
            else {
                // 不是批量
                // 获取数据
                final JSONObject jsonObj = CommunityParser.parseObject(response);

                // As in the batch path, missing parsed data is reported as onSuccess with null.
                final CMTopicOptInfo topicOptInfo = CommunityParser.parseTopicOptInfo(jsonObj);

                // 判断数据
                // 如果数据为空
                if (topicOptInfo == null || topicOptInfo.getUserInfoList() == null || topicOptInfo.getUserInfoList().size() == 0) {
                    // Passes true as the second argument without reading hasOpt, which is only
                    // parsed in the non-empty branch.
                    if (singleListener != null) {
                        singleListener.onSuccess(null, true);
                    }
                }
                // 如果数据不为空
                else {
                    // hasOpt comes from the same parsed JSON object and is handed to
                    // OptUserInfoDoneListener along with the result.
                    final boolean hasOpt = CommunityParser.parseHasOpt(jsonObj);

                    // 生成 GC
                    System.gc();

                    // 保存社区操作的结束时间
                    LocalCache.saveOptEndTime(topicOptInfo.getCommunityId(), topicOptInfo.getNtype(),
                            topicOptInfo.getEndTime());

                    // 拉取用户信息
                    final TopicUserInfoLoader dynamicUserInfoLoader = new TopicUserInfoLoader();

                    // Queues one request per user, by uid. The done listener then gets the opt
                    // info and the loader to assemble the answer, with a 30-second timeout as in
                    // the batch path.
                    for (int index2 = 0; index2 < topicOptInfo.getUserInfoList().size(); index2++) {
                        // 发送拉取用户信息请求
                        dynamicUserInfoLoader.requestUserInfo(((CMUserInfo) (topicOptInfo.getUserInfoList().get(index2))).getUid());
                    }

                    // 设置超时时间
                    dynamicUserInfoLoader.timeoutSeconds = 30;

                    // 失败回调
                    dynamicUserInfoLoader.failListener = new OptUserInfoFailureListener(this, singleListener);

                    // 拉取用户信息回调
                    dynamicUserInfoLoader.doneEndListener = new OptUserInfoDoneListener(this, topicOptInfo, dynamicUserInfoLoader,
                            singleListener, hasOpt);

                    // 开始加载
                    dynamicUserInfoLoader.start();
                }
            }
        }
        else {
            // Reached when requestOpt returned null. The mode picks the listener, and a null
            // listener drops the error.
            if (batchMode) {
                if (batchListener != null) {
                    batchListener.onFailure(1002, "http service error!");
                }
            }
            else {
                if (singleListener != null) {
                    singleListener.onFailure(1002, "http service error!");
                }
            }
        }
    }

    // 异步发送数据给服务器
    @Override
    protected final Object doInBackground(final Object... strings) {
        // The cast works because callers hand execute a String[]; index 0 is the URL and index 1
        // the body.
        return requestOpt((String[]) strings);
    }

    // 处理异步请求回来的数据
    @Override
    protected final void onPostExecute(final Object result) {
        // Called on the main thread with the background result, so the listener callbacks and
        // LocalCache writes in handleResponse happen there.
        handleResponse((String) result);
    }
}

/*
 * Fetches topic details over HTTP in the background, then loads the users behind them.
 * doInBackground posts the JSON body to the given URL and yields the response text only for status
 * 200. onPostExecute parses that text into CMTopicInfo items. An empty result is reported as
 * success with null and a missing response as error 1002. Otherwise one user-info request per
 * topic uid is queued on a TopicUserInfoLoader, whose done or fail listener delivers the answer.
 * batchMode picks the listener throughout.
 */
package am.imsdk.community.task;

import app.jsonconfig.HttpRequest;
import am.imsdk.net.http.HttpResponse;
import am.imsdk.net.http.HttpSender;
import am.imsdk.net.json.CommunityParser;
import am.imsdk.t.DTLog;

import android.os.AsyncTask;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

// 话题信息回调
final class TopicInfoTask extends AsyncTask {
    private final boolean batchMode;        // 是否是批量模式
    private final IMCommunity.OnGetTopicInfoListListener batchListener;            // 批量模式回调
    private final IMCommunity.OnGetTopicInfoListener singleListener;            // 非批量回调

    // 构造函数
    TopicInfoTask(final boolean inBatchMode, final IMCommunity.OnGetTopicInfoListListener topicListListener,
                  final IMCommunity.OnGetTopicInfoListener topicInfoListener) {
        batchMode = inBatchMode;
        batchListener = topicListListener;
        singleListener = topicInfoListener;
    }

    ///////////////////////////// private methods

    // 发送数据给服务器
    private static String requestTopicInfo(final String... strings) {
        // Returns null both when HttpSender gives no response and when the status is not 200, so
        // the caller cannot tell the two apart.
        String result = null;
        String targetUrl = strings[0];
        String params = strings[1];

        HttpRequest request = new HttpRequest(targetUrl);
        request.setHeader("Content-Type", "application/json");
        request.setContent(params);

        HttpResponse postData = HttpSender.send(request);

        if (postData != null && postData.getStatusCode() == 200) {
            DTLog.d("getTopicInfo code: " + postData.getStatusCode() + " resp:" + postData.getBody());
            result = postData.getBody();
        }

        return result;
    }

    // 处理请求回来的话题数据
    private void handleTopicResponse(final String response) {
        // 解析话题信息列表
        if (response != null) {
            // 获取数据
            final List topicList = CommunityParser.parseTopicInfoList(CommunityParser.parseObject(response));

            // 生成 GC
            System.gc();

            // 判断数据
            // 如果数据为空
            if (topicList == null || topicList.size() == 0) {
                // Which listener answers depends only on batchMode; a null listener for that mode
                // drops the result.
                if (batchMode) {
                    if (batchListener != null) {
                        batchListener.onSuccess(null);
                    }
                }
                else {
                    if (singleListener != null) {
                        singleListener.onSuccess(null);
                    }
                }
            }
            // 如果数据不为空
            else {
                // 拉取用户信息
                final TopicUserInfoLoader topicUserInfoLoader = new TopicUserInfoLoader();

                // Queues one request per topic, in list order, using that topic's uid.
                for (int index = 0; index < topicList.size(); index++) {
                    topicUserInfoLoader.requestUserInfo(((CMTopicInfo) (topicList.get(index))).getUid());
                }

                // 设置超时时间
                topicUserInfoLoader.timeoutSeconds = 30;

                // 失败回调
                topicUserInfoLoader.failListener = new TopicUserInfoFailureListener(this, batchMode, batchListener, singleListener);

                // 拉取用户信息回调
                topicUserInfoLoader.doneEndListener = new TopicUserInfoDoneListener(this, topicList,
                        topicUserInfoLoader, batchMode, batchListener, singleListener);

                // 开始加载
                topicUserInfoLoader.start();
            }
        }
        else {
            // A null response, from a missing reply or a non-200 status, ends here with code 1002.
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
        // The cast works because callers pass a String[] to execute and that array arrives here as
        // is; element 0 is the URL and element 1 the body.
        return requestTopicInfo((String[]) strings);
    }

    // 处理再异步请求回来的数据
    @Override
    protected final void onPostExecute(final Object result) {
        // AsyncTask runs this on the main thread after doInBackground, so the listeners are called
        // there.
        handleTopicResponse((String) result);
    }
}

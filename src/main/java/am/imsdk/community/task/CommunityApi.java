/*
 * Builds and dispatches the community HTTP requests. The public query methods pack one or many ids
 * into request objects, and the single-item paths also read a last-sync time from LocalCache. Each
 * request then hands a JSON body carrying the login uid and http token to an AsyncTask, which
 * posts it to one of four fixed URLs. Batch and single paths share the same post helper and differ
 * only in the boolean mode and which of the two listeners is non-null. Instances also serve as the
 * failure listener for the community Action tasks, turning a command failure into a failure of the
 * owning Action.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;
import am.imsdk.action.Action;
import am.imsdk.media.AppSettings;
import am.imsdk.net.json.CommunityParser;
import am.imsdk.storage.LocalCache;
import am.imsdk.t.DTLog;

import imsdk.data.community.IMCommunity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////
/// 社区服务相关接口封装类
////////////////////////////////////////////////////////////////////
public class CommunityApi implements Command.FailureListener {
    // 域名
    private static String host = "core.chatcloud.example";

    // 获取话题列表的接口
    // URL
    private static String topicListUrl = "https://" + host + "/community/gettopiclist";

    // 获取社区列表的接口
    // URL
    private static String batchCommUrl = "https://" + host + "/community/batchgetcommlist";

    // 获取操作列表的接口
    // URL
    private static String optUrl = "https://" + host + "/community/opt";

    // 获取话题信息的接口
    // URL
    private static String topicInfoUrl = "https://" + host + "/community/gettopicinfo";

    /**
     * The Action failed by onCommonFailed; it is set only by the package constructor.
     */
    private Action owner;

    public CommunityApi() {
    }

    /**
     * Used by the Action tasks in this package, so that a command failure fails the task that sent
     * it.
     */
    CommunityApi(final Action inOwner) {
        owner = inOwner;
    }

    // 拉取服务器数据，用户操作列表(非批量)
    public static void queryUserOpt(final int communityType, final int type, int filterType,
                                    final long communityId,
                                    final IMCommunity.OnGetUserInfoListListener dynamicUserListener) {
        // A one-element list, so that the single path can reuse the batch request builder and post
        // helper.
        final List optReqList = new ArrayList();

        // 设置操作请求对象信息
        final OptRequest optReq = new OptRequest();
        optReq.setCommunityId(communityId);
        optReq.setType(type);
        optReq.setCommunityType(communityType);
        optReq.setFilterType(filterType);

        // 生成缓存对应的 key
        final String key = LocalCache.getPath(new String[] {
                "CMM", "CMMOPLT"
        });

        // 时间,默认0
        long time = 0;

        // With no cached record the request goes out with time 0. Otherwise it carries the time
        // LocalCache returns from that record for this community id and type.
        if (LocalCache.exists(key)) {
            // 获取缓存中记录的时间
            time = LocalCache.getOptTime(LocalCache.read(key), communityId, type);
        }

        optReq.setTime(time);
        // The batch flag is false and only the single listener is set, so UserOptTask answers
        // through OnGetUserInfoListListener.
        optReqList.add(optReq);

        // 异步请求用户操作列表接口
        postUserOpt(false, optReqList, null, dynamicUserListener);
    }

    // 拉取服务器数据，用户操作列表(批量)
    public static void batchQueryUserOpt(final int communityType, final int type, int filterType,
                                         final List communityIdArrs,
                                         final IMCommunity.OnGetBatchUserInfoListListener
                                                 dynamicUsersListener) {
        // 不为空则处理数据
        if (communityIdArrs != null && communityIdArrs.size() > 0) {
            // 服务器请求对象
            final List optReqList = new ArrayList();
            // Builds one request per id, in list order. Each element must be a Long because it is
            // cast before unboxing, and a duplicate id yields a duplicate request.
            for (int index = 0; index < communityIdArrs.size(); index++) {
                // 设置操作请求对象信息
                final OptRequest optReq = new OptRequest();
                optReq.setCommunityId(((Long) (communityIdArrs.get(index))).longValue());
                optReq.setType(type);
                optReq.setCommunityType(communityType);
                optReq.setFilterType(filterType);
                // Batch requests here skip the cache lookup and ask from time 0.
                optReq.setTime(0L);
                optReqList.add(optReq);
            }

            // 异步请求用户操作列表接口
            postUserOpt(true, optReqList, dynamicUsersListener, null);
        }
        // 结束方法，返回错误信息
        else {
            // A null or empty id list fails with code 1003 before any network call, by calling the
            // listener directly.
            dynamicUsersListener.onFailure(1003, "communityIdList is null");
        }
    }

    // 拉取服务器数据，社区信息(非批量)
    public static void queryCommInfo(final int communityType, final int type,
                                     final long communityId,
                                     final IMCommunity.OnGetCommInfoListListener commInfoListListener) {
        // 评论请求对象
        final List commReqList = new ArrayList();

        // 设置评论对象信息
        final CommRequest commReq = new CommRequest();
        commReq.setCommunityType(communityType);
        commReq.setType(type);

        // 生成缓存对应的 key
        final String key = LocalCache.getPath(new String[] {
                "CMM", "CMMCOLT"
        });

        // 时间,默认0
        long time = 0;

        // Same cache pattern as queryUserOpt, but under the CMMCOLT record and keyed by community
        // id alone; with no record the time is 0.
        if (LocalCache.exists(key)) {
            time = LocalCache.getCommTime(LocalCache.read(key), communityId);
        }

        commReq.setTime(time);

        // 设置社区id
        commReq.setCommunityId(communityId);

        // 添加请求信息到请求列表对象中
        commReqList.add(commReq);

        // 异步请求社区接口
        postCommInfo(false, commReqList, null, commInfoListListener);
    }

    // 拉取服务器数据，社区信息(批量)
    public static void batchQueryCommInfo(final int communityType, final int type,
                                          final List communityIdArrs,
                                          final IMCommunity.OnGetBatchCommInfoListListener
                                                  commInfoListListener) {
        // 评论请求对象
        final List commReqList = new ArrayList();

        // 不为空则处理数据
        if (communityIdArrs != null && communityIdArrs.size() > 0) {
            // 评论请求对象
            for (int index = 0; index < communityIdArrs.size(); index++) {
                // 设置评论对象信息
                final CommRequest commReq = new CommRequest();
                // Each id is cast to Long as in batchQueryUserOpt, and time is fixed at 0, so
                // cached times only affect single queries.
                commReq.setCommunityType(communityType);
                commReq.setType(type);
                commReq.setTime(0L);
                commReq.setCommunityId(((Long) (communityIdArrs.get(index))).longValue());
                // 添加请求信息到请求列表对象中
                commReqList.add(commReq);
            }

            // 异步请求评论列表接口
            postCommInfo(true, commReqList, commInfoListListener, null);
        }
        // 结束方法，返回错误信息
        else {
            // Unlike batchQueryUserOpt, a null listener is tolerated here, and the failure is then
            // dropped.
            if (commInfoListListener != null) {
                commInfoListListener.onFailure(1003, "topicidArrs is null");
            }
        }
    }

    // 日志输出用的参数(去掉 token)
    private static String paramsForLog(final JSONObject paramsJson) {
        // Round-trips the JSON through its string form to get a separate object, so removing token
        // does not touch the params actually sent. A copy that fails to parse logs as an empty
        // string.
        try {
            final JSONObject logJson = new JSONObject(paramsJson.toString());
            logJson.remove("token");
            return logJson.toString();
        }
        catch (JSONException e) {
            return "";
        }
    }

    // 异步请求获取动态话题列表接口
    private static void requestDynamicTopics(final boolean isFetchNew, final int ntype,
                                             final long destUid,
                                             final long time, final int pageSize, final
                                             IMCommunity.OnGetDynamicTopicsListener dynamicListener) {
        // Both checks run before any JSON is built. A missing or empty http token, or a uid of 0,
        // ends with code 1004 and no request.
        if (AppSettings.getInstance().getLastLoginHttptoken() == null ||
                AppSettings.getInstance().getLastLoginHttptoken().length() == 0) {
            if (dynamicListener != null) {
                dynamicListener.onFailure(1004, "httptoken is null");
            }
            return;
        }

        // 判断当前用户的 uid
        if (AppSettings.getInstance().getLastLoginUid() == 0) {
            if (dynamicListener != null) {
                dynamicListener.onFailure(1004, "uid is 0");
            }
            return;
        }

        // 数据处理
        long needDestuid = destUid;
        // ntype 2 with no target uid means the logged-in user. For example, destUid 0 with login
        // uid 42 sends destuid 42.
        if (ntype == 2 && needDestuid == 0) {
            needDestuid = AppSettings.getInstance().getLastLoginUid();
        }

        // json 处理
        final JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("fromuid", AppSettings.getInstance().getLastLoginUid());
            paramsJson.put("token", AppSettings.getInstance().getLastLoginHttptoken());
            paramsJson.put("ntype", ntype);
            paramsJson.put("destuid", needDestuid);
            paramsJson.put("time", time);
            paramsJson.put("pagenum", pageSize);
        }
        catch (JSONException e) {
            // A JSON failure here stops the request with code 1003, whereas postCommInfo,
            // postUserOpt and queryTopicInfo log it and still send.
            e.printStackTrace();

            if (dynamicListener != null) {
                dynamicListener.onFailure(1003, "params is error");
            }
            return;
        }

        // 发送请求
        // http 请求
        final long currentUid = AppSettings.getInstance().getLastLoginUid();
        DTLog.d("getNewDynamicList url:" + topicListUrl);
        DTLog.d("getNewDynamicList params:" + paramsForLog(paramsJson));
        // The login uid is read once and passed to DynamicTopicsTask along with the resolved
        // destuid, so the task gets the values this request used.
        new DynamicTopicsTask(dynamicListener, isFetchNew, currentUid, ntype, needDestuid)
                .execute(new String[] {topicListUrl, paramsJson.toString()});
    }

    // 异步请求评论列表接口
    private static void postCommInfo(final boolean inBatchMode,
                                     final List commInfoReqList,
                                     final IMCommunity.OnGetBatchCommInfoListListener batchInfoListener,
                                     final IMCommunity.OnGetCommInfoListListener singleInfoListener) {
        // json 处理
        final JSONObject paramsJson = new JSONObject();
        // Unlike requestDynamicTopics, there is no token or uid check here; whatever AppSettings
        // holds is sent.
        try {
            paramsJson.put("fromuid", AppSettings.getInstance().getLastLoginUid());
            paramsJson.put("token", AppSettings.getInstance().getLastLoginHttptoken());
            paramsJson.put("batchcommreq", CommunityParser.buildCommReqArray(commInfoReqList));
        }
        catch (JSONException e) {
            // A JSON failure is only printed, and the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }

        DTLog.d("getDynamicCommentList url: " + batchCommUrl + " params:" + paramsForLog(paramsJson));
        new CommInfoListTask(inBatchMode, batchInfoListener, singleInfoListener).execute(new String[] {batchCommUrl,
                paramsJson.toString()});
    }

    // 异步发送数据给服务器
    private static void postUserOpt(final boolean inBatchMode,
                                    final List userOptReqList,
                                    final IMCommunity.OnGetBatchUserInfoListListener
                                            dynamicUsersListener,
                                    final IMCommunity.OnGetUserInfoListListener dynamicUserListener) {
        // json 处理
        final JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("fromuid", AppSettings.getInstance().getLastLoginUid());
            paramsJson.put("token", AppSettings.getInstance().getLastLoginHttptoken());
            paramsJson.put("batchoptreq", CommunityParser.buildOptReqArray(userOptReqList));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // 发送数据
        DTLog.d("getDynamicOptList url: " + optUrl + " params:" + paramsForLog(paramsJson));
        // UserOptTask reads strings[0] as the URL and strings[1] as the JSON body, so this order
        // is required.
        new UserOptTask(inBatchMode, dynamicUsersListener, dynamicUserListener).execute(new String[] {optUrl,
                paramsJson.toString()});
    }

    // 异步请求话题详情
    public static void queryTopicInfo(final boolean inBatchMode,
                                      final List topicIdArrs,
                                      final IMCommunity.OnGetTopicInfoListListener topicInfoListListener,
                                      final IMCommunity.OnGetTopicInfoListener topicInfoListener) {
        // json 处理
        final JSONObject paramsJson = new JSONObject();
        // There is no id check or cache lookup here: the ids go straight to CommunityParser, and
        // the caller picks the mode and the listener.
        try {
            paramsJson.put("fromuid", AppSettings.getInstance().getLastLoginUid());
            paramsJson.put("token", AppSettings.getInstance().getLastLoginHttptoken());
            paramsJson.put("topicids", CommunityParser.buildTopicIdArray(topicIdArrs));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        DTLog.d("getTopicInfo url: " + topicInfoUrl + " params:" + paramsForLog(paramsJson));
        // TopicInfoTask answers through topicInfoListListener in batch mode and through
        // topicInfoListener otherwise, reading the URL and body from the array in that order.
        new TopicInfoTask(inBatchMode, topicInfoListListener, topicInfoListener).execute(new String[] {topicInfoUrl,
                paramsJson.toString()});
    }

    // 拉取服务器数据，话题列表
    public static void queryDynamicTopics(final boolean isFetchNew,
                                          final boolean useTime,
                                          final int ntype,
                                          final long destUid,
                                          final int pageSize,
                                          final IMCommunity.OnGetDynamicTopicsListener dynamicListener) {
        // 设置时间戳
        long time = 0;

        // 数据处理
        long needDestUid = destUid;

        // Without useTime the cache is skipped, time stays 0 and destUid is passed as given.
        // requestDynamicTopics still maps ntype 2 with destUid 0 to the login uid.
        if (useTime) {
            if (ntype == 2 && needDestUid == 0) {
                needDestUid = AppSettings.getInstance().getLastLoginUid();
            }

            final long lastUid = AppSettings.getInstance().getLastLoginUid();
            final String key = LocalCache.getPath(new String[] {
                    "CMM", "CMMTOLT"
            });

            if (LocalCache.exists(key)) {
                // The cached time is keyed by login uid, ntype and the resolved destuid, so
                // resolving destuid first makes the lookup match the uid that is later sent.
                time = LocalCache.getTopicTime(LocalCache.read(key), lastUid, ntype, needDestUid);
            }
        }

        requestDynamicTopics(isFetchNew, ntype, needDestUid, time, pageSize, dynamicListener);
    }

    @Override
    public final void onCommonFailed(final Command.ErrorType errorCode, final long errorMessageID,
                                     final JSONObject jsonObject) {
        // The error type, message id and JSON are not passed on; the owner fails with the same
        // fixed text for every failure.
        owner.fail("community operate failed");
    }
}

/*
 * Runs after the loader finishes for one comment page: each comment gets its user info from
 * loader.userInfos by uid, then the list and a flag derived from hasNext go to the listener.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMUserInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

// 评论者信息已拉取（非批量）：填入各评论后回调
final class CommListUserInfoSuccessHandler implements Action.DoneEndListener {
    private final List<CMCommInfo> commList;
    private final TopicUserInfoLoader loader;
    private final IMCommunity.OnGetCommInfoListListener listener;
    private final boolean hasNext;

    CommListUserInfoSuccessHandler(final CommInfoListTask task, final List<CMCommInfo> inCommList,
                                   final TopicUserInfoLoader inLoader,
                                   final IMCommunity.OnGetCommInfoListListener inListener, final boolean inHasNext) {
        commList = inCommList;
        loader = inLoader;
        listener = inListener;
        hasNext = inHasNext;
    }

    @Override
    public final void onActionDoneEnd() {
        for (int i = 0; i < commList.size(); i++) {
            // A uid missing from the map sets the user info to null, so callers may see comments
            // without a user.
            commList.get(i).setUserInfo((CMUserInfo) loader.userInfos.get(Long.valueOf(commList.get(i).getUid())));
        }

        if (listener != null) {
            // The flag is inverted: hasNext false gives onSuccess(list, true), and hasNext true
            // gives false.
            listener.onSuccess(commList, !hasNext);
        }
    }
}

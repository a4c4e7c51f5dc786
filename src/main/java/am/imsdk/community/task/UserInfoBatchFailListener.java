/*
 * Forwards any batch request failure, with its error type, code and JSON, unchanged to
 * loader.failWithErrorCode; batchCount is left as it is.
 */
package am.imsdk.community.task;

import am.dtsocket.core.Command;

import org.json.JSONObject;

// 拉取用户信息失败：loader 失败
final class UserInfoBatchFailListener implements Command.FailureListener {
    private final TopicUserInfoLoader loader;

    UserInfoBatchFailListener(final TopicUserInfoLoader inLoader) {
        loader = inLoader;
    }

    @Override
    public final void onCommonFailed(final Command.ErrorType errorType, final long errorCode,
                                     final JSONObject errorJsonObject) {
        loader.failWithErrorCode(errorType, errorCode, errorJsonObject);
    }
}

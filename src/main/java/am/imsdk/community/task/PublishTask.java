/*
 * Publishes a post in two steps. Step 1 starts one ImageUploadTask per bitmap in images, or
 * advances at once when there are none. Step 2 sends a PublishCommand with the content, community
 * id, token and any URLs held in uploadedUrls. A null or empty token fails the task in validate,
 * and stepCount is then left unset.
 */
package am.imsdk.community.task;

import am.imsdk.action.Action;
import am.imsdk.command.community.PublishCommand;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class PublishTask extends Action {
    public String content;
    public long communityId;
    public String token;
    public List images;
    public long topicId;

    /**
     * Created in step 1 for the upload tasks, which receive this task, and read in step 2 to fill
     * the command's image list.
     */
    List uploadedUrls;

    @Override
    public final void runStep(final int step) {
        switch (step) {
            case 1:
                if (images == null ||
                        images.size() == 0) {
                    nextStep();
                }
                else {
                    uploadedUrls = new ArrayList();
                    for (int index = 0; index < images.size(); index++) {
                        // Each element must be a Bitmap. In this branch the step does not call
                        // nextStep itself.
                        new ImageUploadTask(this).execute(new Bitmap[] {(Bitmap) images.get(index)});
                    }
                }
                break;

            case 2:
                final PublishCommand request = new PublishCommand();
                request.content = content;
                request.communityId = communityId;
                request.token = token;
                // With no uploaded URLs, request.images is left unset, so a text-only post sends
                // no image list.
                if (uploadedUrls != null && uploadedUrls.size() > 0) {
                    request.images = (String[]) uploadedUrls.toArray(new String[uploadedUrls.size()]);
                }
                request.failureListener = new CommunityApi(this);
                request.doneListener = new PublishDoneListener(this);
                request.send();
                break;

            default:
                break;

        }
    }

    @Override
    public final void validate() {
        if (token == null ||
                token.length() == 0) {
            DTLog.w("doneWithIMSDKError!");
            failWithSdkError();
        }
        else {
            stepCount = 2;
        }
    }
}

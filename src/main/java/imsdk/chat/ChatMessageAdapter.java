/*
 * Binds one conversation's stored history to list rows: getCount and getItem read the
 * UserMsgHistory in messageSource2, and getView turns each position into a message, decides
 * whether its time label shows, and fills one recycled row. Row positions run against storage
 * order, so position i reads index size-1-i. Each row has a left half for received messages and a
 * right half for sent ones; getView shows one, and bindContent resets and fills that half's bubble
 * by message type and send status. System and notice messages hide both halves and use a centred
 * text or a custom tips view instead. Resource ids, colours and listeners come from superclass
 * fields, where 0 (or -1 for one of them) keeps the layout default.
 */
package imsdk.chat;

import am.imsdk.media.ParamJudge;
import am.imsdk.history.UserMsgHistory;
import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.image.cache.ImageThumbnail;
import am.imsdk.message.user.UserMessage;
import am.imsdk.message.user.UserMessage.UserMsgType;
import am.imsdk.user.UserMgr;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imsdk.chatview.ChatView.ChatDataSource;
import imsdk.common.util.ViewHolder;
import imsdk.core.emotion.ChatMessageSource;
import imsdk.data.IMMyself;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.ui.image.ImageLoader;
import imsdk.views.IMChatView;
import imsdk.views.IMCustomLView;
import imsdk.views.IMCustomRView;
import imsdk.expression.ResourceHelper;
import imsdk.expression.TimeFormatter;
import imsdk.rounded.RoundedImageView2;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Adapter for a single conversation; the history and its user id can be replaced through
 * setMessageSource without building a new adapter.
 */
public final class ChatMessageAdapter extends ChatAdapter {
    /**
     * Custom user id of the conversation, stored only after ParamJudge.isCustomUserIdLegal accepts
     * it.
     */
    String customUserId;
    /**
     * History that every count, item and row is read from; while it is null getCount reports 0.
     */
    UserMsgHistory messageSource2;

    /**
     * The superclass takes the display options first. An id rejected by ParamJudge is logged and
     * the constructor returns before chatView, customUserId and messageSource2 are set, so the
     * adapter then reports 0 rows.
     */
    public ChatMessageAdapter(IMChatView view, Context context, ChatMessageSource messageSource, ArrayList messages, boolean showHeadPhoto, boolean showSendStatus, int mode, ChatDataSource source, String customUserID, UserMsgHistory messageSource2) {
        super(context, messageSource, messages, showHeadPhoto, showSendStatus, mode, source);
        if (!ParamJudge.isCustomUserIdLegal(customUserID)) {
            Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
            return;
        }
        this.chatView = view;
        this.customUserId = customUserID;
        this.messageSource2 = messageSource2;
    }

    /**
     * Fills a row for a message that is already resolved, in the same way as getView, but reads
     * the isShowMsgTime flag as already stored and registers no send-status observer. It returns
     * as soon as the time label is settled.
     */
    private void bindMessageView(int i, View view, UserMessage userMessage) {
        // The viewIds slots used here follow the same layout as in getView: 1 time label, 2
        // centred system text, 3 and 11 avatars, 5 and 13 name labels, 20 and 21 the two halves.
        TextView textView = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(1));
        TextView textView2 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(2));
        RoundedImageView2 roundedImageView = (RoundedImageView2) ViewHolder.get(view, (Integer) this.viewIds.get(3));
        ImageView imageView = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(4));
        TextView textView3 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(5));
        TextView textView4 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(6));
        RelativeLayout relativeLayout = (RelativeLayout) ViewHolder.get(view, (Integer) this.viewIds.get(7));
        TextView textView5 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(8));
        View leftProgressView = ViewHolder.get(view, (Integer) this.viewIds.get(9));
        ImageView imageView2 = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(10));
        RoundedImageView2 roundedImageView2 = (RoundedImageView2) ViewHolder.get(view, (Integer) this.viewIds.get(11));
        ImageView imageView3 = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(12));
        TextView textView6 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(13));
        TextView textView7 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(14));
        RelativeLayout relativeLayout2 = (RelativeLayout) ViewHolder.get(view, (Integer) this.viewIds.get(15));
        TextView textView8 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(16));
        View rightProgressView = ViewHolder.get(view, (Integer) this.viewIds.get(17));
        ImageView imageView4 = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(18));
        View leftContainer = ViewHolder.get(view, (Integer) this.viewIds.get(20));
        View rightContainer = ViewHolder.get(view, (Integer) this.viewIds.get(21));
        IMCustomLView iMCustomLView = (IMCustomLView) ViewHolder.get(view, (Integer) this.viewIds.get(33));
        IMCustomRView iMCustomRView = (IMCustomRView) ViewHolder.get(view, (Integer) this.viewIds.get(34));
        IMCustomRView iMCustomRView2 = (IMCustomRView) ViewHolder.get(view, (Integer) this.viewIds.get(35));
        LinearLayout linearLayout = (LinearLayout) ViewHolder.get(view, (Integer) this.viewIds.get(36));
        LinearLayout linearLayout2 = (LinearLayout) ViewHolder.get(view, (Integer) this.viewIds.get(37));
        // Recycled rows keep their old visibility, so the time, system and tips views are hidden
        // first and shown again only by the branch that needs them.
        textView.setVisibility(View.GONE);
        textView2.setVisibility(View.GONE);
        iMCustomLView.setVisibility(View.GONE);
        if (userMessage.getUserMsgType() == UserMsgType.System) {
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
            textView2.setText(userMessage.getContent());
            textView2.setVisibility(View.VISIBLE);
            // highlightPosition is used as a background resource id, with -1 meaning none.
            // pendingCount is used as a text colour, with 0 meaning none.
            if (this.highlightPosition != -1) {
                textView2.setBackgroundResource(this.highlightPosition);
            }
            if (this.pendingCount != 0) {
                textView2.setTextColor(this.pendingCount);
            }
        } else if (userMessage.getUserMsgType() == UserMsgType.IMSDKNotice) {
            leftContainer.setVisibility(View.GONE);
            rightContainer.setVisibility(View.GONE);
            // Without a tips listener both halves and the tips view stay hidden, and the notice
            // row shows nothing.
            if (this.customTipsViewInitListener != null) {
                iMCustomLView.setVisibility(View.VISIBLE);
                this.customTipsViewInitListener.onInitView(iMCustomLView, userMessage.getContent(), userMessage.isReceived());
            }
        } else {
            TextView textView9;
            // getStatus is passed to bindContent as the send status; that method reacts only to -1
            // and 1.
            int isFileType = userMessage.getStatus();
            if (userMessage.isReceived()) {
                rightContainer.setVisibility(View.GONE);
                leftContainer.setVisibility(View.VISIBLE);
                bindContent(i, textView4, linearLayout, relativeLayout, iMCustomRView, imageView2, textView5, leftProgressView, imageView, userMessage, isFileType, view);
                textView9 = textView3;
            } else {
                leftContainer.setVisibility(View.GONE);
                rightContainer.setVisibility(View.VISIBLE);
                bindContent(i, textView7, linearLayout2, relativeLayout2, iMCustomRView2, imageView4, textView8, rightProgressView, imageView3, userMessage, isFileType, view);
                // On the sent side the right avatar and name label replace the left ones, so the
                // shared steps below touch only the visible half.
                roundedImageView = roundedImageView2;
                textView9 = textView6;
            }
            String withdrawCustomUserID;
            if (this.showHeadPhoto) {
                textView3.setVisibility(View.VISIBLE);
                textView6.setVisibility(View.VISIBLE);
                if (userMessage.isReceived()) {
                    // The display name comes from UserMgr. A null or empty name falls back to the
                    // message's fromCustomUserId.
                    withdrawCustomUserID = UserMgr.getInstance().getUser(userMessage.getFromUid()).getCustomUserID();
                } else {
                    withdrawCustomUserID = UserMgr.getInstance().getMyself().getCustomUserID();
                }
                if (withdrawCustomUserID == null || withdrawCustomUserID.length() == 0) {
                    textView9.setText(userMessage.getFromCustomUserId());
                } else {
                    textView9.setText(withdrawCustomUserID);
                }
            } else {
                textView3.setVisibility(View.GONE);
                textView6.setVisibility(View.GONE);
            }
            RoundedImageView2 roundedImageView3;
            // showSendStatus controls the avatar, and mode is used as its corner radius.
            if (this.showSendStatus) {
                roundedImageView.setVisibility(View.VISIBLE);
                roundedImageView.setCornerRadius(this.mode);
                if (userMessage.isReceived()) {
                    // A cached avatar is used only while its SoftReference still holds a bitmap.
                    // Otherwise ImageLoader loads the main photo for that custom user id at 80 by
                    // 80.
                    if (this.bitmapCache.get("LeftUserMainPhoto") == null || ((SoftReference) this.bitmapCache.get("LeftUserMainPhoto")).get() == null) {
                        ImageLoader.getInstance(this.context).loadImage(roundedImageView, IMSDKMainPhoto.getFileID(userMessage.getFromCustomUserId()), 80, 80);
                        roundedImageView3 = roundedImageView;
                    } else {
                        roundedImageView.setImageBitmap((Bitmap) ((SoftReference) this.bitmapCache.get("LeftUserMainPhoto")).get());
                        roundedImageView3 = roundedImageView;
                    }
                } else if (this.bitmapCache.get("RightUserMainPhoto") == null || ((SoftReference) this.bitmapCache.get("RightUserMainPhoto")).get() == null) {
                    ImageLoader.getInstance(this.context).loadImage(roundedImageView, IMSDKMainPhoto.getFileID(IMMyself.getCustomUserID()), 80, 80);
                    roundedImageView3 = roundedImageView;
                } else {
                    roundedImageView.setImageBitmap((Bitmap) ((SoftReference) this.bitmapCache.get("RightUserMainPhoto")).get());
                    roundedImageView3 = roundedImageView;
                }
                roundedImageView3.setOnClickListener(new HeadPhotoClickListener(this, userMessage));
            } else {
                roundedImageView.setVisibility(View.GONE);
            }
            // The time label needs autoScroll on and the stored isShowMsgTime flag. It uses the
            // server time, or the client time when the server time is 0, and avatarSize serves as
            // its background resource when non-zero.
            if (this.autoScroll) {
                if (!userMessage.isShowMsgTime()) {
                    textView.setVisibility(View.GONE);
                    return;
                }
                long serverSendTime;
                if (userMessage.getServerSendTime() == 0) {
                    serverSendTime = userMessage.getClientSendTime();
                } else {
                    serverSendTime = userMessage.getServerSendTime();
                }
                textView.setVisibility(View.VISIBLE);
                textView.setText(TimeFormatter.format(serverSendTime));
                if (this.avatarSize != 0) {
                    textView.setBackgroundResource(this.avatarSize);
                    return;
                }
                return;
            }
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows upload state for status i3. A value of 1 shows the percent label and progress view
     * reading 100%. A value of -1 hides both, shows the resend button tagged with position i and
     * makes view2 invisible. A value of 0 hides the progress views. Any other value changes
     * nothing.
     */
    private void updateSendProgress(int i, TextView textView, int i2, View view, ImageView imageView, int i3, View view2) {
        if (i3 == 1) {
            textView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            textView.setText("100" + "%");
        } else if (i3 == -1) {
            textView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setTag(Integer.valueOf(i));
            imageView.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_btn_style_resend"));
            view2.setVisibility(View.INVISIBLE);
        } else if (i3 == 0) {
            textView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one bubble half. textView is the text or duration label, imageView the photo view,
     * textView2 and view the progress label and view, imageView2 the resend button, i2 the send
     * status and view2 the row root. It clears what a recycled row may carry, sets the status
     * markers, then shows at most one container by message type.
     */
    private void bindContent(int i, TextView textView, LinearLayout linearLayout, RelativeLayout relativeLayout, IMCustomRView iMCustomRView, ImageView imageView, TextView textView2, View view, ImageView imageView2, UserMessage userMessage, int i2, View view2) {
        String content = userMessage.getContent();
        // Resetting before the switch matters: a row that earlier showed audio or a photo would
        // otherwise keep its listeners, tags and visible containers.
        textView.setOnTouchListener(null);
        textView.setTag(null);
        textView.setVisibility(View.GONE);
        textView.setOnClickListener(null);
        linearLayout.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);
        iMCustomRView.setVisibility(View.GONE);
        imageView.setTag(null);
        imageView2.setTag(null);
        imageView2.setVisibility(View.INVISIBLE);
        imageView2.setOnClickListener(null);
        // Slot 19 is the sent marker. It is looked up from the row root because it is not passed
        // in, and it stays hidden unless the status says otherwise.
        View sentIndicator = ViewHolder.get(view2, (Integer) this.viewIds.get(19));
        sentIndicator.setVisibility(View.INVISIBLE);
        // Status -1 shows the resend button, tags it with the row position and wires it to
        // SendClickListener for this message.
        if (i2 == -1) {
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setTag(Integer.valueOf(i));
            imageView2.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_btn_style_resend"));
            imageView2.setOnClickListener(new SendClickListener(this, userMessage));
            sentIndicator.setVisibility(View.INVISIBLE);
        }
        // Status 1 shows the sent marker, and only for outgoing messages.
        if (i2 == 1 && !userMessage.isReceived()) {
            sentIndicator.setVisibility(View.VISIBLE);
        }
        if (userMessage.isReceived()) {
            // `contentWidth` and `contentHeight` are background resource ids for received
            // and sent bubbles, with 0 keeping the layout default. All three content containers
            // get the same one.
            if (this.contentWidth != 0) {
                linearLayout.setBackgroundResource(this.contentWidth);
                relativeLayout.setBackgroundResource(this.contentWidth);
                iMCustomRView.setBackgroundResource(this.contentWidth);
            }
        } else if (this.contentHeight != 0) {
            linearLayout.setBackgroundResource(this.contentHeight);
            relativeLayout.setBackgroundResource(this.contentHeight);
            iMCustomRView.setBackgroundResource(this.contentHeight);
        }
        // lastPosition and loadedCount are used as text colours for received and sent text; 0
        // keeps the layout colour.
        if (userMessage.isReceived()) {
            if (this.lastPosition != 0) {
                textView.setTextColor(this.lastPosition);
            }
        } else if (this.loadedCount != 0) {
            textView.setTextColor(this.loadedCount);
        }
        View contentView;
        View audioView;
        // The content and audio views are found by resource name on each bind through
        // ResourceHelper, using the left or right name for the side.
        if (userMessage.isReceived()) {
            contentView = ViewHolder.get(view2, ResourceHelper.getResourceId(this.context, "id", "left_content_p"));
            audioView = ViewHolder.get(view2, ResourceHelper.getResourceId(this.context, "id", "chatting_item_left_audio"));
        } else {
            contentView = ViewHolder.get(view2, ResourceHelper.getResourceId(this.context, "id", "right_content_p"));
            audioView = ViewHolder.get(view2, ResourceHelper.getResourceId(this.context, "id", "chatting_item_right_audio"));
        }
        // This is cleared here because only the Audio case sets a click listener on the content
        // view.
        contentView.setOnClickListener(null);
        audioView.setVisibility(View.GONE);
        switch (userMessage.getUserMsgType()) {
            case Normal:
                linearLayout.setVisibility(View.VISIBLE);
                // A null content still leaves the label visible but empty, so stale text from a
                // recycled row never shows.
                if (content != null) {
                    // Text is formatted through `messageSource` with the adapter's handler.
                    // Compound drawables left from an earlier bind are cleared.
                    this.messageSource.displayText(textView, content, this.handler);
                    textView.setVisibility(View.VISIBLE);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // touchListener comes from the superclass, and only text bubbles get it.
                    textView.setOnTouchListener(touchListener);
                    return;
                }
                textView.setText("");
                textView.setVisibility(View.VISIBLE);
                return;
            case Audio: {
                // The duration is shown as the number followed by a double quote, so 7 becomes 7".
                long audioDuration = userMessage.getAudioDuration();
                linearLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText("");
                textView.setText(new StringBuilder(String.valueOf(audioDuration)).append("\"").toString());
                audioView.setVisibility(View.VISIBLE);
                // The audio view's background must be an AnimationDrawable or this cast throws. An
                // animation still running from a recycled row is stopped and reset to frame 0, so
                // the new row starts idle.
                AnimationDrawable animationDrawable = (AnimationDrawable) audioView.getBackground();
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
                // One listener serves both the bubble and the duration label, so a tap on either
                // starts the same handling, with this animation and position.
                AudioClickListener audioClickListener = new AudioClickListener(this, i, animationDrawable, userMessage);
                contentView.setOnClickListener(audioClickListener);
                textView.setOnClickListener(audioClickListener);
                return;
            }
            case Photo: {
                // Cache entry for the file id; a null bitmap on it means the picture is not
                // available yet.
                ImagePhoto photo = ImageCache.getInstance().getPhoto(userMessage.getFileId());
                relativeLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams;
                // While the bitmap is missing, the message id is recorded in viewCache against
                // this row position, and a default drawable sized maxWidth by maxHeight holds the
                // place.
                if (photo.getBitmap() == null) {
                    this.viewCache.put(userMessage.getMsgId(), i);
                    layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = this.maxWidth;
                    layoutParams.height = this.maxHeight;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_imsdk_default"));
                } else {
                    layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    int photoWidth = photo.getWidth();
                    int photoHeight = photo.getHeight();
                    // computeScale comes from the superclass. For example, a 400 by 300 photo with
                    // a scale of 0.5 gives a 200 by 150 view, and each side is truncated to an
                    // int.
                    float scale = computeScale(photoWidth, photoHeight);
                    int width = (int) (photoWidth * scale);
                    int height = (int) (photoHeight * scale);
                    layoutParams.width = width;
                    layoutParams.height = height;
                    imageView.setLayoutParams(layoutParams);
                    // The thumbnail is requested at the scaled size. If it is missing, the view
                    // falls back to the placeholder size and drawable, and the position is
                    // recorded as above.
                    ImageThumbnail thumbnail = ImageCache.getInstance().getThumbnail(userMessage.getFileId(), width, height);
                    if (thumbnail == null || thumbnail.getBitmap() == null) {
                        this.viewCache.put(userMessage.getMsgId(), i);
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams2.width = this.maxWidth;
                        layoutParams2.height = this.maxHeight;
                        imageView.setLayoutParams(layoutParams2);
                        imageView.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_imsdk_default"));
                    } else {
                        imageView.setImageBitmap(thumbnail.getBitmap());
                        // Same status handling as updateSendProgress: 1 shows 100% in the progress
                        // label, -1 hides progress and shows the tagged resend button, and 0 hides
                        // progress.
                        if (i2 == 1) {
                            textView2.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            textView2.setText("100" + "%");
                        } else if (i2 == -1) {
                            textView2.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                            imageView2.setVisibility(View.VISIBLE);
                            imageView2.setTag(Integer.valueOf(i));
                            imageView2.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_btn_style_resend"));
                            sentIndicator.setVisibility(View.INVISIBLE);
                        } else if (i2 == 0) {
                            textView2.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                // Set on every photo bind, placeholder or not, and given the cache entry rather
                // than the bitmap.
                imageView.setOnClickListener(new ImagePreviewClickListener(this, photo));
                return;
            }
            case CustomViewText:
                iMCustomRView.setVisibility(View.VISIBLE);
                // Without customChatViewInitListener the custom view is made visible but its
                // content is not set.
                if (this.customChatViewInitListener != null) {
                    this.customChatViewInitListener.onInitView(iMCustomRView, userMessage.getContent(), userMessage.isReceived());
                    return;
                }
                return;
            default:
                // Any other type shows no container, because all of them were hidden at the start.
                Log.e("imsdk", "userMsg.mUserMsgType=" + userMessage.getUserMsgType());
                return;
        }
    }

    private void setHeadPhotoClickListener(RoundedImageView2 roundedImageView, UserMessage userMessage) {
        roundedImageView.setOnClickListener(new HeadPhotoClickListener(this, userMessage));
    }

    /**
     * Replaces the history shown. An illegal id is logged and leaves both fields as they were.
     */
    public final void setMessageSource(String str, UserMsgHistory userMsgHistory) {
        if (!ParamJudge.isCustomUserIdLegal(str)) {
            Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + str);
            return;
        }
        this.customUserId = str;
        this.messageSource2 = userMsgHistory;
    }

    @Override
    public final int getCount() {
        // Stays null after a rejected id in the constructor, so the list shows no rows.
        if (this.messageSource2 == null) {
            return 0;
        }
        return this.messageSource2.getMsgKeys().size();
    }

    @Override
    public final Object getItem(int i) {
        // Positions are reversed against storage: with 5 keys, position 0 reads index 4 and
        // position 4 reads index 0.
        return this.messageSource2.getMsgByIndex((this.messageSource2.getMsgKeys().size() - 1) - i);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Slot 0 of viewIds is the row layout. It is inflated with no parent when the list has no
        // view to recycle.
        if (view == null) {
            view = this.inflater.inflate(((Integer) this.viewIds.get(0)).intValue(), null);
        }
        if (view == null) {
            Log.e("im", "convertView == null");
        } else {
            UserMessage userMessage;
            // The neighbour is storage index size-i, which is the one read by the row above. For
            // position 0 that index equals size, so there is none. With 5 keys, position 2 reads
            // index 2 and compares it with index 3.
            if (this.messageSource2.getMsgKeys().size() - i >= this.messageSource2.getMsgKeys().size()) {
                userMessage = null;
            } else {
                userMessage = this.messageSource2.getMsgByIndex(this.messageSource2.getMsgKeys().size() - i);
            }
            // The message for this row, read with the same reversed index as getItem.
            UserMessage msgByIndex = this.messageSource2.getMsgByIndex((this.messageSource2.getMsgKeys().size() - 1) - i);
            // The result is stored on the message through setShowMsgTime, so it is recomputed on
            // each bind and read again when the time label is filled below.
            if (userMessage == null) {
                // With no neighbour the time is always shown.
                msgByIndex.setShowMsgTime(true);
            } else {
                // Each side uses its server time, or its client time when the server time is 0.
                // With a neighbour at 1000, a message at 1121 shows its time and one at 1120 does
                // not; if either time is 0 the time is hidden.
                long serverSendTime;
                long serverSendTime2;
                if (userMessage.getServerSendTime() == 0) {
                    serverSendTime = userMessage.getClientSendTime();
                } else {
                    serverSendTime = userMessage.getServerSendTime();
                }
                if (msgByIndex.getServerSendTime() == 0) {
                    serverSendTime2 = msgByIndex.getClientSendTime();
                } else {
                    serverSendTime2 = msgByIndex.getServerSendTime();
                }
                // the time is shown only when more than 120 after the neighbouring message
                if (serverSendTime == 0 || serverSendTime2 == 0 || serverSendTime2 <= serverSendTime + 120) {
                    msgByIndex.setShowMsgTime(false);
                } else {
                    msgByIndex.setShowMsgTime(true);
                }
            }
            // For outgoing messages, observers on the message's unique key are removed and a fresh
            // ChatAdapterObserver for this adapter is added, on every bind.
            if (!msgByIndex.isReceived()) {
                DTNotificationCenter.getInstance().removeObservers(msgByIndex.getUniqueKey());
                DTNotificationCenter.getInstance().addObserver(msgByIndex.getUniqueKey(), new ChatAdapterObserver(this));
            }
            // viewIds slots: 4 and 12 resend buttons, 6 and 14 bubble text, 7 and 15 photo
            // containers, 8 and 16 progress labels, 9 and 17 progress views, 10 and 18 photo
            // views, 33 tips view, 34 and 35 custom views, 36 and 37 text bubbles.
            TextView textView = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(1));
            TextView textView2 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(2));
            RoundedImageView2 roundedImageView = (RoundedImageView2) ViewHolder.get(view, (Integer) this.viewIds.get(3));
            ImageView imageView = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(4));
            TextView textView3 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(5));
            TextView textView4 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(6));
            RelativeLayout relativeLayout = (RelativeLayout) ViewHolder.get(view, (Integer) this.viewIds.get(7));
            TextView textView5 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(8));
            View leftProgressView = ViewHolder.get(view, (Integer) this.viewIds.get(9));
            ImageView imageView2 = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(10));
            RoundedImageView2 roundedImageView2 = (RoundedImageView2) ViewHolder.get(view, (Integer) this.viewIds.get(11));
            ImageView imageView3 = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(12));
            TextView textView6 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(13));
            TextView textView7 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(14));
            RelativeLayout relativeLayout2 = (RelativeLayout) ViewHolder.get(view, (Integer) this.viewIds.get(15));
            TextView textView8 = (TextView) ViewHolder.get(view, (Integer) this.viewIds.get(16));
            View rightProgressView = ViewHolder.get(view, (Integer) this.viewIds.get(17));
            ImageView imageView4 = (ImageView) ViewHolder.get(view, (Integer) this.viewIds.get(18));
            View leftContainer = ViewHolder.get(view, (Integer) this.viewIds.get(20));
            View rightContainer = ViewHolder.get(view, (Integer) this.viewIds.get(21));
            IMCustomLView iMCustomLView = (IMCustomLView) ViewHolder.get(view, (Integer) this.viewIds.get(33));
            IMCustomRView iMCustomRView = (IMCustomRView) ViewHolder.get(view, (Integer) this.viewIds.get(34));
            IMCustomRView iMCustomRView2 = (IMCustomRView) ViewHolder.get(view, (Integer) this.viewIds.get(35));
            LinearLayout linearLayout = (LinearLayout) ViewHolder.get(view, (Integer) this.viewIds.get(36));
            LinearLayout linearLayout2 = (LinearLayout) ViewHolder.get(view, (Integer) this.viewIds.get(37));
            // Time, system text and tips view are hidden before the type branches, as in
            // bindMessageView, because recycled rows keep their last state.
            textView.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            iMCustomLView.setVisibility(View.GONE);
            if (msgByIndex.getUserMsgType() == UserMsgType.System) {
                leftContainer.setVisibility(View.GONE);
                rightContainer.setVisibility(View.GONE);
                textView2.setText(msgByIndex.getContent());
                textView2.setVisibility(View.VISIBLE);
                // A background of -1 and a text colour of 0 both mean the layout defaults stay.
                if (this.highlightPosition != -1) {
                    textView2.setBackgroundResource(this.highlightPosition);
                }
                if (this.pendingCount != 0) {
                    textView2.setTextColor(this.pendingCount);
                }
            } else if (msgByIndex.getUserMsgType() == UserMsgType.IMSDKNotice) {
                leftContainer.setVisibility(View.GONE);
                rightContainer.setVisibility(View.GONE);
                // A notice row shows content only when a tips listener is set; it is given the
                // text and the received flag.
                if (this.customTipsViewInitListener != null) {
                    iMCustomLView.setVisibility(View.VISIBLE);
                    this.customTipsViewInitListener.onInitView(iMCustomLView, msgByIndex.getContent(), msgByIndex.isReceived());
                }
            } else {
                TextView textView9;
                // The status goes to bindContent, which shows the resend button for -1 and the
                // sent marker for 1.
                int isFileType = msgByIndex.getStatus();
                // Received messages use the left views and sent ones the right views; the name
                // label and avatar are switched to match.
                if (msgByIndex.isReceived()) {
                    rightContainer.setVisibility(View.GONE);
                    leftContainer.setVisibility(View.VISIBLE);
                    bindContent(i, textView4, linearLayout, relativeLayout, iMCustomRView, imageView2, textView5, leftProgressView, imageView, msgByIndex, isFileType, view);
                    textView9 = textView3;
                } else {
                    leftContainer.setVisibility(View.GONE);
                    rightContainer.setVisibility(View.VISIBLE);
                    bindContent(i, textView7, linearLayout2, relativeLayout2, iMCustomRView2, imageView4, textView8, rightProgressView, imageView3, msgByIndex, isFileType, view);
                    roundedImageView = roundedImageView2;
                    textView9 = textView6;
                }
                String withdrawCustomUserID;
                // Both name labels follow showHeadPhoto, and only the one on the shown half gets
                // text. An empty or null name from UserMgr falls back to fromCustomUserId.
                if (this.showHeadPhoto) {
                    textView3.setVisibility(View.VISIBLE);
                    textView6.setVisibility(View.VISIBLE);
                    if (msgByIndex.isReceived()) {
                        withdrawCustomUserID = UserMgr.getInstance().getUser(msgByIndex.getFromUid()).getCustomUserID();
                    } else {
                        withdrawCustomUserID = UserMgr.getInstance().getMyself().getCustomUserID();
                    }
                    if (withdrawCustomUserID == null || withdrawCustomUserID.length() == 0) {
                        textView9.setText(msgByIndex.getFromCustomUserId());
                    } else {
                        textView9.setText(withdrawCustomUserID);
                    }
                } else {
                    textView3.setVisibility(View.GONE);
                    textView6.setVisibility(View.GONE);
                }
                // The avatar is visible only under showSendStatus. A live SoftReference in
                // bitmapCache is used first; otherwise the main photo is loaded at 80 by 80.
                if (this.showSendStatus) {
                    roundedImageView.setVisibility(View.VISIBLE);
                    roundedImageView.setCornerRadius(this.mode);
                    if (msgByIndex.isReceived()) {
                        if (this.bitmapCache.get("LeftUserMainPhoto") == null || ((SoftReference) this.bitmapCache.get("LeftUserMainPhoto")).get() == null) {
                            ImageLoader.getInstance(this.context).loadImage(roundedImageView, IMSDKMainPhoto.getFileID(msgByIndex.getFromCustomUserId()), 80, 80);
                        } else {
                            roundedImageView.setImageBitmap((Bitmap) ((SoftReference) this.bitmapCache.get("LeftUserMainPhoto")).get());
                        }
                    } else if (this.bitmapCache.get("RightUserMainPhoto") == null || ((SoftReference) this.bitmapCache.get("RightUserMainPhoto")).get() == null) {
                        ImageLoader.getInstance(this.context).loadImage(roundedImageView, IMSDKMainPhoto.getFileID(IMMyself.getCustomUserID()), 80, 80);
                    } else {
                        roundedImageView.setImageBitmap((Bitmap) ((SoftReference) this.bitmapCache.get("RightUserMainPhoto")).get());
                    }
                    // The click listener is replaced on each bind so that it carries the message
                    // now in this row.
                    roundedImageView.setOnClickListener(new HeadPhotoClickListener(this, msgByIndex));
                } else {
                    roundedImageView.setVisibility(View.GONE);
                }
                // The time label shows only when `autoScroll` is on, and the stored flag allows
                // it. It uses the server time, or the client time when the
                // server time is 0.
                if (!this.autoScroll) {
                    textView.setVisibility(View.GONE);
                } else if (msgByIndex.isShowMsgTime()) {
                    long serverSendTime;
                    if (msgByIndex.getServerSendTime() == 0) {
                        serverSendTime = msgByIndex.getClientSendTime();
                    } else {
                        serverSendTime = msgByIndex.getServerSendTime();
                    }
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(TimeFormatter.format(serverSendTime));
                    if (this.avatarSize != 0) {
                        textView.setBackgroundResource(this.avatarSize);
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }
        // When inflation gave null, the error is logged and null is returned unchanged.
        return view;
    }
}

/*
 * Adapts a team chat history to list rows, showing its keys in reverse order so that position 0
 * holds the last key. getView picks the message and decides whether its row shows a time label by
 * comparing it with the row above. It then subscribes sent messages to change notifications and
 * hands off to bindRow. bindRow handles system notices, chooses the side for received or sent
 * messages, fills names, avatars and time, and delegates the bubble body to bindContent. Audio
 * rows share playingPosition and playingDrawable with AudioClickListener2, so a new click stops
 * the previous row's animation.
 */
package imsdk.chat;

import am.imsdk.image.cache.ImageCache;
import am.imsdk.image.cache.ImagePhoto;
import am.imsdk.team2.TeamMsg;
import am.imsdk.f.teamhistory.TeamChatMsgHistory;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imsdk.expression.ResourceHelper;
import imsdk.expression.TimeFormatter;
import imsdk.common.util.ViewHolder;
import imsdk.core.emotion.ChatMessageSource;
import imsdk.data.IMMyself;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.ui.image.ImageLoader;
import imsdk.chatview.ChatView;
import imsdk.views.IMCustomLView;
import imsdk.views.IMCustomRView;
import imsdk.rounded.RoundedImageView2;

import java.util.ArrayList;

public final class ChatMessageAdapter2 extends ChatAdapter
{
    private String text;
    /**
     * Backing history: row positions map onto its keys in reverse, and MessageChangeObserver
     * refills its key list in place.
     */
    TeamChatMsgHistory messageList;

    /**
     * Only the history is kept here; every other argument is passed to ChatAdapter.
     */
    public ChatMessageAdapter2(Context paramContext, ChatMessageSource paramChatMessageSource, ArrayList<Integer> paramArrayList, boolean paramBoolean1, boolean paramBoolean2, int paramInt2, ChatView.ChatDataSource paramChatDataSource, String paramString, TeamChatMsgHistory paramTeamChatMsgHistory)
    {
        super(paramContext, paramChatMessageSource, paramArrayList, paramBoolean1, paramBoolean2, paramInt2, paramChatDataSource);
        this.messageList = paramTeamChatMsgHistory;
    }

    /**
     * Fills the bubble body for one row. paramInt is the row position, paramInt1 the send status
     * and paramView3 the row view used for lookups.
     */
    private void bindContent(int paramInt, TextView paramTextView1, LinearLayout paramLinearLayout, View paramView1, IMCustomRView paramIMCustomRView, ImageView paramImageView1, TextView paramTextView2, View paramView2, ImageView paramImageView2, TeamMsg paramTeamMsg, int paramInt1, View paramView3)
    {
        String str1 = paramTeamMsg.getContent();
        // Each part of the bubble is reset first because row views are recycled; without this,
        // text, tags or listeners from the message that last used this view would remain.
        paramTextView1.setOnTouchListener(null);
        paramTextView1.setTag(null);
        paramTextView1.setVisibility(View.GONE);
        paramTextView1.setOnClickListener(null);
        paramLinearLayout.setVisibility(View.GONE);
        paramView1.setVisibility(View.GONE);
        paramIMCustomRView.setVisibility(View.GONE);
        paramImageView1.setTag(null);
        paramImageView2.setTag(null);
        paramImageView2.setVisibility(View.INVISIBLE);
        paramImageView2.setOnClickListener(null);
        // The view in slot 19 starts hidden on every bind.
        View localView = ViewHolder.get(paramView3, (Integer)viewIds.get(19));
        localView.setVisibility(View.INVISIBLE);
        // Status -1 shows the resend button, tagged with the row position. Status 1 on a sent
        // message reveals the slot 19 view.
        if (paramInt1 == -1)
        {
            paramImageView2.setVisibility(View.VISIBLE);
            paramImageView2.setTag(Integer.valueOf(paramInt));
            paramImageView2.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_btn_style_resend"));
            localView.setVisibility(View.INVISIBLE);
        }
        else if ((paramInt1 == 1) && (!paramTeamMsg.isReceived()))
        {
            localView.setVisibility(View.VISIBLE);
        }
        View localView3;
        View localView1;
        // Received and sent messages use different content containers and audio icons, looked up
        // by resource name inside the row.
        if (paramTeamMsg.isReceived())
        {
            localView3 = ViewHolder.get(paramView3, ResourceHelper.getResourceId(this.context, "id", "left_content_p"));
            localView1 = ViewHolder.get(paramView3, ResourceHelper.getResourceId(this.context, "id", "chatting_item_left_audio"));
        }
        else
        {
            localView3 = ViewHolder.get(paramView3, ResourceHelper.getResourceId(this.context, "id", "right_content_p"));
            localView1 = ViewHolder.get(paramView3, ResourceHelper.getResourceId(this.context, "id", "chatting_item_right_audio"));
        }
        // Cleared on every bind because only audio rows put a click listener on the container.
        localView3.setOnClickListener(null);
        localView1.setVisibility(View.GONE);
        // Any message type other than the three cases below leaves
        // the content views hidden.
        switch (paramTeamMsg.getMsgType())
        {
        case Normal:
            paramLinearLayout.setVisibility(View.VISIBLE);
            if (str1 != null)
            {
                // Text is rendered through messageSource with the adapter's handler. Compound
                // drawables are cleared and the shared touch listener is attached.
                this.messageSource.displayText(paramTextView1, str1, this.handler);
                paramTextView1.setVisibility(View.VISIBLE);
                paramTextView1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                paramTextView1.setOnTouchListener(this.touchListener);
            }
            else
            {
                // A null content still shows the text view, emptied so that text from a recycled
                // row does not stay.
                paramTextView1.setText("");
                paramTextView1.setVisibility(View.VISIBLE);
            }
            break;
        case Audio:
        {
            long l = paramTeamMsg.getAudioDuration();
            paramLinearLayout.setVisibility(View.VISIBLE);
            paramTextView1.setVisibility(View.VISIBLE);
            paramTextView1.setText("");
            // The duration is followed by a double quote, so a duration of 12 shows as 12 and a
            // quote mark.
            paramTextView1.setText(l + "\"");
            localView1.setVisibility(View.VISIBLE);
            // The audio view's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable localAnimationDrawable = (AnimationDrawable)localView1.getBackground();
            // Only the row at playingPosition animates. A recycled view still running from another
            // row is stopped and rewound to frame 0.
            if ((-1 != this.playingPosition) && (paramInt == this.playingPosition))
            {
                localAnimationDrawable.start();
            }
            else if (localAnimationDrawable.isRunning())
            {
                localAnimationDrawable.stop();
                localAnimationDrawable.selectDrawable(0);
            }
            // The same listener goes on the container and on the duration text, so tapping either
            // one toggles playback.
            AudioClickListener2 localAudioClickListener2 = new AudioClickListener2(this, paramInt, localAnimationDrawable, paramTeamMsg);
            localView3.setOnClickListener(localAudioClickListener2);
            paramTextView1.setOnClickListener(localAudioClickListener2);
            break;
        }
        case Photo:
        {
            ImagePhoto localImagePhoto2 = ImageCache.getInstance().getPhoto(paramTeamMsg.getFileId());
            paramView1.setVisibility(View.VISIBLE);
            // With no local file, the message id is mapped to this position in viewCache and a
            // placeholder is drawn at the maximum size. The photo itself is not drawn on this
            // pass.
            if (localImagePhoto2.getBitmap() == null)
            {
                this.viewCache.put(paramTeamMsg.getMsgId(), paramInt);
                RelativeLayout.LayoutParams defaultParams = (RelativeLayout.LayoutParams)paramImageView1.getLayoutParams();
                defaultParams.width = this.maxWidth;
                defaultParams.height = this.maxHeight;
                paramImageView1.setLayoutParams(defaultParams);
                paramImageView1.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_imsdk_default"));
                break;
            }
            // The layout size is the photo size times computeScale's factor. For example, a
            // 400x300 photo with a factor of 0.5 gets 200x150 layout params, and a thumbnail of
            // that size is drawn.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)paramImageView1.getLayoutParams();
            int i = localImagePhoto2.getWidth();
            int j = localImagePhoto2.getHeight();
            float f = computeScale(i, j);
            int k = (int)(f * i);
            int m = (int)(f * j);
            imageParams.width = k;
            imageParams.height = m;
            paramImageView1.setLayoutParams(imageParams);
            paramImageView1.setImageBitmap(ImageCache.getInstance().getThumbnail(paramTeamMsg.getFileId(), k, m).getBitmap());
            // Status 1 shows the progress label at 100% with its view, -1 hides both and shows the
            // resend button, and 0 hides both. Any other value leaves them as they were.
            if (paramInt1 == 1)
            {
                paramTextView2.setVisibility(View.VISIBLE);
                paramView2.setVisibility(View.VISIBLE);
                paramTextView2.setText(100 + "%");
                break;
            }
            if (paramInt1 == -1)
            {
                paramTextView2.setVisibility(View.GONE);
                paramView2.setVisibility(View.GONE);
                paramImageView2.setVisibility(View.VISIBLE);
                paramImageView2.setTag(Integer.valueOf(paramInt));
                paramImageView2.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_btn_style_resend"));
                localView.setVisibility(View.INVISIBLE);
                break;
            }
            if (paramInt1 == 0)
            {
                paramTextView2.setVisibility(View.GONE);
                paramView2.setVisibility(View.GONE);
            }
            break;
        }
        default:
            Log.e("im", "teamMsg.mTeamMsgType=" + paramTeamMsg.getMsgType());
            break;
        }
    }

    private void bindSendStatus(int paramInt, TextView paramTextView, int paramInt1, View paramView1, ImageView paramImageView, int paramInt2, View paramView2)
    {
        if (paramInt2 == 1)
        {
            paramTextView.setVisibility(View.VISIBLE);
            paramView1.setVisibility(View.VISIBLE);
            paramTextView.setText(100 + "%");
        }
        else if (paramInt2 == -1)
        {
            paramTextView.setVisibility(View.GONE);
            paramView1.setVisibility(View.GONE);
            paramImageView.setVisibility(View.VISIBLE);
            paramImageView.setTag(Integer.valueOf(paramInt));
            paramImageView.setImageResource(ResourceHelper.getResourceId(this.context, "drawable", "im_btn_style_resend"));
            paramView2.setVisibility(View.INVISIBLE);
        }
        else if (paramInt2 == 0)
        {
            paramTextView.setVisibility(View.GONE);
            paramView1.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out a whole row for one message. Each view is fetched from the row by its viewIds slot
     * through ViewHolder.get.
     */
    private void bindRow(int i, View convertView, TeamMsg localTeamMsg)
    {
	 // 1. view
        TextView ucTimeRightTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(1));
        // Slot 1 is the time label and slot 2 the system notice text; both are hidden before any
        // branch runs.
        TextView ucSysNotifyTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(2));
        ImageView ucAvatarLeftIv = (ImageView) ViewHolder.get(convertView, (Integer) viewIds.get(3));
        ImageView ucStatusLeftIv = (ImageView) ViewHolder.get(convertView, (Integer) viewIds.get(4));
        TextView ucNameRightTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(5));
        TextView ucMsgRightTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(6));
        View ucBubbleRightV = ViewHolder.get(convertView, (Integer) viewIds.get(7));
        TextView ucSoundTimeRightTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(8));
        View ucPbRightV = ViewHolder.get(convertView, (Integer) viewIds.get(9));
        ImageView ucImgRightIv = (ImageView) ViewHolder.get(convertView, (Integer) viewIds.get(10));

        ImageView ucAvatarRightIv = (ImageView) ViewHolder.get(convertView, (Integer) viewIds.get(11));
        ImageView ucStatusRightIv = (ImageView) ViewHolder.get(convertView, (Integer) viewIds.get(12));
        TextView ucNameLeftTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(13));
        TextView ucMsgLeftTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(14));
        View ucBubbleLeftV = ViewHolder.get(convertView, (Integer) viewIds.get(15));
        TextView ucSoundTimeLeftTv = (TextView) ViewHolder.get(convertView, (Integer) viewIds.get(16));
        View ucPbLeftV = ViewHolder.get(convertView, (Integer) viewIds.get(17));
        ImageView ucImgLeftIv = (ImageView) ViewHolder.get(convertView, (Integer) viewIds.get(18));
        // Slots 20 and 21 are the outer containers of the two bubble sides; a non-system message
        // leaves exactly one of them visible.
        View ucMsgRight = ViewHolder.get(convertView, (Integer) viewIds.get(20));
        View ucMsgLeft = ViewHolder.get(convertView, (Integer) viewIds.get(21));
        
        
        // The view in slot 33 is hidden for every row; the sent side passes the IMCustomRView from
        // slot 35 to bindContent instead.
        IMCustomLView customMsg_left = (IMCustomLView) ViewHolder.get(convertView,
                (Integer) viewIds.get(33));
        IMCustomRView customMsg_right = (IMCustomRView)ViewHolder.get(convertView, (Integer) viewIds.get(34));
        IMCustomRView customMsg_left2 = (IMCustomRView)ViewHolder.get(convertView, (Integer) viewIds.get(35));
        LinearLayout ucMsgRightFl = (LinearLayout) ViewHolder.get(convertView, (Integer) viewIds.get(36));
        LinearLayout ucMsgLeftFl = (LinearLayout) ViewHolder.get(convertView, (Integer) viewIds.get(37));

        // 2. 隐藏不显示的view
        ucTimeRightTv.setVisibility(View.GONE);
        ucSysNotifyTv.setVisibility(View.GONE);
        customMsg_left.setVisibility(View.GONE);
        // 3. 系统消息， 只显示文本内容
        if (localTeamMsg.getMsgType() == TeamMsg.MsgType.System) {
            ucMsgRight.setVisibility(View.GONE);
            ucMsgLeft.setVisibility(View.GONE);
            ucSysNotifyTv.setText(localTeamMsg.getContent());
            ucSysNotifyTv.setVisibility(View.VISIBLE);

            // Returning here skips names, avatars and the time label; the time label stays hidden
            // from the reset above.
            return;
        }

        // The send status drives the resend button and the progress label inside bindContent.
        int msgStatus = localTeamMsg.getSendStatus();
        TextView ucNameTv;
        ImageView ucAvatarIv;
        // 4. 是否收到的消息
        if (localTeamMsg.isReceived()) {
            ucMsgLeft.setVisibility(View.GONE);
            ucMsgRight.setVisibility(View.VISIBLE);

            // Received messages are drawn into the views named Right, with the status icon and
            // avatar named Left; sent messages use the opposite set.
            bindContent(i, ucMsgRightTv, ucMsgRightFl, ucBubbleRightV, customMsg_right, ucImgRightIv, ucSoundTimeRightTv, ucPbRightV,
                    ucStatusLeftIv, localTeamMsg, msgStatus, convertView);

            // 用户昵称
            ucNameTv = ucNameRightTv;
            // 头像
            ucAvatarIv = ucAvatarLeftIv;

        } else {
            ucMsgRight.setVisibility(View.GONE);
            ucMsgLeft.setVisibility(View.VISIBLE);

            bindContent(i, ucMsgLeftTv, ucMsgLeftFl, ucBubbleLeftV, customMsg_left2, ucImgLeftIv, ucSoundTimeLeftTv, ucPbLeftV,
                    ucStatusRightIv, localTeamMsg, msgStatus, convertView);

            // 用户昵称
            ucNameTv = ucNameLeftTv;
            // 头像
            ucAvatarIv = ucAvatarRightIv;
        }

        // 5. 用户信息
        if (showHeadPhoto) {
            // Both name labels follow showHeadPhoto, but only the label chosen for this side gets
            // the sender id as text.
            ucNameRightTv.setVisibility(View.VISIBLE);
            ucNameLeftTv.setVisibility(View.VISIBLE);
            ucNameTv.setText(localTeamMsg.getFromCustomUserId());
        } else {
            ucNameRightTv.setVisibility(View.GONE);
            ucNameLeftTv.setVisibility(View.GONE);
        }

        // 6. 头像
        if (!showSendStatus) {
            // Avatar visibility follows showSendStatus.
            ucAvatarIv.setVisibility(View.GONE);
        } else {
            ucAvatarIv.setVisibility(View.VISIBLE);
            // The shadow placeholder replaces any avatar left on a recycled row. Only a
            // RoundedImageView2 gets a loaded 80x80 avatar and a click handler.
            ucAvatarIv.setImageResource(ResourceHelper.getResourceId(context,
                    "drawable", "im_mini_avatar_shadow"));
            if (ucAvatarIv instanceof RoundedImageView2) {
                RoundedImageView2 roundedAvatar = (RoundedImageView2) ucAvatarIv;

                roundedAvatar.setCornerRadius(mode);
                // Received rows look up the sender's main photo file id, while sent rows use the
                // current user's.
                if (localTeamMsg.isReceived()) {
                    ImageLoader.getInstance(context).loadImage(roundedAvatar,
                            IMSDKMainPhoto.getFileID(localTeamMsg.getFromCustomUserId()), 80, 80);
                } else {
                    ImageLoader.getInstance(context).loadImage(
                            roundedAvatar,
                            IMSDKMainPhoto.getFileID(IMMyself
                                    .getCustomUserID()), 80, 80);
                }

                // A new listener is set on every bind and replaces the one left by the message
                // this view showed before.
                roundedAvatar.setOnClickListener(new AvatarClickListener(this, localTeamMsg));
            }
        }

        // 7. 是否显示时间
        if (!localTeamMsg.isShowMsgTime()) {
            // isShowMsgTime was set in getView just before bindRow is called.
            ucTimeRightTv.setVisibility(View.GONE);
            return;
        } else {
            long msgSendTime;
            // A server send time of 0 falls back to the client send time.
            if (localTeamMsg.getServerSendTime() == 0L) {
                msgSendTime = localTeamMsg.getClientSendTime();
            } else {
                msgSendTime = localTeamMsg.getServerSendTime();
            }

            ucTimeRightTv.setVisibility(View.VISIBLE);
            ucTimeRightTv.setText(TimeFormatter.format(msgSendTime));
        }
    }

    private void bindAvatarClick(RoundedImageView2 ucAvatarRightIv,
            TeamMsg localTeamMsg) {
        ucAvatarRightIv.setOnClickListener(new AvatarClickListener(this, localTeamMsg));
    }
    /**
     * Points the adapter at another history; rows follow it the next time the list asks for a
     * count or views.
     */
    public final void replaceMessages(String paramString, TeamChatMsgHistory paramTeamChatMsgHistory)
    {
        this.messageList = paramTeamChatMsgHistory;
    }
    /**
     * The row count equals the number of keys in the history.
     */
    public final int getCount()
    {
      return this.messageList.getKeyCount();
    }

    /**
     * Positions run over the keys in reverse: with 10 keys, position 0 reads key index 9 and
     * position 9 reads index 0.
     */
    public final Object getItem(int paramInt)
    {
        return this.messageList.getTeamMsg(-1 + this.messageList.getKeyCount() - paramInt);
    }

    public final long getItemId(int paramInt)
    {
      return paramInt;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        // A recycled view is reused. Otherwise the row layout from slot 0 is inflated with no
        // parent.
        if (paramView == null)
        	paramView = inflater.inflate(((Integer)viewIds.get(0)).intValue(), null);
    	 if (paramView == null)
         {
             Log.e("im", "convertView == null");
             return null;
         }
        TeamMsg localTeamMsg = this.messageList.getTeamMsg(-1 + this.messageList.getKeyCount() - paramInt);
        TeamMsg localTeamMsg1 = null;
        // The condition holds only when paramInt is above 0. Index count minus paramInt is the
        // message shown one row above, which does not exist for position 0.
        if (this.messageList.getKeyCount() - paramInt < this.messageList.getKeyCount())
          localTeamMsg1 = this.messageList.getTeamMsg(this.messageList.getKeyCount() - paramInt);
        // 与上一条消息相隔超过 120 时显示时间
        if (localTeamMsg1 != null)
        {
            if (localTeamMsg != null)
            {
                long l1;
                if (localTeamMsg1.getServerSendTime() == 0)
                    l1 = localTeamMsg1.getClientSendTime();
                else
                    l1 = localTeamMsg1.getServerSendTime();
                long l2;
                if (localTeamMsg.getServerSendTime() == 0)
                    l2 = localTeamMsg.getClientSendTime();
                else
                    l2 = localTeamMsg.getServerSendTime();
                // The time label shows only when both times are nonzero and this message is more
                // than 120 later than the row above. For example, 1000 then 1121 shows it, but
                // 1000 then 1120 does not.
                if ((l1 != 0L) && (l2 != 0L) && (l2 > l1 + 120L))
                	localTeamMsg.setShowMsgTime(true);
                else
                	localTeamMsg.setShowMsgTime(false);
            }
        }
        else
        {
        	// The first row, which has nothing above it, always shows its time.
        	localTeamMsg.setShowMsgTime(true);
        }
        // Only sent messages are watched. Observers under the key are removed before a fresh
        // MessageChangeObserver is added, so rebinding the same message does not stack observers.
        if (!localTeamMsg.isReceived())
        {
            DTNotificationCenter.getInstance().removeObservers(localTeamMsg.getNotificationKey());
            DTNotificationCenter.getInstance().addObserver(localTeamMsg.getNotificationKey(), new MessageChangeObserver(this, localTeamMsg));
        }
        bindRow(paramInt, paramView, localTeamMsg);
        return paramView;
    }
}

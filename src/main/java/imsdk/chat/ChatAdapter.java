/*
 * Base list adapter for the chat screen that holds the state its row listeners share: display
 * settings, listener slots, the resource id list, a bitmap cache and the playing audio row. The
 * constructor sizes the static image bounds from the hosting Activity's screen and stores the
 * sources, and computeScale later fits images to those bounds. The setters only store values, and
 * getItemId uses the row position as the id.
 */
package imsdk.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import imsdk.chatview.ChatView.ChatDataSource;
import imsdk.core.emotion.ChatMessageSource;
import imsdk.views.IMChatView;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ChatAdapter extends BaseAdapter {
    /**
     * Static bounds shared by every adapter instance; each constructor given an Activity context
     * overwrites both, so the latest one sets the size for all.
     */
    protected static int maxWidth;
    protected static int maxHeight;
    protected IMChatView chatView;
    protected int pendingCount;
    /**
     * Maps a file id to a SoftReference of its bitmap, so the bitmap can be reclaimed under memory
     * pressure while its key stays.
     */
    protected Map bitmapCache;
    protected int contentHeight;
    /**
     * -1 means no row is highlighted.
     */
    protected int highlightPosition;
    protected int contentWidth;
    protected int avatarSize;
    protected IMChatView.OnChatCustomChatViewInitListener customChatViewInitListener;
    protected Context context;
    protected IMChatView.OnChatCustomTipsViewInitListener customTipsViewInitListener;
    protected ChatDataSource dataSource;
    /**
     * Row index of the playing voice message, or -1 for none; AudioClickListener reads and writes
     * it together with playingDrawable.
     */
    protected int playingPosition;
    protected PopupWindow popupWindow;
    protected View popupView;
    protected boolean showHeadPhoto;
    protected View.OnTouchListener touchListener;
    protected LayoutInflater inflater;
    protected int mode;
    protected boolean autoScroll;
    protected boolean showSendStatus;
    protected AnimationDrawable playingDrawable;
    protected int lastPosition;
    protected int loadedCount;
    /**
     * Resource ids looked up by fixed index; ImagePreviewClickListener reads entry 32.
     */
    protected ArrayList viewIds;
    public HashMap viewCache;
    protected IMChatView.OnHeadPhotoClickListener headPhotoClickListener;

    /**
     * Private, and read through getSendMessageListener by the send callbacks, which check it for
     * null before each use.
     */
    private IMChatView.OnSendMessageListener sendMessageListener;
    protected Handler handler;
    protected ChatMessageSource messageSource;

    static {
        maxWidth = 200;
        maxHeight = 200;
    }

    public ChatAdapter(Context context, ChatMessageSource messageSource, ArrayList viewIds, boolean showHeadPhoto, boolean showSendStatus, int mode, ChatDataSource dataSource) {
        super();
        this.lastPosition = 0;
        this.loadedCount = 0;
        this.autoScroll = true;
        this.highlightPosition = -1;
        this.pendingCount = 0;
        this.bitmapCache = new HashMap();
        this.playingPosition = -1;
        // The Handler is created on the constructing thread, so that thread needs a Looper.
        this.handler = new Handler();
        this.touchListener = new ChatTouchListener(this);
        // With a null context only the log line runs, and context, inflater, messageSource,
        // viewIds and viewCache stay null.
        if(context == null) {
            Log.e("im", "context == null");
        } else {
            // Other contexts leave the static bounds as they were.
            if(context instanceof Activity) {
                android.view.WindowManager windowManager = ((Activity)context).getWindowManager();
                // The point is seeded with the current bounds, which stay in it if the reflective
                // size read fails for any reason other than a missing method.
                Point point = new Point(maxWidth, maxHeight);
                Display display = windowManager.getDefaultDisplay();
                readDisplaySize(display, point);

                // Half the screen width, capped at 500, becomes both bounds: a width of 1080 gives
                // 540 and so 500, while 720 gives 360.
                int size = point.x / 2;
                if(size > 500) {
                    size = 500;
                }

                maxWidth = maxHeight = size;
            }

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.messageSource = messageSource;
            this.showHeadPhoto = showHeadPhoto;
            this.showSendStatus = showSendStatus;
            this.mode = mode;
            this.viewIds = viewIds;
            this.dataSource = dataSource;
            this.viewCache = new HashMap();
        }
    }

    /**
     * 根据原始图片的宽高计算缩放比例，使图片不超过最大宽高
     */
    protected static float computeScale(int width, int height) {
        // An axis scales only when it has a positive bound and the image exceeds it, and then the
        // smaller factor wins so both sides fit. With 200 by 200 bounds, a 400 by 300 image gives
        // 0.5 and 0.667, so the result is 0.5; a 150 by 100 image gives 1. The result is never
        // above 1.
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        if(maxWidth > 0 && width > maxWidth) {
            scaleX = (float)maxWidth / (float)width;
        }

        if(maxHeight > 0 && height > maxHeight) {
            scaleY = (float)maxHeight / (float)height;
        }

        scaleX = Math.min(scaleY, scaleX);
        return scaleX;
    }

    /**
     * 通过反射调用 Display.getSize，不支持时退回 getWidth/getHeight
     */
    @SuppressWarnings("all")
    private static void readDisplaySize(Display display, Point point) {
        try {
            // getSize(Point) is looked up reflectively; when the Display lacks it,
            // NoSuchMethodException leads to the getWidth and getHeight fallback.
            Method getSize = Display.class.getMethod("getSize", new Class[]{Class.forName("android.graphics.Point")});
            getSize.invoke(display, new Object[]{point});
        } catch (NoSuchMethodException e) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        } catch (ClassNotFoundException e) {
            // Other reflection failures are only printed, and the point keeps its seeded values.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取发送成功和失败的监听
     */
    public final IMChatView.OnSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    public final void setMode(int value) {
        this.mode = value;
    }

    /**
     * 设置自定义聊天界面初始化的监听
     */
    public final void setCustomChatViewInitListener(IMChatView.OnChatCustomChatViewInitListener listener) {
        this.customChatViewInitListener = listener;
    }

    /**
     * 设置自定义提示界面初始化的监听
     */
    public final void setCustomTipsViewInitListener(IMChatView.OnChatCustomTipsViewInitListener listener) {
        this.customTipsViewInitListener = listener;
    }

    /**
     * 设置点击头像的监听
     */
    public final void setHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener head) {
        this.headPhotoClickListener = head;
    }

    /**
     * 设置发送成功和失败的监听
     */
    public final void setSendMessageListener(IMChatView.OnSendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    public final void cacheBitmap(String fileid, Bitmap bitmap) {
        // Replaces any earlier entry for the same file id.
        SoftReference sBitmap = new SoftReference(bitmap);
        this.bitmapCache.put(fileid, sBitmap);
    }

    public final void setShowHeadPhoto(boolean showHeadPhoto) {
        this.showHeadPhoto = showHeadPhoto;
    }

    public final void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public final void setShowSendStatus(boolean showSendStatus) {
        this.showSendStatus = showSendStatus;
    }

    public final void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public final void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public final void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public final void setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
    }

    public final void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return (long)position;
    }

    public final void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }


}

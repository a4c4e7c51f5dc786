/*
 * Abstract chat screen widget that inflates its own layout into a FrameLayout, wires a title bar,
 * message list and input footer, and turns user actions into calls on abstract hooks that
 * subclasses supply for text, bitmaps, recording and GIF refresh. The input footer is a small
 * state machine kept in mInputState (nothing, text, face panel, audio, plus panel): the face, plus
 * and audio handlers first undo what the current state shows, then show their own UI and record
 * the new state. Face codes that arrive as handler messages with what 5 go to showNormalMsg, which
 * puts them into the edit box as image spans using a lazily built regex over the known codes.
 * Photos are picked or taken through CameraUtils, resolved to a file path in onActivityResult,
 * downsampled and handed to onSendBitmap. Construction must run initViews before addListeners, and
 * inside initViews the resource ids must be collected before any widget is looked up.
 */
package imsdk.chatview;

import am.imsdk.t.DTLog;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imsdk.core.emotion.ChatMessageSource;
import imsdk.core.emotion.EmotionManager;
import imsdk.expression.CameraUtils;
import imsdk.expression.DensityUtils;
import imsdk.expression.ExpressionLoader;
import imsdk.expression.ResourceHelper;
import imsdk.expression.UriUtils;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;
import imsdk.chat.ChatAdapter;
import imsdk.views.CustomImageButton;
import imsdk.views.IMChatView;
import imsdk.views.IMResizeLayout;
import imsdk.views.model.PlusMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ChatView extends FrameLayout
  implements View.OnClickListener, VoiceRecordDialog.ViewClickCallback
{
  /**
   * Request codes passed to CameraUtils and matched in onActivityResult: 0 picks a photo below API
   * 19, 2 picks one on API 19 and up (that result needs document-URI resolution), and 1 is the
   * camera.
   */
  protected static final int CHOOSE_PHOTO = 0;
  protected static final int CHOOSE_PHOTO_KITKAT = 2;
  protected static final int DEFAULTDISPLAYMAXGIFNUMINMESSAGE = 9;
  /**
   * Handler message kinds. processHandlerMessage acts on 5, whose obj holds a face code string,
   * and lets every other value, 4 included, fall through.
   */
  public static final int MSG_SEND_CLASSICAL_EMOTION = 5;
  public static final int MSG_SEND_EMOTION = 4;
  protected static final int TAKE_PHOTO = 1;
  protected ImageView dividinglineView;
  public ChatAdapter mAdapter;
  protected CustomImageButton mBackBtn;
  /**
   * Spanned copy of the edit box text, built by replace(). showNormalMsg inserts into it directly
   * when it is non-null, so each path that changes the text some other way sets it back to null to
   * force a rebuild.
   */
  protected SpannableStringBuilder mBuilder;
  protected ImageButton mChoosePhotoBtn;
  protected TextView mChoosePhotoTxt;
  protected EditText mContentEditText;
  protected Intent mData;
  protected EmotionManager mEmotionManager;
  protected ImageButton mFaceBtn;
  protected ViewPager mFacesViewPager;
  protected View mFacesViewPagerIndexPanel;
  protected int mFirstVisibleItem;
  protected LinearLayout mFooterBar;
  protected View mFooterView;
  protected ChatMessageSource mGifEmotionUtils;
  protected Handler mHandler;
  /**
   * Filled by initIDs. Its positions are fixed indexes read by initCtrls and onClick, for example
   * 24 for the send/audio switch and 31 for the resize root.
   */
  public ArrayList mIDs;
  protected Uri mImageUri;
  protected InputMethodManager mInputMethodManager;
  /**
   * Values of mInputState. The switches below use these numbers as literals, so a change here has
   * to be made there as well.
   */
  protected final int INPUT_STATE_NOTHING = 0;
  protected final int INPUT_STATE_TEXT = 1;
  protected final int INPUT_STATE_FACE = 2;
  protected final int INPUT_STATE_AUDIO = 3;
  protected final int INPUT_STATE_PLUS = 10;
  /**
   * Starts in the text state, which matches the focus initCtrls requests on the edit box.
   */
  protected int mInputState = 1;
  public String mCustomUserID = "";
  protected boolean mTitleBarVisible = false;
  protected boolean mUserMainPhotoVisible = false;
  protected int mUserMainPhotoCornerRadius = 0;
  protected boolean mUserNameVisible = false;
  /**
   * resetFooterViewHeight puts 170 dp, converted to pixels, here when the value is zero or
   * negative.
   */
  protected int mKeyboardHeight;
  /**
   * Height spec from the previous onMeasure. A smaller spec on the next pass closes the face
   * panel.
   */
  protected int mLastHeightMeasureSpec;
  protected int mLastVisibleItem;
  protected View.OnClickListener mLeftTitleBarlistener;
  public ListView mListView;
  /**
   * Field default, kept when the XML attribute is missing or not positive. initViews hands it to
   * ChatMessageSource.
   */
  protected int mMaxGifCountInMessage = 9;
  protected ImageButton mNewPlusMenuBtn3;
  protected ImageButton mNewPlusMenuBtn4;
  protected LinearLayout mNewPlusMenuLayout3;
  protected LinearLayout mNewPlusMenuLayout4;
  protected TextView mNewPlusMenuTxt3;
  protected TextView mNewPlusMenuTxt4;
  protected ImageButton mPlusBtn;
  protected View mPlusContentView;
  protected List mPlusMenuList;
  protected List mPlusMenuListeners;
  protected CustomImageButton mRecordBtn;
  protected int mRecordBtnBackground = -1;
  protected int mRecordBtnImageResId = -1;
  protected int mRecordCancleImageResId = -1;
  protected String mRecordingImageName = null;
  protected int mRecordingImageNums = 0;
  protected IMResizeLayout mResizeLayout;
  protected int mResultCode;
  protected View.OnClickListener mRightTitleBarlistener;
  protected int mScrollState;
  protected CustomImageButton mSendOrAudioSwitchBtn;
  protected IMChatView.OnSendMessageListener mSendMessageListener;
  /**
   * -1 marks a value that was never set. onSwitchAudioBtnClick uses mSendBtnBackground when it is
   * 0 or more and the image ids when they are above 0; otherwise it falls back to the bundled
   * drawables.
   */
  protected int mSendBtnBackground = -1;
  protected String mSendBtnText = null;
  protected int mSendBtnTextColor = 0;
  protected int mSendBtnTextBackgroundResId = -1;
  protected int mSendBtnTextImageResId = -1;
  protected int mSendBtnKeyboardImageResId = -1;
  protected int mSendBtnVoiceImageResId = -1;
  /**
   * Created during field initialization, which Java runs after the FrameLayout super constructor
   * and before either constructor body.
   */
  protected ChatDataSource mOnChatViewTouchListener = new ChatViewTouchListener(this);
  protected ImageButton mTakePhotoBtn;
  protected TextView mTakePhotoTxt;
  protected CustomImageButton mTitleRightBtn;
  protected TextView mTitleTextView;
  protected VoiceRecordDialog mVoiceRecordDialog;
  /**
   * Weak, so the view does not pin its activity. Most methods call get() and cast straight away,
   * so they expect the activity to still be alive.
   */
  public WeakReference mActivityReference;
  /**
   * Face-code regex, built on first use by replace() and then reused.
   */
  protected Pattern pattern;
  protected RelativeLayout titleLayout;

  /**
   * Programmatic constructor. No XML attributes are read, so the field defaults stand: title bar,
   * photo and name hidden, nine GIFs per message. initViews sets mActivityReference itself before
   * anything reads it.
   */
  public ChatView(Activity activity)
  {
    super(activity);
    if (activity == null)
    {
      Log.e("im", "activity == null");
      throw new RuntimeException("context不能为null");
    }
    if (!(activity instanceof Activity))
    {
      Log.e("im", "!(activity instanceof Activity)");
      throw new RuntimeException("context必须为Activity 如:MainActivity.this");
    }
    initViews(activity);
    addListeners();
  }

  public ChatView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ChatView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    // Every later lookup casts the context to Activity, so any other context is refused up front.
    if (!(context instanceof Activity))
      throw new RuntimeException("context 上下文对象必须为 Activity 类型， 比如： MainActivity.this");
    // The reference is set here because the attribute lookups below need it before initViews runs.
    this.mActivityReference = new WeakReference((Activity)context);
    TypedArray typedArray = null;
    try
    {
      // The attribute ids are resolved by name through ResourceHelper, and each index read below
      // is likewise looked up by its styleable name.
      typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getResourceIds((Context)this.mActivityReference.get(), new String[] { "IMChatView_max_gif_count_in_message", "IMChatView_title_bar_visible", "IMChatView_user_name_visible", "IMChatView_main_photo_visible", "IMChatView_main_photo_corner_radius" }));
      int maxGifCountIndex = ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "styleable", "IMChatView_max_gif_count_in_message");
      // A missing or non-positive value falls back to 9. For example, 0 in XML gives 9, while
      // setMaxGifCountInMessage throws for the same input.
      if (typedArray.hasValue(maxGifCountIndex))
      {
        this.mMaxGifCountInMessage = typedArray.getInteger(maxGifCountIndex, 9);
        if (this.mMaxGifCountInMessage <= 0)
          this.mMaxGifCountInMessage = 9;
      }
      else
      {
        this.mMaxGifCountInMessage = 9;
      }
      int titleBarVisibleIndex = ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "styleable", "IMChatView_title_bar_visible");
      // The boolean and dimension attributes keep their field defaults when absent.
      // getDimensionPixelSize turns a dp value into whole pixels.
      if (typedArray.hasValue(titleBarVisibleIndex))
        this.mTitleBarVisible = typedArray.getBoolean(titleBarVisibleIndex, this.mTitleBarVisible);
      int mainPhotoVisibleIndex = ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "styleable", "IMChatView_main_photo_visible");
      if (typedArray.hasValue(mainPhotoVisibleIndex))
        this.mUserMainPhotoVisible = typedArray.getBoolean(mainPhotoVisibleIndex, this.mUserMainPhotoVisible);
      int userNameVisibleIndex = ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "styleable", "IMChatView_user_name_visible");
      if (typedArray.hasValue(userNameVisibleIndex))
        this.mUserNameVisible = typedArray.getBoolean(userNameVisibleIndex, this.mUserNameVisible);
      int cornerRadiusIndex = ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "styleable", "IMChatView_main_photo_corner_radius");
      if (typedArray.hasValue(cornerRadiusIndex))
        this.mUserMainPhotoCornerRadius = typedArray.getDimensionPixelSize(cornerRadiusIndex, this.mUserMainPhotoCornerRadius);
    }
    finally
    {
      // Recycled in finally, so the TypedArray is returned even when a lookup throws.
      if (typedArray != null)
        typedArray.recycle();
    }
    // The attributes must be read before initViews, because initCtrls reads mTitleBarVisible and
    // ChatMessageSource is built with mMaxGifCountInMessage.
    initViews(context);
    addListeners();
  }

  private int sp2px(Context context, float sp)
  {
    return (int)(0.5F + sp * context.getResources().getDisplayMetrics().scaledDensity);
  }

  /**
   * Attaches the list, record-button and edit-box helper listeners, each given this view. It needs
   * the widgets found by initCtrls, which is why both constructors call it after initViews.
   */
  protected void addListeners()
  {
    this.mListView.setOnTouchListener(new ListTouchListener(this));
    this.mListView.setOnScrollListener(new ListScrollListener(this));
    this.mRecordBtn.setOnTouchListener(new RecordTouchListener(this));
    this.mContentEditText.setOnTouchListener(new EditTouchListener(this));
    this.mContentEditText.addTextChangedListener(new EditTextWatcher(this));
  }

  /**
   * Both lists grow on every call, but only the first and second entries are shown, in slots 3 and
   * 4. From the third call on, the entry is stored and the switch returns without touching any
   * view. A name colour of 0 keeps the layout's colour, and a null listener leaves the button's
   * existing listener in place.
   */
  public void addNewPlusMenu(PlusMenu plusMenu, View.OnClickListener listener)
  {
    this.mPlusMenuList.add(plusMenu);
    this.mPlusMenuListeners.add(listener);
    switch (this.mPlusMenuList.size())
    {
    default:
      return;
    case 1:
      this.mNewPlusMenuLayout3.setVisibility(View.VISIBLE);
      this.mNewPlusMenuBtn3.setImageResource(plusMenu.getMenuImageresId());
      this.mNewPlusMenuTxt3.setText(plusMenu.getMenuName());
      if (plusMenu.getMenuNameColor() != 0)
        this.mNewPlusMenuTxt3.setTextColor(plusMenu.getMenuNameColor());
      if (listener != null)
        this.mNewPlusMenuBtn3.setOnClickListener(listener);
      return;
    case 2:
      this.mNewPlusMenuLayout4.setVisibility(View.VISIBLE);
      this.mNewPlusMenuBtn4.setImageResource(plusMenu.getMenuImageresId());
      this.mNewPlusMenuTxt4.setText(plusMenu.getMenuName());
      if (plusMenu.getMenuNameColor() != 0)
        this.mNewPlusMenuTxt4.setTextColor(plusMenu.getMenuNameColor());
      if (listener != null)
        this.mNewPlusMenuBtn4.setOnClickListener(listener);
      return;
    }
  }

  /**
   * Builds one alternation of every face code that does not start with [DEL]. Each code is quoted,
   * so brackets and other regex characters match literally; codes [a] and [b] give
   * (\Q[a]\E|\Q[b]\E). Alternatives follow the map's iteration order, and at any position the
   * first alternative that matches wins.
   */
  protected Pattern buildPattern()
  {
    int size = ExpressionLoader.getFaceCodeMap().size();
    StringBuilder builder = new StringBuilder(size * 3);
    builder.append('(');
    Iterator iterator = ExpressionLoader.getFaceCodeMap().keySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // replace the trailing '|' with the closing bracket
        builder.replace(-1 + builder.length(), builder.length(), ")");
        // With no usable codes the text is just an opening bracket, which becomes ")", and compile
        // throws. replace() catches this and returns its input unchanged.
        return Pattern.compile(builder.toString());
      }
      String faceCode = (String)iterator.next();
      if (faceCode.startsWith("[DEL]"))
        continue;
      builder.append(Pattern.quote(faceCode));
      builder.append('|');
    }
  }

  /**
   * Returns null once the activity has been collected.
   */
  protected Activity getActivity()
  {
    return (Activity)this.mActivityReference.get();
  }

  protected String getChatRoomTitle()
  {
    return this.mTitleTextView.getText().toString();
  }

  /**
   * Overrides View.getHandler and returns a lazily created ChatViewHandler on the activity's main
   * looper instead of the window's handler. The second check inside the lock keeps a racing thread
   * from creating another handler. initViews calls this while building EmotionManager, so the
   * handler exists by the end of construction.
   */
  @Override
  public Handler getHandler()
  {
    if (this.mHandler == null)
      synchronized (this)
      {
        if (this.mHandler == null)
          this.mHandler = new ChatViewHandler(this, (Activity)this.mActivityReference.get(), ((Activity)this.mActivityReference.get()).getMainLooper());
      }
    return this.mHandler;
  }

  public int getMaxGifCountInMessage()
  {
    return this.mMaxGifCountInMessage;
  }

  public void getSendMessageListener()
  {
  }

  public int getUserMainPhotoCornerRadius()
  {
    return this.mUserMainPhotoCornerRadius;
  }

  /**
   * A visible position maps to a child by its offset from the first visible row. First visible 10
   * with 5 children covers 10 to 14, and position 12 is child 2. Any other position gets a new
   * view from the adapter, built with no convertView and not attached to the list.
   */
  public View getViewByPosition(int position, ListView listView)
  {
    int firstVisiblePosition = listView.getFirstVisiblePosition();
    int lastVisiblePosition = firstVisiblePosition + listView.getChildCount() - 1;
    if ((position >= firstVisiblePosition) && (position <= lastVisiblePosition))
      return listView.getChildAt(position - firstVisiblePosition);
    return listView.getAdapter().getView(position, null, listView);
  }

  /**
   * Needs the layout inflated and mIDs filled. Widgets come from two sources: names resolved
   * through ResourceHelper, and the fixed mIDs indexes 24 to 31 (send/audio switch, back, plus,
   * face, choose photo, take photo, title right, resize root).
   */
  protected void initCtrls()
  {
    if (this.mTitleBarVisible)
      findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_titlebar")).setVisibility(View.VISIBLE);
    else
      findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_titlebar")).setVisibility(View.GONE);
    this.mBackBtn = ((CustomImageButton)findViewById(((Integer)this.mIDs.get(25)).intValue()));
    this.mTitleTextView =((TextView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_title")));
    this.titleLayout =((RelativeLayout) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_titlebar")));
    this.dividinglineView =((ImageView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "dividingline")));
    this.mTitleRightBtn =((CustomImageButton) findViewById(((Integer)this.mIDs.get(30)).intValue()));
    this.mListView =((ListView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_listview")));
    this.mFooterBar =((LinearLayout) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_inputbar")));
    this.mFaceBtn =((ImageButton) findViewById(((Integer)this.mIDs.get(27)).intValue()));
    this.mPlusBtn =((ImageButton) findViewById(((Integer)this.mIDs.get(26)).intValue()));
    this.mContentEditText =((EditText) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_edittext")));
    // Focusing the edit box here matches the text state that mInputState starts in.
    this.mContentEditText.requestFocus();
    this.mSendOrAudioSwitchBtn =((CustomImageButton) findViewById(((Integer)this.mIDs.get(24)).intValue()));
    this.mRecordBtn =((CustomImageButton) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_record")));
    this.mFooterView =findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_footer"));
    this.mFacesViewPager =((ViewPager) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_facesviewpager")));
    this.mFacesViewPagerIndexPanel =findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_facesindexpanel"));
    this.mPlusContentView =findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_pluscontent"));
    this.mChoosePhotoBtn =((ImageButton) findViewById(((Integer)this.mIDs.get(28)).intValue()));
    this.mTakePhotoBtn =((ImageButton) findViewById( ((Integer)this.mIDs.get(29)).intValue()));
    this.mResizeLayout =((IMResizeLayout) findViewById(((Integer)this.mIDs.get(31)).intValue()));
    this.mChoosePhotoTxt = ((TextView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_choosephoto_txt")));
    this.mTakePhotoTxt = ((TextView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_takephoto_txt")));
    this.mNewPlusMenuLayout3 =((LinearLayout) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "plusmenu_layout_3")));
    this.mNewPlusMenuBtn3 =((ImageButton) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "plusmenu_btn_3")));
    this.mNewPlusMenuTxt3 =((TextView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "plusmenu_btntxt_3")));
    this.mNewPlusMenuLayout4 =((LinearLayout) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "plusmenu_layout_4")));
    this.mNewPlusMenuBtn4 =((ImageButton) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "plusmenu_btn_4")));
    this.mNewPlusMenuTxt4 =((TextView) findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "plusmenu_btntxt_4")));
    // ResizeListener is registered on the root layout and receives this view.
    this.mResizeLayout.setOnResizeListener(new ResizeListener(this));
  }

  // Resource ids looked up by name; other code reads them back by their index in this list.
  protected void initIDs()
  {
    if (this.mActivityReference.get() != null)
    {
      // Built only while the activity is alive; otherwise mIDs stays null. The order is the
      // contract: adding or removing an entry shifts every later index, including 24 to 31 used by
      // initCtrls and onClick.
      this.mIDs = new ArrayList();
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "layout", "im_chatview_item_chatting"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_system"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_system_content"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_left_userhead"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_left_addon"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_left_username"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_left_content"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_left_image_root"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_left_image_progress"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_left_image_mask"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_left_image"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_right_userhead"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_right_addon"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_right_username"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_right_content"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_right_image_root"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_right_image_progress"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_right_image_mask"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_right_image"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_right_progress"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_left"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_right"));
      this.mIDs.add(Integer.valueOf(0));
      this.mIDs.add(Integer.valueOf(0));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_sendoraudioswtich"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_back"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_plus"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_face"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_choosephoto"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_takephoto"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_titlebarright"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_root"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "layout", "im_chatview_image"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "chatting_item_custom_view"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_left_custom_root"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "content_right_custom_root"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "left_content_chat"));
      this.mIDs.add(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "right_content_chat"));
    }
  }

  /**
   * Every button here shares this view as its click listener, and onClick tells them apart by id.
   */
  protected void initListeners()
  {
    this.mSendOrAudioSwitchBtn.setOnClickListener(this);
    this.mBackBtn.setOnClickListener(this);
    this.mPlusBtn.setOnClickListener(this);
    this.mFaceBtn.setOnClickListener(this);
    this.mChoosePhotoBtn.setOnClickListener(this);
    this.mTakePhotoBtn.setOnClickListener(this);
    this.mTitleRightBtn.setOnClickListener(this);
  }

  /**
   * The order matters. The weak reference comes first because every later step reads it. The
   * layout is inflated into this view before initIDs and initCtrls look views up. The handler
   * passed to EmotionManager is created here on first call. The plus-menu lists are created last,
   * so addNewPlusMenu works only once construction is done.
   */
  protected void initViews(Context context)
  {
    this.mActivityReference = new WeakReference((Activity)context);
    CameraUtils.init((Context)this.mActivityReference.get());
    LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "im_chatview"), this);
    initIDs();
    // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
    this.mInputMethodManager = ((InputMethodManager)context.getSystemService("input_method"));
    initCtrls();
    initListeners();
    this.mEmotionManager = new EmotionManager((Activity)this.mActivityReference.get(), this.mFacesViewPager, this.mFacesViewPagerIndexPanel, getHandler());
    this.mGifEmotionUtils = new ChatMessageSource(this.mMaxGifCountInMessage);
    this.mPlusMenuList = new ArrayList();
    this.mPlusMenuListeners = new ArrayList();
  }

  public boolean isTitleBarVisible()
  {
    return this.mTitleBarVisible;
  }

  public boolean isUserMainPhotoVisible()
  {
    return this.mUserMainPhotoVisible;
  }

  public boolean isUserNameVisible()
  {
    return this.mUserNameVisible;
  }

  /**
   * Request codes match the values passed to CameraUtils by the click handlers, and any other code
   * is ignored. Exceptions from resolving or decoding are printed and swallowed, so a failed pick
   * sends nothing.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    switch (requestCode)
    {
    default:
      return;
    case 0:
      // The picker branch checks only for returned data, not resultCode. A cancelled pick normally
      // returns a null intent and is skipped.
      if (intent != null)
      {
        try
        {
          Uri originalUri = intent.getData();
          DTLog.d("CHOOSE_PHOTO originalUri=" + originalUri);
          sendPhotoMessage(originalUri);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      return;
    case 1:
    	try{
	      // The camera writes to mImageUri, which onTakePhotoBtnClick stored before launching, so
	      // this branch reads that field instead of the intent.
	      if (resultCode == Activity.RESULT_OK)
	      {
	    	  DTLog.d("TAKE_PHOTO=" + this.mImageUri);
	          sendPhotoMessage(this.mImageUri);
	      }
    	}catch (Exception e){
        	e.printStackTrace();
        	return;
        }
      return;
    case 2:
      if (intent != null)
      {
        try
        {
          Uri uri = intent.getData();
          Context context = (Context)this.mActivityReference.get();
          String path;
          // On API 19 and up, a document URI is mapped by its provider. An external-storage id
          // such as primary:DCIM/a.jpg becomes the external storage directory plus /DCIM/a.jpg;
          // ids on other volumes give null.
          if ((Build.VERSION.SDK_INT >= 19) && (DocumentsContract.isDocumentUri(context, uri)))
          {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
            {
              String[] documentParts = DocumentsContract.getDocumentId(uri).split(":");
              if ("primary".equalsIgnoreCase(documentParts[0]))
                path = Environment.getExternalStorageDirectory() + "/" + documentParts[1];
              else
                path = null;
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()))
            {
              String documentId = DocumentsContract.getDocumentId(uri);
              // Download ids are parsed as numbers. A non-numeric id throws NumberFormatException,
              // which the catch below prints.
              Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue());
              path = UriUtils.getDataColumn(context, contentUri, null, null);
            }
            else if ("com.android.providers.media.documents".equals(uri.getAuthority()))
            {
              // Media ids look like image:42. The type picks the MediaStore table, and 42 is
              // queried as _id.
              String[] documentParts = DocumentsContract.getDocumentId(uri).split(":");
              String type = documentParts[0];
              Uri contentUri = null;
              if ("image".equals(type))
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
              else if ("video".equals(type))
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
              else if ("audio".equals(type))
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
              path = UriUtils.getDataColumn(context, contentUri, "_id=?", new String[] { documentParts[1] });
            }
            else
            {
              path = null;
            }
          }
          else if ("content".equalsIgnoreCase(uri.getScheme()))
          {
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
              path = uri.getLastPathSegment();
            else
              path = UriUtils.getDataColumn(context, uri, null, null);
          }
          else if ("file".equalsIgnoreCase(uri.getScheme()))
          {
            path = uri.getPath();
          }
          else
          {
            path = null;
          }
          DTLog.d("CHOOSE_PHOTO_KITKAT path=" + path);
          sendPhotoMessage(path);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      return;
    }
  }

  /**
   * Without a left title-bar listener the back button finishes the host activity. Setting a
   * listener replaces that behaviour completely.
   */
  protected void onBackBtnClick(View view)
  {
    if (this.mLeftTitleBarlistener == null)
    {
      ((Activity)this.mActivityReference.get()).finish();
      return;
    }
    this.mLeftTitleBarlistener.onClick(view);
  }

  /**
   * The request code decides which onActivityResult branch resolves the returned URI: 2 on API 19
   * and up, 0 below.
   */
  protected void onChoicePhotoBtnClick(View view)
  {
    if (Build.VERSION.SDK_INT >= 19)
    {
      CameraUtils.pickPhoto((Activity)this.mActivityReference.get(), CHOOSE_PHOTO_KITKAT);
      return;
    }
    CameraUtils.pickPhoto((Activity)this.mActivityReference.get(), CHOOSE_PHOTO);
  }

  /**
   * Dispatches by comparing the view id with the fixed mIDs positions 24 to 30, so these indexes
   * must stay in step with initIDs.
   */
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == ((Integer)this.mIDs.get(24)).intValue())
      onSendOrSwithAudioBtnClick(view);
    else if (id == ((Integer)this.mIDs.get(25)).intValue())
      onBackBtnClick(view);
    else if (id == ((Integer)this.mIDs.get(26)).intValue())
      onPlusBtnClick(view);
    else if (id == ((Integer)this.mIDs.get(27)).intValue())
      onFaceBtnClick(view);
    else if (id == ((Integer)this.mIDs.get(28)).intValue())
      onChoicePhotoBtnClick(view);
    else if (id == ((Integer)this.mIDs.get(29)).intValue())
      onTakePhotoBtnClick(view);
    else if (id == ((Integer)this.mIDs.get(30)).intValue())
      onRightTitleBarBtnClick(view);
    else if ((id != ((Integer)this.mIDs.get(31)).intValue()) && (id != ((Integer)this.mIDs.get(3)).intValue())
        && (id != ((Integer)this.mIDs.get(11)).intValue()))
      this.mIDs.get(12);
  }

  /**
   * Releases CameraUtils and the GIF source and clears the unread count. It then closes whatever
   * the current input state shows: the keyboard for text, the panel and footer for face, and the
   * footer for audio and plus. mInputState itself is left unchanged.
   */
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    CameraUtils.release();
    this.mGifEmotionUtils.release();
    IMMyselfRecentContacts.clearUnreadChatMessage();
    switch (this.mInputState)
    {
    default:
      return;
    case 1:
      this.mInputMethodManager.hideSoftInputFromWindow(this.mContentEditText.getWindowToken(), 0);
      return;
    case 2:
      this.mEmotionManager.hide();
      this.mFooterView.setVisibility(View.GONE);
      return;
    case 3:
      this.mFooterView.setVisibility(View.GONE);
      return;
    case 10:
      this.mFooterView.setVisibility(View.GONE);
      return;
    }
  }

  @Override
  public void onError(String message)
  {
    this.mVoiceRecordDialog.dismiss();
  }

  /**
   * Toggles the face panel. A second tap closes it and falls back to the nothing state. Otherwise
   * the current state is undone first. From text, the window is set to adjust-resize, the pager is
   * sized and the keyboard hidden. From audio, onSwitchAudioBtnClick runs first and restores the
   * edit box. From plus, the plus content is swapped out. mBuilder is cleared so the next face
   * insertion rebuilds spans from the current text.
   */
  protected void onFaceBtnClick(View view)
  {
    if (this.mInputState == 2)
    {
      this.mEmotionManager.hide();
      this.mFooterView.setVisibility(View.GONE);
      this.mInputState = 0;
    }
    else
    {
      switch (this.mInputState)
      {
      case 0:
        this.mPlusContentView.setVisibility(View.GONE);
        this.mFacesViewPager.setVisibility(View.VISIBLE);
        this.mFooterView.setVisibility(View.VISIBLE);
        break;
      case 1:
        this.mPlusContentView.setVisibility(View.GONE);
        this.mFacesViewPager.setVisibility(View.VISIBLE);
        this.mFooterView.setVisibility(View.VISIBLE);
        ((Activity)this.mActivityReference.get()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        resetFooterViewHeight();
        this.mInputMethodManager.hideSoftInputFromWindow(this.mFooterView.getWindowToken(), 0);
        break;
      case 2:
        Log.e("im", "mInputState=INPUT_STATE_FACE");
        break;
      case 3:
        onSwitchAudioBtnClick(this.mSendOrAudioSwitchBtn);
        this.mPlusContentView.setVisibility(View.GONE);
        this.mFacesViewPager.setVisibility(View.VISIBLE);
        this.mFooterView.setVisibility(View.VISIBLE);
        break;
      case 10:
        this.mPlusContentView.setVisibility(View.GONE);
        this.mFacesViewPager.setVisibility(View.VISIBLE);
        this.mFooterView.setVisibility(View.VISIBLE);
        break;
      default:
        Log.e("im", "mInputState=" + this.mInputState);
        break;
      }
      this.mEmotionManager.show();
      this.mInputState = 2;
      this.mBuilder = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back is consumed only to close an open face or plus panel. In every other state false is
    // returned, so the host handles it.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      switch (this.mInputState)
      {
      case 2:
        this.mEmotionManager.hide();
        this.mFooterView.setVisibility(View.GONE);
        this.mInputState = 0;
        return true;
      case 10:
        this.mInputState = 0;
        this.mFooterView.setVisibility(View.GONE);
        return true;
      default:
        break;
      }
    }
    return false;
  }

  /**
   * Compares the packed height specs. With an unchanged mode, a smaller value means less height,
   * as when the window shrinks, and the face panel and footer are hidden before measuring.
   * mInputState is not changed here. The spec is saved after super.onMeasure so the next pass
   * compares against it.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    if (this.mLastHeightMeasureSpec > heightMeasureSpec)
    {
      this.mEmotionManager.hide();
      this.mFooterView.setVisibility(View.GONE);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.mLastHeightMeasureSpec = heightMeasureSpec;
  }

  /**
   * Mirrors onFaceBtnClick for the plus panel. A tap in the plus state closes the footer.
   * Otherwise the current state's UI is undone, the face pager hidden, the plus content shown and
   * the state set to 10. From the face state the footer is already visible, so only its contents
   * are swapped.
   */
  protected void onPlusBtnClick(View view)
  {
    if (10 == this.mInputState)
    {
      this.mFooterView.setVisibility(View.GONE);
      this.mInputState = 0;
    }
    else
    {
      switch (this.mInputState)
      {
      case 0:
        this.mFooterView.setVisibility(View.VISIBLE);
        this.mFacesViewPager.setVisibility(View.GONE);
        this.mPlusContentView.setVisibility(View.VISIBLE);
        break;
      case 1:
        this.mFooterView.setVisibility(View.VISIBLE);
        this.mFacesViewPager.setVisibility(View.GONE);
        this.mPlusContentView.setVisibility(View.VISIBLE);
        ((Activity)this.mActivityReference.get()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        resetFooterViewHeight();
        this.mInputMethodManager.hideSoftInputFromWindow(this.mFooterView.getWindowToken(), 0);
        break;
      case 2:
        this.mEmotionManager.hide();
        this.mFacesViewPager.setVisibility(View.GONE);
        this.mPlusContentView.setVisibility(View.VISIBLE);
        break;
      case 3:
        onSwitchAudioBtnClick(this.mSendOrAudioSwitchBtn);
        this.mFooterView.setVisibility(View.VISIBLE);
        this.mFacesViewPager.setVisibility(View.GONE);
        this.mPlusContentView.setVisibility(View.VISIBLE);
        break;
      case 10:
        Log.e("im", "mInputState=INPUT_STATE_PLUS");
        break;
      default:
        Log.e("im", "mInputState=" + this.mInputState);
        break;
      }
      this.mInputState = 10;
    }
  }

  protected void onRightTitleBarBtnClick(View view)
  {
    if (this.mRightTitleBarlistener != null)
      this.mRightTitleBarlistener.onClick(view);
  }

  protected abstract void onSendBitmap(Bitmap bitmap);

  /**
   * One button with two jobs. With any text, even a single space, it calls onSendText and clears
   * the box and mBuilder only when that returns true, so a refused send keeps the draft. With an
   * empty box it switches between text and voice input.
   */
  protected void onSendOrSwithAudioBtnClick(View view)
  {
    String text = this.mContentEditText.getText().toString();
    if (text.length() > 0)
    {
      if (onSendText(text))
      {
        this.mContentEditText.setText("");
        this.mBuilder = null;
      }
      return;
    }
    onSwitchAudioBtnClick(view);
  }

  protected abstract boolean onSendText(String text);

  protected abstract boolean onStartRecording();

  /**
   * Toggles between audio (3) and text (1). Leaving audio always ends in the text state with the
   * keyboard shown. Entering audio first closes what the current state showed, then swaps the edit
   * box for the record button. The view must be a CustomImageButton, and every caller here passes
   * mSendOrAudioSwitchBtn.
   */
  public void onSwitchAudioBtnClick(View view)
  {
    CustomImageButton button = (CustomImageButton)view;
    if (this.mInputState == 3)
    {
      this.mRecordBtn.setVisibility(View.GONE);
      this.mContentEditText.setVisibility(View.VISIBLE);
      // A custom image id above 0 replaces the bundled voice icon. The background follows the same
      // rule, with 0 or more counting as set.
      if (this.mSendBtnVoiceImageResId > 0)
        button.setImageResource(this.mSendBtnVoiceImageResId);
      else
        button.setImageDrawable(getResources().getDrawable(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "drawable", "im_chatting_setmode_voice_btn_normal")));
      if (this.mSendBtnBackground >= 0)
        button.setBackgroundResource(this.mSendBtnBackground);
      else if (Build.VERSION.SDK_INT < 16)
        button.setBackgroundDrawable(getResources().getDrawable(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "drawable", "im_chatting_send_btn_bg")));
      else
        button.setBackground(getResources().getDrawable(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "drawable", "im_chatting_send_btn_bg")));
      this.mInputMethodManager.showSoftInput(this.mContentEditText, 0);
      this.mContentEditText.requestFocus();
      this.mInputState = 1;
      return;
    }
    switch (this.mInputState)
    {
    case 0:
      break;
    case 1:
      this.mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      break;
    case 2:
      this.mEmotionManager.hide();
      this.mFooterView.setVisibility(View.GONE);
      break;
    case 3:
      Log.e("im", "mInputState=INPUT_STATE_AUDIO");
      break;
    case 10:
      this.mFooterView.setVisibility(View.GONE);
      break;
    default:
      Log.e("im", "mInputState=" + this.mInputState);
      break;
    }
    this.mContentEditText.setVisibility(View.GONE);
    this.mRecordBtn.setVisibility(View.VISIBLE);
    if (this.mSendBtnKeyboardImageResId > 0)
      button.setImageResource(this.mSendBtnKeyboardImageResId);
    else
      button.setImageDrawable(getResources().getDrawable(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "drawable", "im_chatting_setmode_keyboard_btn_normal")));
    if (this.mSendBtnBackground >= 0)
      button.setBackgroundResource(this.mSendBtnBackground);
    else if (Build.VERSION.SDK_INT < 16)
      button.setBackgroundDrawable(getResources().getDrawable(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "drawable", "im_chatting_send_btn_bg")));
    else
      button.setBackground(getResources().getDrawable(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "drawable", "im_chatting_send_btn_bg")));
    this.mInputState = 3;
  }

  /**
   * The target URI must be stored before the camera starts, because the TAKE_PHOTO result branch
   * reads mImageUri rather than the returned intent.
   */
  protected void onTakePhotoBtnClick(View view)
  {
    this.mImageUri = CameraUtils.createImageUri();
    CameraUtils.takePhoto((Activity)this.mActivityReference.get(), this.mImageUri, TAKE_PHOTO);
  }

  protected abstract void onUpdateScreenGif(int first, int second);

  /**
   * Called by ChatViewHandler on the main looper. Only what 5 is handled: obj is taken as a face
   * code and inserted by showNormalMsg. Other values, MSG_SEND_EMOTION included, are ignored here.
   */
  public void processHandlerMessage(Message message)
  {
    switch (message.what)
    {
    case 5:
      showNormalMsg((String)message.obj);
      break;
    default:
      break;
    }
  }

  /**
   * Rebuilds mBuilder from text and puts an ImageSpan over each face code whose bitmap is found in
   * ExpressionLoader.pendingCallbacks under the code's face name. Codes with no loaded bitmap stay
   * plain text. For hi[a] with a bitmap for [a], characters 2 to 5 get the span. Any exception
   * returns the original text, while mBuilder keeps whatever was built.
   */
  protected CharSequence replace(CharSequence text)
  {
	  try
	    {
	      this.mBuilder = new SpannableStringBuilder(text);
	      // The regex is built once, so face codes added to the map later are not matched.
	      if (this.pattern == null)
	        this.pattern = buildPattern();
	      Matcher matcher = this.pattern.matcher(text);
	      while (true)
	      {
	        if (!matcher.find())
	          return this.mBuilder;
	        String faceCode = matcher.group();
	        String faceName = (String)ExpressionLoader.getFaceCodeMap().get(faceCode);
	        Bitmap bitmap = (Bitmap)ExpressionLoader.pendingCallbacks.get(faceName);
	        if (bitmap == null)
	          continue;
	        ImageSpan span = new ImageSpan((Context)this.mActivityReference.get(), bitmap);
	        this.mBuilder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      }
	    }
	    catch (Exception e)
	    {
	    }
	    return text;
  }

  /**
   * Splits the footer's spare height (its layout height minus the index panel and three 32 dp
   * rows) by fixed ratios. The pager gets the three rows plus three shares of 0.382/2.764 of the
   * spare, and the footer's top padding gets 0.618/2.764. At density 2, with a 500 px footer and a
   * 40 px index panel, spare is 500 - 40 - 192 = 268 and each share is 37, so the pager is 192 +
   * 111 = 303 px and the padding is 59 px. Both layout heights must be fixed pixel values.
   */
  protected void resetFooterViewHeight()
  {
    if (this.mKeyboardHeight <= 0)
      this.mKeyboardHeight = DensityUtils.dpToPx((Context)this.mActivityReference.get(), 170.0F);
    int spareHeight = -DensityUtils.dpToPx((Context)this.mActivityReference.get(), 32.0F) * 3 + (-this.mFacesViewPagerIndexPanel.getLayoutParams().height + this.mFooterView.getLayoutParams().height);
    ViewGroup.LayoutParams layoutParams = this.mFacesViewPager.getLayoutParams();
    layoutParams.height = (DensityUtils.dpToPx((Context)this.mActivityReference.get(), 32.0F) * 3 + 3 * (int)(0.382D * spareHeight / 2.764D));
    this.mFacesViewPager.setLayoutParams(layoutParams);
    this.mFooterView.setPadding(0, (int)(0.618D * spareHeight / 2.764D), 0, 0);
  }

  /**
   * CameraUtils turns the URI into a file path, and the path overload does the decoding.
   */
  protected void sendPhotoMessage(Uri uri)
  {
    sendPhotoMessage(CameraUtils.getPathFromUri((Context)this.mActivityReference.get(), uri));
  }

  /**
   * Decodes twice. The first pass fills in only the bounds, and the second uses a sample size
   * derived from them, so large photos are shrunk before onSendBitmap receives them.
   */
  protected void sendPhotoMessage(String path)
  {
    int defaultSampleSize = 1;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    HashMap photoInfo = new HashMap();
    // sample size derived from the pixel count of the image
    int sampleSize = (int)Math.sqrt((options.outWidth * options.outHeight << 2) / 262144);
    // The formula is sqrt(width*height*4/262144), about sqrt(width*height)/256. For 4000x3000 this
    // is 48,000,000/262,144 = 183, with square root 13. An 800x600 photo gives 7 and then 2.
    // Anything under 65,536 pixels gives 0, which is replaced by 1.
    if (sampleSize == 0)
      sampleSize = 1;
    photoInfo.put("width", Integer.valueOf(options.outWidth / sampleSize));
    photoInfo.put("height", Integer.valueOf(options.outHeight / sampleSize));
    photoInfo.put("small_height", Integer.valueOf(300));
    photoInfo.put("small_width", Integer.valueOf(300));
    photoInfo.put("percent", Integer.valueOf(0));
    photoInfo.put("uri", path);
    // BitmapFactory rounds the sample size down to a power of two, so 13 decodes the 4000x3000
    // photo at 1/8 per side, 500x375.
    options.inSampleSize = sampleSize != 0 ? sampleSize : defaultSampleSize;
    options.inJustDecodeBounds = false;
    onSendBitmap(BitmapFactory.decodeFile(path, options));
  }

  /**
   * Like the other bubble, tips and time setters below, this forwards only when mAdapter is set. A
   * value passed earlier is not kept, so it has to be set again once an adapter exists.
   */
  public void setChatLeftBubbleBackground(int resId)
  {
    if (this.mAdapter != null)
      this.mAdapter.setContentWidth(resId);
  }

  public void setChatLeftBubbleTextColor(int color)
  {
    if (this.mAdapter != null)
      this.mAdapter.setLastPosition(color);
  }

  public void setChatRightBubbleBackground(int resId)
  {
    if (this.mAdapter != null)
      this.mAdapter.setContentHeight(resId);
  }

  public void setChatRightBubbleTextColor(int color)
  {
    if (this.mAdapter != null)
      this.mAdapter.setLoadedCount(color);
  }

  public void setChatSystemTipsBackground(int resId)
  {
    if (this.mAdapter != null)
      this.mAdapter.setHighlightPosition(resId);
  }

  public void setChatSystemTipsTextColor(int color)
  {
    if (this.mAdapter != null)
      this.mAdapter.setPendingCount(color);
  }

  public void setChatTimeBackground(int resId)
  {
    if (this.mAdapter != null)
      this.mAdapter.setAvatarSize(resId);
  }

  public void setChatTimeVisible(boolean visible)
  {
    if (this.mAdapter != null)
      this.mAdapter.setAutoScroll(visible);
  }

  public void setChatViewBackground(int resId)
  {
    this.mListView.setBackgroundResource(resId);
  }

  public void setChatViewBackgroundColor(int color)
  {
    this.mListView.setBackgroundColor(color);
  }

  public void setFaceBtnImage(int resId)
  {
    this.mFaceBtn.setImageResource(resId);
  }

  public void setFooterBarBackground(int resId)
  {
    this.mFooterBar.setBackgroundResource(resId);
  }

  public void setFooterViewBackgroundColor(int color)
  {
    this.mFooterView.setBackgroundColor(color);
  }

  public void setLeftTitleBarBackground(int resId)
  {
    if (this.mBackBtn != null)
    {
      this.mBackBtn.setVisibility(View.VISIBLE);
      this.mBackBtn.setBackgroundResource(resId);
    }
  }

  public void setLeftTitleBarImage(int resId)
  {
    if (this.mBackBtn != null)
    {
      this.mBackBtn.setVisibility(View.VISIBLE);
      this.mBackBtn.setImageResource(resId);
    }
  }

  public void setLeftTitleBarText(String text)
  {
    if (this.mBackBtn != null)
    {
      this.mBackBtn.setVisibility(View.VISIBLE);
      this.mBackBtn.setText(text);
    }
  }

  public void setLeftUserMainPhoto(int resId)
  {
    if (this.mAdapter != null)
    {
      // The drawable must be a BitmapDrawable. Its bitmap is cached in the adapter under the key
      // LeftUserMainPhoto, which the Bitmap overload below also uses.
      Bitmap bitmap = ((BitmapDrawable)((Activity)this.mActivityReference.get()).getResources().getDrawable(resId)).getBitmap();
      this.mAdapter.cacheBitmap("LeftUserMainPhoto", bitmap);
    }
  }

  public void setLeftUserMainPhoto(Bitmap bitmap)
  {
    if (this.mAdapter != null)
      this.mAdapter.cacheBitmap("LeftUserMainPhoto", bitmap);
  }

  /**
   * Rejects zero or less by throwing, unlike the XML attribute, which falls back to 9. The GIF
   * source is updated as well, so its limit matches the field.
   */
  public void setMaxGifCountInMessage(int maxGifCountInMessage)
  {
    if (maxGifCountInMessage <= 0)
      throw new RuntimeException("setMaxGifCountInMessage()方法，参数必须大于 0 !");
    if (this.mGifEmotionUtils != null)
      this.mGifEmotionUtils.setMaxCount(maxGifCountInMessage);
    this.mMaxGifCountInMessage = maxGifCountInMessage;
  }

  public void setOnChatCustomChatViewInitListener(IMChatView.OnChatCustomChatViewInitListener listener)
  {
    if (this.mAdapter != null)
      this.mAdapter.setCustomChatViewInitListener(listener);
  }

  public void setOnChatCustomTipsViewInitListener(IMChatView.OnChatCustomTipsViewInitListener listener)
  {
    if (this.mAdapter != null)
      this.mAdapter.setCustomTipsViewInitListener(listener);
  }

  public void setOnHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener listener)
  {
    if (this.mAdapter != null)
      this.mAdapter.setHeadPhotoClickListener(listener);
  }

  public void setOnLeftTitleBarClickListener(View.OnClickListener listener)
  {
    this.mLeftTitleBarlistener = listener;
  }

  public void setOnRightTitleBarClickListener(View.OnClickListener listener)
  {
    this.mRightTitleBarlistener = listener;
  }

  /**
   * Stored here even with no adapter, but handed to the adapter only if one exists at this moment.
   */
  public void setOnSendMessageListener(IMChatView.OnSendMessageListener listener)
  {
    this.mSendMessageListener = listener;
    if (this.mAdapter != null)
      this.mAdapter.setSendMessageListener(listener);
  }

  public void setPlusBtnImage(int resId)
  {
    this.mPlusBtn.setImageResource(resId);
  }

  public void setPlusMenuPhotoBtnImage(int resId)
  {
    this.mTakePhotoBtn.setImageResource(resId);
  }

  public void setPlusMenuPhotoBtnText(String text)
  {
    this.mTakePhotoTxt.setText(text);
  }

  public void setPlusMenuPhotoBtnTextColor(int color)
  {
    this.mTakePhotoTxt.setTextColor(color);
  }

  public void setPlusMenuPictureBtnImage(int resId)
  {
    this.mChoosePhotoBtn.setImageResource(resId);
  }

  public void setPlusMenuPictureBtnText(String text)
  {
    this.mChoosePhotoTxt.setText(text);
  }

  public void setPlusMenuPictureBtnTextColor(int color)
  {
    this.mChoosePhotoTxt.setTextColor(color);
  }

  public void setRecordBtnBackground(int recordBtnBackground)
  {
    this.mRecordBtnBackground = recordBtnBackground;
    this.mRecordBtn.setBackgroundResource(recordBtnBackground);
  }

  /**
   * Clears the button text so only the image shows.
   */
  public void setRecordBtnImage(int recordBtnImageResId)
  {
    this.mRecordBtnImageResId = recordBtnImageResId;
    this.mRecordBtn.setImageResource(recordBtnImageResId);
    this.mRecordBtn.setText("");
  }

  public void setRecordCancleImage(int recordCancleImageResId)
  {
    this.mRecordCancleImageResId = recordCancleImageResId;
  }

  public void setRecordingImage(String recordingImageName, int recordingImageNums)
  {
    this.mRecordingImageName = recordingImageName;
    this.mRecordingImageNums = recordingImageNums;
  }

  public void setResult(int resultCode, Intent data)
  {
    this.mResultCode = resultCode;
    this.mData = data;
  }

  public void setRightTitleBarBackground(int resId)
  {
    if (this.mTitleRightBtn != null)
    {
      this.mTitleRightBtn.setVisibility(View.VISIBLE);
      this.mTitleRightBtn.setBackgroundResource(resId);
    }
  }

  public void setRightTitleBarImage(int resId)
  {
    if (this.mTitleRightBtn != null)
    {
      this.mTitleRightBtn.setVisibility(View.VISIBLE);
      this.mTitleRightBtn.setImageResource(resId);
    }
  }

  public void setRightTitleBarText(String text)
  {
    if (this.mTitleRightBtn != null)
    {
      this.mTitleRightBtn.setVisibility(View.VISIBLE);
      this.mTitleRightBtn.setText(text);
    }
  }

  public void setRightUserMainPhoto(int resId)
  {
    if (this.mAdapter != null)
    {
      // Same as the left photo: the resource must be a BitmapDrawable, and its bitmap is cached
      // under RightUserMainPhoto.
      Bitmap bitmap = ((BitmapDrawable)((Activity)this.mActivityReference.get()).getResources().getDrawable(resId)).getBitmap();
      this.mAdapter.cacheBitmap("RightUserMainPhoto", bitmap);
    }
  }

  public void setRightUserMainPhoto(Bitmap bitmap)
  {
    if (this.mAdapter != null)
      this.mAdapter.cacheBitmap("RightUserMainPhoto", bitmap);
  }

  /**
   * Applied now and kept, so onSwitchAudioBtnClick puts it back on every toggle instead of the
   * bundled background.
   */
  public void setSendBtnBackground(int sendBtnBackground)
  {
    this.mSendBtnBackground = sendBtnBackground;
    this.mSendOrAudioSwitchBtn.setBackgroundResource(sendBtnBackground);
  }

  /**
   * Only stored. The keyboard icon appears the next time the button enters the audio state.
   */
  public void setSendBtnKeyboardImage(int sendBtnKeyboardImageResId)
  {
    this.mSendBtnKeyboardImageResId = sendBtnKeyboardImageResId;
  }

  public void setSendBtnText(String sendBtnText)
  {
    this.mSendBtnText = sendBtnText;
  }

  public void setSendBtnTextBackground(int sendBtnTextBackgroundResId)
  {
    this.mSendBtnTextBackgroundResId = sendBtnTextBackgroundResId;
  }

  public void setSendBtnTextColor(int sendBtnTextColor)
  {
    this.mSendBtnTextColor = sendBtnTextColor;
    this.mSendOrAudioSwitchBtn.setTextColor(sendBtnTextColor);
  }

  public void setSendBtnTextImage(int sendBtnTextImageResId)
  {
    this.mSendBtnTextImageResId = sendBtnTextImageResId;
  }

  /**
   * Shown now and reused whenever audio mode is left.
   */
  public void setSendBtnVoiceImage(int sendBtnVoiceImageResId)
  {
    this.mSendBtnVoiceImageResId = sendBtnVoiceImageResId;
    this.mSendOrAudioSwitchBtn.setImageResource(sendBtnVoiceImageResId);
  }

  /**
   * Converts dp to pixels with rounding: 48 dp at density 3 gives 144.5, which truncates to 144.
   */
  public void setSendBtnWidth(int widthDp)
  {
    ViewGroup.LayoutParams layoutParams = this.mSendOrAudioSwitchBtn.getLayoutParams();
    layoutParams.width = (int)(widthDp * ((Context)this.mActivityReference.get()).getResources().getDisplayMetrics().density + 0.5D);
    this.mSendOrAudioSwitchBtn.setLayoutParams(layoutParams);
  }

  public void setTitle(String title)
  {
    this.mTitleTextView.setText(title);
  }

  public void setTitleBarBackground(int resId)
  {
    this.titleLayout.setBackgroundResource(resId);
  }

  public void setTitleBarBackgroundColor(int color)
  {
    this.titleLayout.setBackgroundColor(color);
  }

  public void setTitleBarDividinglineImage(int resId)
  {
    this.dividinglineView.setImageResource(resId);
  }

  public void setTitleBarDividinglineVisible(boolean visible)
  {
    if (visible)
    {
      this.dividinglineView.setVisibility(View.VISIBLE);
      return;
    }
    this.dividinglineView.setVisibility(View.GONE);
  }

  /**
   * Without a live activity the title bar cannot be looked up by name, so only the flag is stored.
   */
  public void setTitleBarVisible(boolean titleBarVisible)
  {
    if (this.mActivityReference.get() == null)
    {
      this.mTitleBarVisible = titleBarVisible;
      return;
    }
    if (titleBarVisible)
      findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_titlebar")).setVisibility(View.VISIBLE);
    else
      findViewById(ResourceHelper.getResourceId((Context)this.mActivityReference.get(), "id", "imchatview_titlebar")).setVisibility(View.GONE);
    this.mTitleBarVisible = titleBarVisible;
  }

  public void setTitleColor(int color)
  {
    this.mTitleTextView.setTextColor(color);
  }

  public void setTitleGravity(int gravity)
  {
    // The params are replaced, not edited, so earlier rules and margins are lost.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    switch (gravity)
    {
    // The 15 margin is raw pixels. Any other gravity keeps the centred params with no margins.
    case Gravity.LEFT:
      layoutParams.setMargins(15, 0, 0, 0);
      layoutParams.addRule(RelativeLayout.RIGHT_OF, this.dividinglineView.getId());
      break;
    case Gravity.CENTER:
      layoutParams.setMargins(0, 0, 0, 0);
      break;
    default:
      break;
    }
    this.mTitleTextView.setLayoutParams(layoutParams);
  }

  public void setTitleSize(float size)
  {
    this.mTitleTextView.setTextSize(size);
  }

  /**
   * Stored, and passed on when an adapter exists. The two visibility setters below follow the same
   * pattern.
   */
  public void setUserMainPhotoCornerRadius(int userMainPhotoCornerRadius)
  {
    this.mUserMainPhotoCornerRadius = userMainPhotoCornerRadius;
    if (this.mAdapter != null)
      this.mAdapter.setMode(userMainPhotoCornerRadius);
  }

  public void setUserMainPhotoVisible(boolean userMainPhotoVisible)
  {
    this.mUserMainPhotoVisible = userMainPhotoVisible;
    if (this.mAdapter != null)
      this.mAdapter.setShowSendStatus(userMainPhotoVisible);
  }

  public void setUserNameVisible(boolean userNameVisible)
  {
    this.mUserNameVisible = userNameVisible;
    if (this.mAdapter != null)
      this.mAdapter.setShowHeadPhoto(userNameVisible);
  }

  /**
   * Inserts one face code at the cursor as an image span, or deletes for [DEL] codes. The cursor
   * is read before focus is requested. Inside the text, it either rebuilds all spans through
   * replace() when mBuilder is null, or edits mBuilder in place, which assumes mBuilder still
   * mirrors the box. At the end of the text it appends a spanned copy of the code. In the last two
   * cases a code whose bitmap is not loaded is dropped.
   */
  protected void showNormalMsg(String faceCode)
  {
    int selectionStart = this.mContentEditText.getSelectionStart();
    if (!this.mContentEditText.isFocused())
      this.mContentEditText.requestFocus();
    this.mContentEditText.setCursorVisible(true);
    if (faceCode.startsWith("[DEL]"))
    {
      // Key code 67 is KeyEvent.KEYCODE_DEL, and actions 0 and 1 are down and up, so the edit box
      // handles this as a press of the delete key.
      KeyEvent downEvent = new KeyEvent(0, 67);
      KeyEvent upEvent = new KeyEvent(1, 67);
      this.mContentEditText.onKeyDown(67, downEvent);
      this.mContentEditText.onKeyUp(67, upEvent);
      this.mBuilder = null;
      return;
    }
    Editable editable = this.mContentEditText.getEditableText();
    // A selectionStart below the length means the cursor is inside the text. At the end, or at -1
    // with no selection, the append branch runs.
    if ((selectionStart >= 0) && (selectionStart < editable.length()))
    {
      if (this.mBuilder == null)
      {
        // Example: with text ab, cursor 1 and code [x], the box becomes a[x]b, every code is
        // re-spanned, and the cursor moves to 1 + 3 = 4.
        editable.insert(selectionStart, faceCode);
        this.mContentEditText.setText(replace(this.mContentEditText.getText()));
        this.mContentEditText.setSelection(selectionStart + faceCode.length());
        return;
      }
      // Editing mBuilder in place adds a span only for this code, and the spans built earlier stay
      // as they are.
      Bitmap bitmap = (Bitmap)ExpressionLoader.pendingCallbacks.get(ExpressionLoader.getFaceCodeMap().get(faceCode));
      if (bitmap != null)
      {
        ImageSpan span = new ImageSpan((Context)this.mActivityReference.get(), bitmap);
        this.mBuilder.insert(selectionStart, faceCode);
        this.mBuilder.setSpan(span, selectionStart, selectionStart + faceCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mContentEditText.setText(this.mBuilder);
        this.mContentEditText.setSelection(selectionStart + faceCode.length());
      }
      return;
    }
    Bitmap bitmap = (Bitmap)ExpressionLoader.pendingCallbacks.get(ExpressionLoader.getFaceCodeMap().get(faceCode));
    if (bitmap != null)
    {
      ImageSpan span = new ImageSpan((Context)this.mActivityReference.get(), bitmap);
      SpannableString spannableString = new SpannableString(faceCode);
      spannableString.setSpan(span, 0, faceCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Appending leaves the cursor after the code. mBuilder is cleared because it no longer
      // matches the box.
      this.mContentEditText.append(spannableString);
      this.mBuilder = null;
    }
  }

  /**
   * Forwards the two positions unchanged to the subclass hook.
   */
  protected void updataScreenGif(int first, int second)
  {
    onUpdateScreenGif(first, second);
  }

  /**
   * Holds the view and activity weakly, so pending messages do not keep them alive. A message that
   * arrives after either has been collected is dropped; otherwise it goes to
   * processHandlerMessage.
   */
  public static final class ChatViewHandler extends Handler
  {
    private WeakReference activityRef;
    private WeakReference chatViewRef;

    public ChatViewHandler(ChatView chatView, Activity activity, Looper looper)
    {
      super(looper);
      this.chatViewRef = new WeakReference(chatView);
      this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message message)
    {
      if ((this.activityRef.get() == null) || (this.chatViewRef.get() == null))
        return;
      ((ChatView)this.chatViewRef.get()).processHandlerMessage(message);
    }
  }

  /**
   * Single callback that receives the clicked view. mOnChatViewTouchListener is typed as this
   * interface.
   */
  public static abstract interface ChatDataSource
  {
    public abstract void onViewClick(View view);
  }
}

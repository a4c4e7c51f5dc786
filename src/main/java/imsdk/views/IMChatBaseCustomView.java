/*
 * Base FrameLayout for custom chat views: each constructor stores the context and runs one setup
 * that inflates the subclass layout into this view, then calls initViews and addListeners.
 * Subclasses find their child views by resource name and receive data through init, which is
 * passed on to onReceivedData.
 */
package imsdk.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public abstract class IMChatBaseCustomView extends FrameLayout {

	protected WeakReference mActivityReference;

	private Context mContext;

	public IMChatBaseCustomView(Context context) {
		
		super(context);

		mContext = context;

		initBase();
	}

	public IMChatBaseCustomView(Context context, AttributeSet attrs) {

		super(context, attrs);

		mContext = context;

		initBase();
	}

	public IMChatBaseCustomView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		mContext = context;

		initBase();
	}

	/**
	 * 获取资源的id
	 */
	private int getId(Context context, String name) {

		// Looks the name up under the "id" type in the context's own package, so ids resolve
		// against that package's resources.
		return getIdByResources(context, "id", name);
	}

	/**
	 * 根据传入的type获得指定类型资源的id
	 */
	private int getIdByResources(Context context, String type, String name) {

		Resources resources = context.getResources();

		return resources.getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Returns the Activity wrapped by the context, or the context itself if none is found.
	 */
	private static Context findActivity(Context context) {

		Context c = context;
		// Unwraps ContextWrapper layers until an Activity appears; for a ContextThemeWrapper
		// around an Activity one step reaches it, while an Application context unwraps to a
		// non-Activity base and the original context is returned.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? c : context;
	}
	
	/**
	 * 初始化基础组件
	 */
	private void initBase() {
		
		// Holds the Activity found behind any context wrappers, or the context itself if there
		// is none.
		mActivityReference = new WeakReference(findActivity(mContext));
		
		// These abstract hooks run from the superclass constructor, so subclass field initializers
		// have not yet run when setLayout, initViews and addListeners execute.
		LayoutInflater inflater = LayoutInflater.from(mContext);

		inflater.inflate(setLayout(), this);

		initViews(mContext);
		
		addListeners();
	}
	
	/**
	 * 给各个组件添加监听器
	 */
	protected abstract void addListeners();
	
	/**
	 * 获得指定名称控件的View
	 */
	protected View findCustomViewById(String name) {
		
		Context context = (Context) mActivityReference.get();

		return findViewById(getId(context, name));
	}
	
	/**
	 * 初始化数据
	 */
	public void init(String string, boolean boolValue) {
		
		onReceivedData(string, boolValue);
	}
	
	/**
	 * 初始化组件
	 */
	protected abstract void initViews(Context context);

	/**
	 * 得到数据
	 */
	protected abstract void onReceivedData(String string, boolean boolValue);

	/**
	 * 返回主要布局的资源id
	 */
	protected abstract int setLayout();
}

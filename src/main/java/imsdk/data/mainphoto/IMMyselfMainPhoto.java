package imsdk.data.mainphoto;

import am.imsdk.callback.MainPhotoFacade;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

/**
 * <p>
 * 自己的头像数据访问接口
 * </p>
 */
public final class IMMyselfMainPhoto {

	/**
	 * 
	 * <p>
	 * 获取自己的头像（最初的图片，未经缩放处理）
	 * </p>
	 * 
	 * @return 头像
	 */
	public static Bitmap get() {
		
		return MainPhotoFacade.getDefaultPhoto();
	}
	
	/**
	 * 
	 * <p>
	 * 获取自己的头像（缩放到指定的大小）
	 * </p>
	 * 
	 * @param maxWidth 缩放后的宽度（像素）
	 * @param maxHeight 缩放后的高度（像素）
	 * @return 头像
	 * @see {@link #get()}
	 */
	public static Bitmap get(int maxWidth, int maxHeight) {
		
		// Both bounds go to the facade unchecked, so zero or negative values mean whatever
		// MainPhotoFacade makes of them.
		return MainPhotoFacade.getPhoto(maxWidth, maxHeight);
	}
	
	/**
	 * All methods here delegate to MainPhotoFacade, so this reports the error text last kept there
	 * by any of them.
	 */
	public static String getLastError() {
		
		return MainPhotoFacade.getLastError();
	}
	
	/**
	 * 
	 * <p>
	 * 获取自己的原始头像图片数据
	 * </p>
	 * 
	 * @return 头像数据
	 */
	public static byte[] getLocalBuffer() {
		
		return MainPhotoFacade.getDefaultPhotoBytes();
	}
	
	/**
	 * 
	 * <p>
	 * 获取自己的头像缓存数据（缩放到指定的大小）
	 * </p>
	 * 
	 * @param maxWidth 缩放后的宽度（像素）
	 * @param maxHeight 缩放后的高度（像素）
	 * @return 头像数据
	 * @see {@link #getLocalBuffer()}
	 */
	public static byte[] getLocalBuffer(int maxWidth, int maxHeight) {
		
		return MainPhotoFacade.getPhotoBytes(maxWidth, maxHeight);
	}
	
	/**
	 * 
	 * <p>
	 * 获取自己的头像缓存路径
	 * </p>
	 * 
	 * @return 缓存路径
	 */
	public static Uri getLocalUri() {
		
		return MainPhotoFacade.getDefaultPhotoUri();
	}
	
	/**
	 * 
	 * <p>
	 * 获取自己的头像缓存路径（缩放到指定的大小）
	 * </p>
	 * 
	 * @param maxWidth 缩放后的宽度（像素）
	 * @param maxHeight 缩放后的高度（像素）
	 * @return 缓存路径
	 * @see {@link #getLocalUri()}
	 */
	public static Uri getLocalUri(int maxWidth, int maxHeight) {
		
		return MainPhotoFacade.getPhotoUri(maxWidth, maxHeight);
	}
	
	/**
	 * Reads the current state only. setOnInitializedListener below reports the change from not
	 * initialized to initialized.
	 */
	public static boolean isInitialized() {
		
		return MainPhotoFacade.isInitialized();
	}
	
	/**
	 * 
	 * <p>
	 * 设置自己从未初始化到已初始化的监听器
	 * </p>
	 * 
	 * @param onInitializedListener 初始化接口
	 * @see #get()
	 * @see #getLocalBuffer()
	 * @see #getLocalUri()
	 * @see #isInitialized()
	 * @see #upload(Bitmap, imsdk.data.IMSDK.OnActionProgressListener)
	 */
	public static void setOnInitializedListener(IMMyself.OnInitializedListener onInitializedListener) {
		
		MainPhotoFacade.setInitializedListener(onInitializedListener);
	}
	
	/**
	 * 
	 * <p>
	 * 上传自己的头像
	 * </p>
	 * 
	 * @param mainPhoto 需要上传的数据
	 * @param onActionProgressListener 上传进度接口
	 */
	public static void upload(Bitmap mainPhoto, IMSDK.OnActionProgressListener onActionProgressListener) {
		
		MainPhotoFacade.uploadPhoto(mainPhoto, onActionProgressListener);
	}
	
}

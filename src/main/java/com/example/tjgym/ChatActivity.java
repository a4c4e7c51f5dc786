/*
 * Opens a one-to-one chat screen built from the IM SDK's IMChatView, bound to the partner's custom
 * user id taken from the launching Intent. onCreate styles the title bar, bubbles, input area,
 * record button and plus menu, then adds one custom plus-menu entry that sends a fixed JSON text
 * as a custom message to the same partner. Activity results and key presses are passed on to the
 * chat view so it can react to them.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.custommessage.IMMyselfCustomMessage;
import imsdk.views.IMChatView;
import imsdk.views.model.PlusMenu;

public class ChatActivity extends Activity 
{
	private IMChatView mChatView;
	private String mCustomUserID;
	private String UserName;
	private String UserHeadImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Volume keys change the music stream while this screen is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, which the Android window requires for feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The partner's id, name and head image arrive as Intent extras; the id selects the
		// conversation and the name becomes the title.
		mCustomUserID = getIntent().getStringExtra("CustomUserID");
		UserName = getIntent().getStringExtra("UserName");
		UserHeadImg = getIntent().getStringExtra("UserHeadImg");
		// The chat view is tied to one partner id for its whole life and becomes the whole content
		// view below.
		mChatView = new IMChatView(this, mCustomUserID);
		mChatView.setMaxGifCountInMessage(10);
 		mChatView.setTitleBarVisible(true);
		mChatView.setUserNameVisible(false);
		mChatView.setUserMainPhotoVisible(true);
		mChatView.setUserMainPhotoCornerRadius(100);
		setContentView(mChatView);
		// Title bar styling is applied after setContentView, once the view is in place.
		mChatView.setTitleBarBackgroundColor(Color.parseColor("#00bcd4"));
		mChatView.setTitleColor(getResources().getColor(R.color.white));
		mChatView.setTitleGravity(Gravity.CENTER);
		mChatView.setTitleBarDividinglineVisible(false);
		mChatView.setLeftTitleBarImage(R.drawable.im_back_select_btn);
 		mChatView.setTitle(UserName);
		//聊天消息气泡
		mChatView.setChatLeftBubbleBackground(R.drawable.tt_chatfrom_bg_normal);
		mChatView.setChatRightBubbleBackground(R.drawable.tt_chatto_bg_normal);
		mChatView.setChatLeftBubbleTextColor(Color.BLACK);
		mChatView.setChatRightBubbleTextColor(Color.WHITE);
		//消息ListView
		mChatView.setChatViewBackgroundColor(Color.parseColor("#ffffff"));
		//时间Time
		mChatView.setChatTimeVisible(true);
		//系统消息
		mChatView.setChatSystemTipsBackground(R.drawable.tt_chatsystem_bg);
		mChatView.setChatSystemTipsTextColor(Color.rgb(196, 196, 196));
		//发送消息区域
		mChatView.setFooterViewBackgroundColor(Color.WHITE);
		mChatView.setFaceBtnImage(R.drawable.tt_face);
		mChatView.setPlusBtnImage(R.drawable.tt_plus);
		mChatView.setSendBtnBackground(0);
		mChatView.setSendBtnWidth(40);
		mChatView.setSendBtnVoiceImage(R.drawable.tt_send_voice);
		mChatView.setSendBtnKeyboardImage(R.drawable.tt_send_keyboard);
		mChatView.setSendBtnText("发送");
		mChatView.setSendBtnTextColor(Color.BLACK);
		mChatView.setSendBtnTextBackground(R.drawable.im_chatting_send_btn_bg);
		//录音按钮
		mChatView.setRecordBtnBackground(0);
		mChatView.setRecordBtnImage(R.drawable.tt_record);
		mChatView.setRecordCancleImage(R.drawable.tt_record_cancel);
		//加号Plus Menu
		mChatView.setPlusMenuPictureBtnImage(R.drawable.tt_menu_picture);
		mChatView.setPlusMenuPictureBtnText("图片");
		mChatView.setPlusMenuPictureBtnTextColor( this.getResources().getColor(R.color.plus_menu));
		mChatView.setPlusMenuPhotoBtnImage(R.drawable.tt_menu_photo);
		mChatView.setPlusMenuPhotoBtnText("拍照");
		mChatView.setPlusMenuPhotoBtnTextColor(this.getResources().getColor(R.color.plus_menu));
		//录音振幅
		mChatView.setRecordingImage("tt_amp", 6);
		//customPlusMenu
		new PlusMenu();
		// A custom plus-menu entry with its own icon, label and text color, added after the
		// built-in picture and photo entries.
		PlusMenu newPlusMenu = new PlusMenu();
		newPlusMenu.setMenuImageresId(R.drawable.tt_menu_card);
		newPlusMenu.setMenuName("邀请卡");
		newPlusMenu.setMenuNameColor(getResources().getColor(R.color.plus_menu));
		mChatView.addNewPlusMenu(newPlusMenu ,new View.OnClickListener() 
		{
 			@Override
			public void onClick(View v) 
 			{ 
				Toast.makeText(ChatActivity.this, "您点击了测试2", Toast.LENGTH_SHORT).show();
				  // Builds a fixed JSON object with name, price and image fields and sends it as a
				  // text custom message to mCustomUserID, with 10L passed as the SDK's numeric
				  // argument.
				  String sendData = "{" +
	                        "\"name\":\"三只松鼠牛肉串\"," +
	                        "\"price\":\"￥120.0\"," +
	                        "\"image\":\"http://xxx/a.jpg\"" +
	                        "}";

	                // 发送text类型的自定义消息
	                IMMyselfCustomMessage.sendText(true,
	                		sendData,
	                        mCustomUserID,
	                        10L,
	                        new IMMyself.OnActionListener()
	                        {
	                            @Override
	                            public void onSuccess() {
	                                // 自定义消息发送成功
	                            }

	                            @Override
	                            public void onFailure(String errMsg) {

	                                // 自定义消息发送失败
	                            }
	                }); 
  			} 
		} );
		
	}    
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is handled by the default code first and then handed to the chat view.
		mChatView.onActivityResult(requestCode, resultCode, data);
 	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The chat view sees every key press, but its return value is ignored; the default
		// handling decides what is returned.
		mChatView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy()
	{
		// Only the default teardown runs; the chat view gets no separate cleanup call.
		super.onDestroy();
	}
}

/*
 * Shows an activity's web page in a WebView, using the activity id from the Intent and the user id
 * from the local store as query parameters. JavaScript is enabled, and the page can call
 * openJava.comeBack(), which starts ActivityState for the same activity id. The WebViewClient and
 * WebChromeClient subclasses pass every callback to the default behaviour.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

public class ActivityWebview extends Activity{
    private ImageButton  
            go_back;  
    private WebView webview;  
    /**
     * Activity_Id must be set from the Intent before comeBack runs, since the interface copies it
     * into the new Intent.
     */
    private String Activity_Id,UserID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_activity_details);
    	TextView top_title=(TextView) findViewById(R.id.top_title);
		top_title.setText("活动详情");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    	UserService service1=new UserDao(this);
		String[] selectionArgs={1+""};
		// The user is looked up with the argument "1", the same way as in ActivityState.
		UserID= (String) service1.vewUser(selectionArgs).get("UserID");
        initView();  
    }  
    
    public void initView(){
    	
    	Intent intent =getIntent();
		Activity_Id = intent.getStringExtra("Activity_Id");
        webview = (WebView) findViewById(R.id.webview);
        /*接口*/     
        String url="http://gym-booking.example/index.php?g=home&m=activity&a=index&ActivityId="+Activity_Id+"&UserId="+UserID+"&plat=android";
        WebSettings websettings = webview.getSettings();  
        // JavaScript is needed for the page itself and for calls into the openJava interface.
        websettings.setJavaScriptEnabled(true);  
        webview.requestFocusFromTouch();  
        websettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        webview.loadUrl(url);   
        // Without a WebViewClient, link clicks could open an outside browser; this client keeps
        // navigation inside this WebView.
        webview.setWebViewClient(new MyWebViewClient());  
        webview.setWebChromeClient(new MyWebChromeClient());
        // Exposes the @JavascriptInterface methods of JavaScriptinterface to page scripts as the
        // global object openJava.
        webview.addJavascriptInterface(new JavaScriptinterface(this), "openJava");	
	    go_back=(ImageButton) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
    }
    
  //js里实现调用java函数的接口 
  public class JavaScriptinterface {  
                  
           private Context mContext ;  
             
           public JavaScriptinterface(Context c){  
                   mContext = c;     
           }  
           @JavascriptInterface
           public void comeBack() {  
        	   // Opens ActivityState with the current Activity_Id, taking the user back to the
        	   // signed-up detail screen.
        	   Intent intent= new Intent(ActivityWebview.this,ActivityState.class);
        	   intent.putExtra("Activity_Id", Activity_Id);	
        	   startActivity(intent);
           }  
     }  
  
 public class MyWebChromeClient extends WebChromeClient{//类继承  
             
           @Override  
           public boolean onJsConfirm(WebView view, String url, String message,  
                           JsResult result) {  
                   // Confirm dialogs get the default WebChromeClient handling.
                   return super.onJsConfirm(view, url, message, result);  
           }  
   }     
     
 public class MyWebViewClient extends WebViewClient{//类继承  
             
           @Override  
           public boolean shouldOverrideUrlLoading(WebView view, String url) {/*交互/点击事件*/  
          	 
                   // The default WebViewClient returns false here, so the WebView loads the
                   // clicked URL itself.
                   return super.shouldOverrideUrlLoading(view, url);  
           }          
             
           @Override  
           public void onPageStarted(WebView view, String url,// WebView加载开始  
                           Bitmap favicon) {  
                   super.onPageStarted(view, url, favicon);  
           }  
             
           @Override  
           public void onPageFinished(WebView view, String url) {// WebView加载完毕  
                   super.onPageFinished(view, url);  
           }  
   
           @Override  
           public void onReceivedError(WebView view, int errorCode,// 加载网页错误  
                           String description, String failingUrl) {          
                   super.onReceivedError(view, errorCode, description, failingUrl);  
           }  
             
 }     
}

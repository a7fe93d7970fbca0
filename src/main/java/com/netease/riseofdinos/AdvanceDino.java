/*
 * Hosts the game's Cocos2d-x view and connects it to native code and several SDKs. onCreate sets
 * up ads, the unified SDK, update and push services, draws a splash overlay once per process, and
 * then publishes itself as activeInstance. Native code later calls the static methods here (splash
 * removal, update dialogs, sharing, alerts), and they reach the activity through that field. Each
 * lifecycle override reports an event under three channel keys before delegating. Dialog choices
 * go back to native code on the GL thread through runOnGLThread.
 */
package com.netease.riseofdinos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.advertSdk.base.AdvertMgr;
import com.netease.dacommon.DAUtils;
import com.netease.dacommon.UpdateAPK;
import com.netease.dacommon.VoiceManager;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.NtUniSdkWrapper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Main game activity. Static callbacks reach it through activeInstance, which onCreate sets, so
 * those callbacks only work after onCreate has run once.
 */
public class AdvanceDino extends Cocos2dxActivity{
    static{ 
    	System.loadLibrary("fmodex"); 
    	System.loadLibrary("fmodevent");

    	System.loadLibrary("dacommon");
    	System.loadLibrary("cocos2djs");
    } 

	private DAUtils m_DAUtils;
	private UpdateAPK m_UpdateAPK;

    /**
     * Delay in milliseconds between the launch callback and the start of the splash fade.
     */
    private   final int SPLASH_DISPLAY_TIME = 250;
    /**
     * Static, so it survives activity recreation within the same process and stops onCreate from
     * drawing the splash a second time.
     */
    public    static boolean has_splash_logo = false;
    /**
     * Length in milliseconds of the splash fade-out.
     */
    private   final int SPLASH_ANIMATION_TIME = 333;
    /**
     * Content container that holds the splash views; it is static so the static launch callback
     * can find them.
     */
    private   static   FrameLayout framelayout = null;
    private   static final String SPLASH_TAG_BACK = "ADVANCEDINO_SPLASH_TAG_BACK";
    private   static final String SPLASH_TAG_LOGO = "ADVANCEDINO_SPLASH_TAG_LOGO";

    public native static void reloadGame(boolean force);
    private    Cocos2dxGLSurfaceView glSurfaceView;
    private static AdvanceDino   activeInstance;
    
    /**
     * Implemented natively; it receives true when the user accepts an update dialog and false when
     * they pick the later button.
     */
    public native static void onUserChooseUpdateOrNot(boolean is_update);

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
  		  // Logs a Base64 SHA digest of each certificate the package is signed with. A lookup or
  		  // digest failure only prints a stack trace, and startup continues.
  		  PackageInfo info = getPackageManager().getPackageInfo(
  		  "com.netease.riseofdinos", PackageManager.GET_SIGNATURES);
  		  for (Signature signature : info.signatures) {
  		  MessageDigest md = MessageDigest.getInstance("SHA");
  		  md.update(signature.toByteArray());
  		  Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
  		  }
  		  } catch (PackageManager.NameNotFoundException e) {
  		  e.printStackTrace();
  		  } catch (NoSuchAlgorithmException e) {
  		  e.printStackTrace();
  		  }
    	
    	//Init Ads SDK;
    	if(savedInstanceState == null){
    		Log.d("AdvanceDino", "first onCreate");
    		AdvertMgr.getInst().init(this);
    	}

        
        SdkMgr.init(this);
        SdkMgr.getInst().setGlView(glSurfaceView);

        NtUniSdkWrapper.ntInitDebugMode(this);

        NtUniSdkWrapper.ntInitCallback();
        NtUniSdkWrapper.ntInit(this);
        
        m_DAUtils = new  DAUtils();
       	m_DAUtils.init(getContext());

        m_UpdateAPK = new UpdateAPK();
        m_UpdateAPK.init(this);

        this.getApplicationContext();
        Log.e("package_name", " class name: " + this.getClass().toString());
        Log.e("package_name", " package name: " + this.getPackageName());
        
		// splash png
		if (has_splash_logo == false) {
		try {
			splashLogo();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		}
		// Set even when splashLogo threw, so a failed splash is not retried.
		has_splash_logo  = true;
		
        // hide system ui
        glSurfaceView.hideSystemUI();
        
        // From here on, the static callbacks and lifecycle methods that go through activeInstance
        // can be used.
        activeInstance = this;

        yxApi = YXAPIFactory.createYXAPI(this, YI_XIN_APP_ID);
        yxApi.registerApp();

        // wei xin
        wxApi = WXAPIFactory.createWXAPI(this, WEI_XIN_APP_ID, false);
        wxApi.registerApp(WEI_XIN_APP_ID);
        
        VoiceManager.initAudioRDecorder();

        // Each event is reported once per channel key; only LAUNCH for the first key carries a
        // value.
        trackEvent("OPEN_SESSION", "adjust", "");
        trackEvent("OPEN_SESSION", "chartboost", "");
        trackEvent("OPEN_SESSION", "appsflyer", "");

        trackEvent("LAUNCH", "adjust", "ADJUST_EVENT_TOKEN");
        trackEvent("LAUNCH", "chartboost", "");
        trackEvent("LAUNCH", "appsflyer", "");

        PushManager.init(this);
        PushManager.startService();
        String devId = PushManager.getDevId();
        Log.d("Ngpush", "devId:" + devId);
    }
    
    /**
     * Adds two views over the content: a full-screen stretched background and a centred logo whose
     * box is scaled from the screen height. For a 1920x1080 landscape screen the ratio is
     * 1080/1020 ≈ 1.0588, so the box is 1219 wide by 376 high and the screen caps neither. The
     * tags let onApplicationDidFinishLaunching and playSplashAnimation find these views again.
     */
    private void splashLogo()
    { 
  		framelayout = findViewById(android.R.id.content);  
  		Bitmap back = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.splash_back));
  		ImageView imgback = new ImageView(getContext());
  		imgback.setImageBitmap(back);
  		imgback.setScaleType(ImageView.ScaleType.FIT_XY);
  		imgback.setTag(SPLASH_TAG_BACK);
  		framelayout.addView(imgback);
  		
  		
  		Bitmap logo = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.splash_logo));
  		ImageView imgLogo  = new  ImageView(getContext());
  		imgLogo.setImageBitmap(logo);
  		int mapHeight = logo.getHeight();
  		int mapWidth = logo.getWidth();
  		Log.v("devsplash", "mapHeight = " + mapHeight);
  		Log.v("devsplash", "mapWidth = " + mapWidth);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int W = mDisplayMetrics.widthPixels;//宽(px)
        int H = mDisplayMetrics.heightPixels;//高(px)
        float heigth_ratio = ((float)H) / 1020;
        int _heigth = (int)
        		(heigth_ratio * 356);
        int _width = (int)
        		(heigth_ratio * 1152);
     
        int heigth = 1;
        int width = 1;
        heigth = Math.min(_heigth, H);
        width = Math.min(_width, W);
        // portrait: swap the logo's extents
        if (W < H) {
            // For 1080x1920 the ratio is ≈ 1.882, which gives 670 and 2168, so the box is 670 wide
            // and capped to 1920 high.
            width = Math.min(_heigth, W);    
            heigth = Math.min(_width, H);
        }
        Log.v("devsplash", "heigth = " + heigth);
        Log.v("devsplash", "width = " + width);
        FrameLayout.LayoutParams  params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
  		// The two gravity flags use separate bits, so adding them centres the logo on both axes.
  		params.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
  		params.height = heigth;
  		params.width = width;
  		// With adjusted bounds and these maxima, the logo keeps its aspect ratio inside the box.
  		imgLogo.setAdjustViewBounds(true);
  		imgLogo.setMaxHeight(heigth);
  		imgLogo.setMaxWidth(width);
  		imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
  		imgLogo.setTag(SPLASH_TAG_LOGO);
		framelayout.addView(imgLogo,params);
    }
    
    /**
     * If both splash views are present, this waits SPLASH_DISPLAY_TIME and then fades them out. If
     * only one is present, it is removed at once. Nothing happens if the splash was never drawn.
     * activeInstance must already be set.
     */
    protected static void onApplicationDidFinishLaunching()
    {
    	if (framelayout != null) {
    		final  View logo = framelayout.findViewWithTag(SPLASH_TAG_LOGO);
    		final  View back = framelayout.findViewWithTag(SPLASH_TAG_BACK);
    		if (logo != null && back != null) { 
    			activeInstance.runOnUiThread(new Runnable() {
    			    @Override   
    			    public void run() {  
    			    	// The Handler is created inside the UI-thread runnable, so it binds to the
    			    	// main looper and the delayed fade also runs there.
    			    	new Handler().postDelayed(new Runnable() {  
    			    		public void run() {  
    			    			activeInstance.playSplashAnimation();
    			    		}  
    			    		}, activeInstance.SPLASH_DISPLAY_TIME);  
    			    }
    			});
    		} else {
    			if (back != null) {
    				framelayout.removeView(back);
    			}
    			if (logo != null) {
    				framelayout.removeView(logo);
    			}
    	    }
        }
    }
    
	/**
	 * Fades the whole content container from opaque to transparent over SPLASH_ANIMATION_TIME;
	 * when the animation ends, the two splash views are removed.
	 */
	private void playSplashAnimation()
	{   
		Log.v("devsplash", "playSplashAnimation");
		// The views are looked up before the animation starts, so the end listener removes exactly
		// these two.
		final  View viewlogo = framelayout.findViewWithTag(SPLASH_TAG_LOGO);
		final  View viewback = framelayout.findViewWithTag(SPLASH_TAG_BACK);
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(SPLASH_ANIMATION_TIME);
		animation.setAnimationListener(new Animation.AnimationListener() {

		
			@Override
			public void onAnimationStart(Animation arg0) {
		
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
		
			}
		
			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.v("devsplash", "playSplashAnimation onAnimationEnd");

				try {
					framelayout.removeView(viewlogo);
					framelayout.removeView(viewback);
				} catch (Exception e) {
					Log.v("devsplash", "devsplash error");
					e.printStackTrace();
				}
			}
		});
		framelayout.startAnimation(animation);
	}
	
       // here you override onCreateView from Coc2dxActivity.
    @Override
   	public Cocos2dxGLSurfaceView onCreateView(){
   		glSurfaceView = new  Cocos2dxGLSurfaceView(this);
   		// Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
   		// stencil buffer.
   		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8); 
   		return glSurfaceView;
   	}
    
    @Override
    protected void onDestroy() {
    	
    	// Lifecycle events go through activeInstance, which is this activity once onCreate has
    	// run.
    	activeInstance.trackEvent("ON_DESTROY", "adjust", "");
        activeInstance.trackEvent("ON_DESTROY", "chartboost", "");
        activeInstance.trackEvent("ON_DESTROY", "appsflyer", "");
        
    	super.onDestroy();

        // The process exits only when the activity is really finishing, not when it is recreated.
        // Ending the process also resets static fields such as has_splash_logo and activeInstance.
        if (isFinishing()) {
            SdkMgr.destroyInst();
            System.exit(0);
        }
    	}
    
    @Override
    protected void onStart() {
    	Log.v("AdvanceDino", "onStart");
    	// Events are reported before the superclass call, and the SDK is told about the lifecycle
    	// step after it.
    	activeInstance.trackEvent("ON_START", "adjust", "");
        activeInstance.trackEvent("ON_START", "chartboost", "");
        activeInstance.trackEvent("ON_START", "appsflyer", "");
    	
        super.onStart();
        SdkMgr.getInst().handleOnStart();
    }
    
    @Override
    protected void onPause() {
    	Log.v("AdvanceDino", "onPause");
    	
    	activeInstance.trackEvent("ON_PAUSE", "adjust", "");
        activeInstance.trackEvent("ON_PAUSE", "chartboost", "");
        activeInstance.trackEvent("ON_PAUSE", "appsflyer", "");
    	
        super.onPause();
        SdkMgr.getInst().handleOnPause();
    }
    
    @Override
    protected void onStop() {
    	Log.v("AdvanceDino", "onStop");
    	
    	activeInstance.trackEvent("ON_STOP", "adjust", "");
        activeInstance.trackEvent("ON_STOP", "chartboost", "");
        activeInstance.trackEvent("ON_STOP", "appsflyer", "");
    	
    	super.onStop();
        SdkMgr.getInst().handleOnStop();
    }
    
    
    
    @Override
	protected void onResume() {
    	Log.v("AdvanceDino", "onResume");

    	activeInstance.trackEvent("ON_RESUME", "adjust", "");
        activeInstance.trackEvent("ON_RESUME", "chartboost", "");
        activeInstance.trackEvent("ON_RESUME", "appsflyer", "");
    	
        super.onResume();
        SdkMgr.getInst().handleOnResume();
	}
    
    @Override
	public void onBackPressed() {
    	Log.v("AdvanceDino", "onBackPressed");
    	
    	activeInstance.trackEvent("ON_BACKPRESSED", "adjust", "");
        activeInstance.trackEvent("ON_BACKPRESSED", "chartboost", "");
        activeInstance.trackEvent("ON_BACKPRESSED", "appsflyer", "");
    	
    	super.onBackPressed();
	}
    
    /**
     * Static entry point for callers without an instance. It throws if activeInstance has not been
     * set yet.
     */
    public static void  adTrackEvent(String tag, String key, String value)
    {
    	Log.v("AdvanceDino", "adTrackEvent tag = " + tag + ",key = " + key + ",value = " + value);
    	activeInstance.trackEvent(tag, key, value);
    }
    
    /**
     * Wraps the key and value in a one-entry map, so each call reports the tag for one channel.
     * The third argument is always null here.
     */
    private  void  trackEvent(String tag, String key, String value)
    {
    	Log.v("AdvanceDino", "trackEvent tag = " + tag + ",key = " + key + ",value = " + value);
    	Map<String,String> chnlDtl = new  HashMap<String,String>();
		chnlDtl.put(key, value);
    	AdvertMgr.getInst().trackEvent(tag,chnlDtl,null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      	SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Message codes that tell mHandler which kind of update dialog to build.
     */
    private static final int MSG_MessageBox_Forced = 1;
    private static final int MSG_MessageBox_Select = 2;
    // Handle message box
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Forced update: there is only an OK button, which reports true to native code and
			// opens the update URL.
			case MSG_MessageBox_Forced: {
				final DialogData data = (DialogData)msg.obj;
				final String str_url = data.url;
				new AlertDialog.Builder(activeInstance)
				    .setTitle(data.title)
				    .setMessage(data.message)
				    .setCancelable(false)
					.setPositiveButton(Cocos2dxActivity.getContext().getString(R.string.ok_button),
						new DialogInterface.OnClickListener(){
							// ok listener
							public void onClick(DialogInterface dialog, int which) {
								  Intent i = new Intent(Intent.ACTION_VIEW);
								  activeInstance.runOnGLThread(new Runnable() {
								        @Override
								        public void run() {
								        	onUserChooseUpdateOrNot(true);
								        }
								  });
					              i.setData(Uri.parse(str_url));
					              Cocos2dxActivity.getContext().startActivity(i);
							}
						})
					.show(); 
				break;
			}
			// Optional update: OK behaves as in the forced case, while the later button reports
			// false and opens nothing.
			case MSG_MessageBox_Select: {
				final DialogData data = (DialogData)msg.obj;
				final String str_url = data.url;
				new AlertDialog.Builder(activeInstance)
				    .setTitle(data.title)
				    .setMessage(data.message)
				    .setCancelable(false)
					.setPositiveButton(Cocos2dxActivity.getContext().getString(R.string.ok_button),
						new DialogInterface.OnClickListener(){
							// ok listener
							public void onClick(DialogInterface dialog, int which) {
								  activeInstance.runOnGLThread(new Runnable() {
								        @Override
								        public void run() {
								        	onUserChooseUpdateOrNot(true);
								        }
								  });
								  Intent i = new Intent(Intent.ACTION_VIEW);
					              i.setData(Uri.parse(str_url));
					              Cocos2dxActivity.getContext().startActivity(i);
							}
						})
					.setNegativeButton(Cocos2dxActivity.getContext().getString(R.string.later_button),
						new DialogInterface.OnClickListener() {
							//  cancel listener
							public void onClick(DialogInterface dialog, int which) {
								activeInstance.runOnGLThread(new Runnable() {
								        @Override
								        public void run() {
								        	onUserChooseUpdateOrNot(false);
								        }
								});
							}
						})
					.show();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Text and target URL for an update dialog; the two-argument constructor leaves url empty.
	 */
	public static class DialogData{
		public String title;
		public String message;
		public String url;
		public DialogData(String title, String message) {
			this.title = title;
			this.message = message;
			this.url = "";
		}
		public DialogData(String title, String message, String url) {
			this.title = title;
			this.message = message;
			this.url = url;
		}
	}
	
	/**
	 * Chooses the forced or the optional dialog and posts it with the localised title and detail
	 * texts, so the caller need not be on the handler's thread.
	 */
	public static void ShowDialog(boolean is_forced, String str_url){
        Message msg = new Message();
        if(is_forced) {
        	msg.what = MSG_MessageBox_Forced;
        } else {
        	msg.what = MSG_MessageBox_Select;
	    }
	    msg.obj = new DialogData(getContext().getString( R.string.New_APP_Available_Title)
	    		                ,getContext().getString(R.string.New_APP_Available_Detail)
	    		                ,str_url);
	    mHandler.sendMessage(msg);
	}
	
    /**
     * Blocking GET that returns the body as a string only for status 200 and an empty string for
     * any other status. Network and protocol errors propagate to the caller.
     */
    public static String syncGetData(String strurl) throws ClientProtocolException, IOException {
		String result = "";
		HttpGet httpRequest= new HttpGet(strurl);
		HttpClient httpclient= new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if(httpResponse.getStatusLine().getStatusCode()==200) {
			result = EntityUtils.toString(httpResponse.getEntity());
		}
		httpclient.getConnectionManager().shutdown();
		return result;
	}
    
    /**
     * Opens the URL in whichever app handles ACTION_VIEW, starting from the Cocos2dx context.
     */
    public static void openURL(String url)
    {
    	Intent intent= new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getContext().startActivity(intent);
    }

    
    public static final String YI_XIN_APP_ID = "YOUR_YIXIN_APP_ID";

    public static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static IYXAPI yxApi = null;

    private static IWXAPI wxApi = null;

    /**
     * Returns the type followed by the current milliseconds, or only the milliseconds when type is
     * null, so that requests are tagged by time.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Decodes the image file and sends it with a 200x200 thumbnail. yxApi is set in onCreate, so
     * that must have run first.
     */
    public static void shareToYiXin(String comment, String picture) throws IOException {
        Log.v("devshare", comment + ": " + picture);
        FileInputStream fis = new FileInputStream(picture);
        Bitmap bmp = BitmapFactory.decodeStream(fis);
        fis.close();

        YXImageMessageData imgObj = new YXImageMessageData(bmp);

        YXMessage msg = new YXMessage();
        msg.messageData = imgObj;
        msg.description = comment;
        msg.comment = comment;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
        // The full bitmap is recycled as soon as the thumbnail has been made from it.
        bmp.recycle();
        msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = 1;
        yxApi.sendRequest(req);
    }

    /**
     * Compresses to JPEG at quality 50. Recycling afterwards is possible because the compressed
     * bytes are already in the stream.
     */
    public static byte[] bmpDataToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        if (needRecycle)
            bmp.recycle();

        byte[] result = output.toByteArray();
        try { output.close(); } catch (Exception e) { e.printStackTrace(); }
        return result;
    }
    
    /**
     * Halves the image before sending, so a 1280x720 picture becomes 640x360. The thumbnail is a
     * 150x150 JPEG whose bitmap bmpDataToByteArray recycles.
     */
    public static void shareToWeiXin(String comment, String picture) throws IOException {
        Log.v("devshare", comment + ": " + picture);
        FileInputStream fis = new FileInputStream(picture);
        Bitmap fullBmp = BitmapFactory.decodeStream(fis);
        fis.close();
        int w = (int)(fullBmp.getWidth() * 0.5);
        int h = (int)(fullBmp.getHeight() * 0.5);
        Bitmap bmp = Bitmap.createScaledBitmap(fullBmp, w, h, true);

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.description = comment;
        msg.thumbData = bmpDataToByteArray(
        		Bitmap.createScaledBitmap(bmp, 150, 150, true)
        		, true);
        
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = 1;
        wxApi.sendReq(req);
        
        // Logs the byte sizes of the image and thumbnail data that were sent.
        Log.v("devshare", "png: " + imgObj.imageData.length );
        Log.v("devshare", "thumb png: " + msg.thumbData.length );
    }
    
    /////////////////////////////////////////
    //////////////// Misc ////////////////
    /////////////////////////////////////////
    public static void ConnectionFailedShowAlert() {
    	activeInstance.runOnUiThread(new Runnable() {
		    @Override   
		    public void run() {  
		    	new AlertDialog.Builder(activeInstance)
		    	    .setTitle("Connection Error")
		    	    .setMessage("Can't connect to server, please reload game")
		    	    .setCancelable(false)
		    		.setPositiveButton(Cocos2dxActivity.getContext().getString(R.string.ok_button),
		    			new DialogInterface.OnClickListener(){
		    				// ok listener
		    				public void onClick(DialogInterface dialog, int which) {
		    					activeInstance.runOnGLThread(new Runnable() {
		    					        @Override
		    					        public void run() {
		    					        	reloadGame(true);
		    					        }
		    					});
		    				}
		    			})
		    		.show();
		    }
    	});
    }
}

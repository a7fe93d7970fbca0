/*
 * Bridges the game's native code to the SDK reached through SdkMgr.getInst(). Native code calls
 * the static nt* and property methods, and SDK events come back through listeners that forward
 * them to private native callbacks. ntInit stores the activity that the exit listener and the
 * channel dialog rely on, and it defers the init-finished callback to the GL thread. Sharing
 * decodes an image file, halves its size and hands it to the SDK, or reports failure to native
 * code directly if the image can't be decoded.
 */
package com.netease.unisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class NtUniSdkWrapper {

	/**
	 * Only ntInit sets this field. The exit listener skips finish() while it is null, and
	 * chooseOrderChannel needs it to be set.
	 */
	private static Activity m_Activity = null;

	/**
	 * The field is static, so the channel picked in one dialog is preselected the next time a
	 * dialog opens. It starts at the first entry.
	 */
	private static int selectedOrderCahnnelIndex = 0;
	
	public static void ntInitDebugMode(Context context) {
		Properties  props = new Properties();
		// Any failure to open or parse the asset goes to the catch, which turns debug mode off and
		// returns before the property lookup.
		try (InputStream in = context.getAssets().open("gameConfig.properties")) {
			props.load(in);
		} catch (Exception e) {
			Log.d("NtUniSdk", "gameConfig.properties not found, DebugMode = " + false);
			SdkMgr.getInst().setDebugMode(false);			
			return;
		}
		String debugValue = props.getProperty("debug", "false");
		// Only a case-insensitive "true" enables debug. For example, "TRUE" gives true, "yes" or
		// "1" give false, and a missing key falls back to "false".
		boolean debugMode = debugValue.equalsIgnoreCase("true");
		Log.d("NtUniSdk", "gameConfig.properties debug = " + debugValue + " DebugMode = " + debugMode);
		SdkMgr.getInst().setDebugMode(debugMode);
	}
    // listeners are registered with callback thread mode 2
    public static void ntInitCallback() {
        // Each listener logs the SDK event and passes its argument unchanged to the matching
        // native method.
        SdkMgr.getInst().setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int loginCode) {
                Log.d("NtUniSdk", "loginDone " + loginCode);
                onLoginDone(loginCode);
            }
        }, 2);
        SdkMgr.getInst().setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                Log.d("NtUniSdk", "orderCheckDone");
                onOrderCheckDone(orderInfo);
            }
        }, 2);
        SdkMgr.getInst().setLogoutListener(new OnLogoutDoneListener() {
            @Override
            public void logoutDone(int logoutCode) {
                Log.d("NtUniSdk", "logoutDone " + logoutCode);
                onLogoutDone(logoutCode);
            }
        }, 2);
        SdkMgr.getInst().setContinueListener(new OnContinueListener() {
            @Override
            public void continueGame() {
                Log.d("NtUniSdk", "continueGame");
                onContinueDone();
            }
        }, 2);
        SdkMgr.getInst().setExitListener(new OnExitListener() {
            @Override
            public void exitApp() {
            	
                Log.d("NtUniSdk", "exitApp");
                // Native code is told first, then the SDK exits, and then the stored activity is
                // finished if one is set.
                onExitDone();
                SdkMgr.getInst().exit();
                if (m_Activity != null) {
                	m_Activity.finish();
                }
            }
			// This is left empty, so a failure to open the exit view sends nothing to native code.
			@Override
			public void onOpenExitViewFailed() {
			}
        }, 2);
        SdkMgr.getInst().setShareListener(new OnShareListener() {
            @Override
            public void onShareFinished(boolean isShareOk) {
                Log.d("NtUniSdk", "onShareFinished " + isShareOk);
                onShareDone(isShareOk);
            }
        }, 2);
    }

    public static void ntInit(Activity activity) {
    	m_Activity = activity;
        // These properties are set before SdkMgr.ntInit runs, so they are already in place when
        // initialization starts.
        SdkMgr.getInst().setPropStr("iscocos2d", "true");
        SdkMgr.getInst().setPropStr("GAME_INNER_SWITCH_USER", "true");
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {                        
            @Override
            public void finishInit(int initCode) {
                Log.d("NtUniSdk finishInit", "NtUniSdk finishInit");
                // 在游戏线程
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onFinishInit(initCode);
                    }
                });
            }
        });
    }

    public static void ntLogin(int cbThreadMode){
        Log.d("NtUniSdk", "ntLogin");
        // No result is returned here; the login result arrives through the loginDone listener set
        // in ntInitCallback.
        SdkMgr.getInst().ntLogin();
    }

    public static void ntCheckOrder(OrderInfo orderInfo, int cbThreadMode){
        Log.d("NtUniSdk", "ntCheckOrder called");
        
        // The outcome arrives later through orderCheckDone, which passes the OrderInfo to native
        // onOrderCheckDone.
        SdkMgr.getInst().ntCheckOrder(orderInfo);
    }

    private static void chooseOrderChannel(String title, String channel1, String channel2, String okText, String cancelText, final String pid) {
    	// The dialog always lists exactly two channels, so the index reported to native code is 0
    	// or 1.
    	final String[] channelNames = new String[] {channel1, channel2};
	    // AlertDialog must be built and shown on the UI thread, so the whole dialog is posted
	    // there.
	    m_Activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
		    	new AlertDialog.Builder(m_Activity).setTitle(title)
		    		.setSingleChoiceItems(channelNames, selectedOrderCahnnelIndex, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {	    	        	
						Log.d("NtUniSdk", "onClick selectedOrderCahnnelIndex = " + which);
						// This only records the choice; nothing reaches native code until the
						// positive button is pressed.
						selectedOrderCahnnelIndex = which;
					}
				}).setPositiveButton(okText, new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
				    	m_Activity.runOnUiThread(new Runnable() {
				    		@Override
				    		public void run() {
				    		    Log.e("NtUniSdk", "SdkMgr.getInst().ntCheckOrder(orderInfo);");
				    			// Sends the last selected index together with the pid given to
				    			// this method. For example, picking channel2 and then OK sends 1
				    			// and pid.
				    			onChooseOrderChannelDone(selectedOrderCahnnelIndex, pid);
				    		}
				    	});

					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {		
					// Cancel sends no callback to native code, and the selected index keeps its
					// last value.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	        }   
	    });
    }
    
    private static native void onChooseOrderChannelDone(int selectedOrderCahnnelIndex, String pid);

    public static void ntLogout(int cbThreadMode){
        Log.d("NtUniSdk", "ntLogout");
        SdkMgr.getInst().ntLogout();
    }

    public static void ntOpenManager(){
        Log.d("NtUniSdk", "ntOpenManager");
        SdkMgr.getInst().ntOpenManager();
    }

    public static void ntSetFloatBtnVisible(boolean visible){
        SdkMgr.getInst().ntSetFloatBtnVisible(visible);
    }

    public static void ntOpenPauseView(int cbThreadMode){
        Log.d("NtUniSdk", "ntOpenManager");
        SdkMgr.getInst().ntOpenPauseView();
    }

    public static void ntOpenExitView(int cbThreadMode){
        Log.d("NtUniSdk", "ntOpenExitView");
        SdkMgr.getInst().ntOpenExitView();
    }

    public static String getPropStr(String name) {
    	return SdkMgr.getInst().getPropStr(name);
    }
    
    public static void setPropStr(String name, String value) {
    	SdkMgr.getInst().setPropStr(name, value);
    }
    
    public static int getPropInt(String name) {
    	return SdkMgr.getInst().getPropInt(name, -1);
    }
    
    public static void setPropInt(String name, int value) {
    	SdkMgr.getInst().setPropInt(name, value);
    }

    public static boolean hasLogin(){
        return SdkMgr.getInst().hasLogin();
    }

    public static String getChannel() {
    	return SdkMgr.getInst().getChannel();
    }
    
    public static String getAppChannel() {
    	return SdkMgr.getInst().getAppChannel();
    }
    
    public static String getPlatform(){
        return SdkMgr.getInst().getPlatform();
    }

    public static void exit(){
        SdkMgr.getInst().exit();
    }


    private static native void onFinishInit(int result);

    private static native void onLoginDone(int loginCode);

    private static native void onOrderCheckDone(OrderInfo orderInfo);

    private static native void onLogoutDone(int logoutCode);

    private static native void onContinueDone();

    private static native void onExitDone();
    
    private static native void onShareDone(boolean result);
    
    public static void ntShareTextImage(final String comment, 
                                         final String pictrue) throws IOException {
    	Log.v("dev_b", "ntShare comment =" + comment + ", pictrue = " + pictrue);
    	ShareInfo shareInfo = new ShareInfo();
    	shareInfo.setType("TYPE_IMAGE");
    	// bmp stays null if the file can't be opened or decoded, and that null routes to the
    	// failure branch below.
    	Bitmap bmp = null;
        // TODO: 内存优化，可以利用 native的接口得到png数据，创建bmp
        try (FileInputStream fis = new FileInputStream(pictrue)) {
			// decodeStream returns null for unreadable data, and the getWidth call then throws
			// into the catch, which leaves bmp null.
			Bitmap    fullBmp = BitmapFactory.decodeStream(fis);
			// Both sides are halved and truncated, so a 1081x1920 image becomes 540x960.
			int width=(int)(fullBmp.getWidth()*0.5);
			int height=(int)(fullBmp.getHeight()*0.5);
			bmp=Bitmap.createScaledBitmap(fullBmp, width, height, true);
        }catch(Exception e){
        	e.printStackTrace();
        }
        if (bmp != null) {
        	shareInfo.setText(comment);
	    	shareInfo.setShareBitmap(bmp);
	    	SdkMgr.getInst().ntShare(shareInfo);
        } else {
        	// Failure goes straight to native onShareDone(false) without calling the SDK; the
        	// share listener uses the same native callback.
        	onShareDone(false);
        }
    }
    
	// 显示Leaderboard
	public static void ntDisplayLeaderboard(final String leaderBoardId) {
		// Only logs the id; nothing is sent to the SDK.
		Log.v("NtUnisdkWrapper", "ntDisplayLeaderboard " + leaderBoardId);
	}

	// 上传成就
	public static void ntUpdateAchievement(String achievenmentId, int step) {
		Log.v("NtUnisdkWrapper", "ntUpdateAchievement, achievenmentId = " + achievenmentId + ", step = " + step);
	}

	// 显示成就
	public static void ntDisplayAchievement() {
		Log.v("NtUnisdkWrapper", "ntDisplayAchievement");
	}
	
	public static void ntUpdateRankByType(String rankType, double score) {
		Log.v("NtUnisdkWrapper", "ntDisplayAchievement, rankType = " + rankType + ", score = " + score);
		// Unlike the leaderboard and achievement methods above, this one does forward the rank
		// type and score to the SDK.
		SdkMgr.getInst().ntUpdateRank(rankType, score);
	}
	
	public static String getSdkVersion() {
		Log.d("NtUnisdk", "getSdkVersion");
		Log.d("NtUnisdk", "version = " + SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel()));
		// Looks up the SDK version for the current channel; the log line above repeats the same
		// lookup.
		return SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel());
	}
}

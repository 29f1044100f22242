package com.selrarel.android.library.tools;

import android.util.Log;

import com.selrarel.android.library.webservices.SwSdk;

/**
 *
 * @category LogSystem
 * <b> The goal of this class is to facilitate the reading of logs coming from the android library.</b>
 * Every log of the library uses the LOG_SDK tag, so filter by that string.
 * Use those functions to bind Log and Logcat, for example when you send a web service request.
 */
public class SwLogLibrary {
	/**
	 * Every library log uses this tag, so filtering on it shows only library output.
	 */
	public static final String TAG 						= "LOG_SDK";
	public static final Boolean LOG_LIBRARY_WS_CALL 	 	= true;
	public static final Boolean LOG_LIBRARY_WS_RESULT 	 	= true;
	public static final Boolean LOG_LIBRARY_DEBUG 	 		= true;
	public static final Boolean LOG_LIBRARY_VERBOSE 		= true;
	public static final Boolean LOG_LIBRARY_ERROR 			= true;
	public static final Boolean LOG_LIBRARY_INFO 			= true;
	public static final Boolean LOG_LIBRARY_WARNING 		= true;
	public static final Boolean LOG_LIBRARY_WTF 			= true;
	public static final Boolean LOG_LIBRARY_BENCH 			= true;
	
	/**
	 * Most levels are gated by SwSdk.DEBUG and their flag; w and e always log.
	 */
	public static void d(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_DEBUG){
			Log.d(TAG, msg);
		}
	}
	
	public static void w(String msg) {
		// Always logged, regardless of DEBUG
		Log.w(TAG, msg);
	}
	
	public static void i(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_INFO){
			Log.i(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		// Always logged, regardless of DEBUG
		Log.e(TAG, msg);
	}
	
	public static void v(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_VERBOSE){
			Log.v(TAG, msg);
		}
	}
	
	public static void wtf(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_WTF){
			Log.wtf(TAG, msg);
		}
	}
	
	/**
	 * Benchmark lines go out at debug level, so filter by message text rather than level.
	 */
	public static void bench(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_BENCH){
			Log.d(TAG, msg);
		}
	}
	
	public static void ws(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_WS_CALL){
			Log.i(TAG, msg);
		}
	}
	
	public static void wsr(String msg) {
		if(SwSdk.DEBUG && LOG_LIBRARY_WS_RESULT){
			Log.v(TAG, msg);
		}
	}
	
	/**
	 * Requires SwSdk.getContext() to be set; the resource id must name a string.
	 */
	public static void alertMsg(int ressource){
		Log.e(TAG, SwSdk.getContext().getResources().getString(ressource));	
	}
}

package com.selrarel.android.library.webservices;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selrarel.android.library.services.SwCheckaliveIntentService;
import com.selrarel.android.library.services.SwDownloadCoverIntentService;
import com.selrarel.android.library.services.SwDownloadIntentService;
import com.selrarel.android.library.tools.AESCrypter;
import com.selrarel.android.library.tools.SwOfflineManager;

/**
 * Selrarel is used to connect to webservice and to system.<br>
 * It is used to connect to streaming servers, to provide tracks and covers of
 * the web services.
 * <p>
 * <b>Singleton what is the root of the Selrarel SDK.</b>
 * <p>
 * For initialization of the SDK, you <b>must</b> call the method {@link #initSdk(Context, String, String)}
 * that can create the singletons and set the web services base urls.
 * To check that SDK is initialized, you can call the method SwTools.getSdkInitialized().
 * </p>
 */
public class SwSdk {

	/**
	 * Indicate if we want debug mode for log messages.
	 */
	public static Boolean DEBUG = false;

	/**
	 * Name of the Sdk (Selrarel Sdk)
	 */
	private static final String SDK_NAME = "SELRAREL_SDK";

	/**
	 * Version of the SDK.
	 */
	private static final String SDK_VERSION = "1.0";

	private static Context sContext;
    private static String _imgBaseUrl;

	private static RequestQueue requestQueue;

    private static SwSdk _instance;

    /**
     * The instance of unique Sdk
     *
     * @return the unique SwSdk instance
     */
    public static SwSdk getInstance() {
        // Lazy and not synchronized; concurrent first calls from several threads could each create
        // an instance.
        if(_instance == null)
            _instance = new SwSdk();

        return _instance;
    }

    /**
     * Instantiate the volley request, inititialize the AESCrypter and
     * the unique SwOfflineManager.
     *
     * @param c is the context application
     * @param wsBaseUrl is the url base for webservices
     * @param imgBaseUrl is the url base for images base
     */
    public void initSdk(Context c, String wsBaseUrl, String imgBaseUrl){

        // if not initialized
        if (!SwTools.getSdkInitialized()) {

            // The flag is set before the service check, so a failed check still counts as
            // initialized and later calls to initSdk do nothing.
            SwTools.setSdkInitialized(true);

            sContext = c;

            // test if services are ok
            if(!SwTools.checkServices(SwCheckaliveIntentService.class, SwDownloadIntentService.class, SwDownloadCoverIntentService.class)){
                // When the services check fails, the base URLs, offline manager, AES and request
                // queue are never set up, so getRequestQueue returns null.
                SwTools.setSdkServicesInitialized(false);
            }else {
                SwTools.setWsBaseURL(wsBaseUrl);
                SwTools.setImgBaseURL(imgBaseUrl);

                _imgBaseUrl = imgBaseUrl;

                // offline manager init
                SwOfflineManager.getInstance().init(c);

                // AES init
                AESCrypter.getInstance().init();

                // Volley.newRequestQueue is given the context passed in, which the queue keeps for
                // the life of the process.
                setRequestQueue(Volley.newRequestQueue(sContext));

                // set package name parent
                SwTools.setPackageNameParentApplication(sContext.getApplicationContext().getPackageName());
            }
        }
    }

	/**
	 * To get the network SDK name.
	 *
	 * @return The network SDK name.
	 */
	static public String getSdkName() {
		return SDK_NAME;
	}

	/**
	 * To get the network SDK version.
	 *
	 * @return The network SDK version.
	 */
	static public String getSdkVersion() {
		return SDK_VERSION;
	}

	/**
	 * Return the context of the application.
	 * The SDK uses it to read the app preferences for example.
	 *
	 * @return The context of the original application.
	 */
	public static Context getContext() {
		// Null until initSdk has been called; it holds the context as given, so passing an
		// application context avoids keeping an activity alive.
		return sContext;
	}

    /**
     * Return the base url for images
     *
     * @return base url of images
     */
    public static String getImgBaseURL() {
        return _imgBaseUrl;
    }

	/**
	 * Get the {@link RequestQueue} for Volley
	 * 
	 * @return The {@link RequestQueue} for Volley
	 */
	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	private static void setRequestQueue(RequestQueue value) {
		SwSdk.requestQueue = value;
	}
}

package com.selrarel.android.library.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;
import com.selrarel.android.library.webservices.SwSdk;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Two-level image cache for Volley: an in-memory LRU sized to an eighth of the heap, plus an
 * optional disk LRU once initRomCache is called. Offline covers bypass both and are decoded from
 * their stored file.
 */
public class SwImageCache implements ImageLoader.ImageCache
{

	/**
	 * Not synchronized; getInstance and the constructor assume calls from one thread, typically
	 * the UI thread.
	 */
	private static SwImageCache _instance = null;	
	private static ImageLoader imgLoader 		= null;
	private DiskImageCache		romCache 		= null;
	
	private static final String prefixHttp 		= "http";
	
	/**
	 * Keyed by ImageView.hashCode so a view reused for a new URL can cancel its pending request
	 * first.
	 */
	private HashMap<Integer, ImageLoader.ImageContainer> imageViewQueries = new HashMap<Integer, ImageLoader.ImageContainer>(30);
	
	// Configuration RAM
	private final static int DEFAULT_CACHE_SIZE = (int) Runtime.getRuntime().maxMemory() / 8;
	private RamImageCache ramCache = new RamImageCache();

	/**
	 * Constructor
	 * Creates the shared ImageLoader if it does not exist yet.
	 * 
	 */
	public SwImageCache(){
		if(imgLoader == null){			
			// The loader is static and bound to whichever instance is constructed first, so every
			// later instance reads and writes that first instance's caches.
			imgLoader = new ImageLoader(SwSdk.getRequestQueue(), this);
		}
	}
	
	/**
	 *  Singleton to avoid to recreate new Instance
	 * @return SwImageCache
	 */
	public static SwImageCache getInstance()
	{
		if(_instance == null){
			_instance = new SwImageCache();
		}
		
		return _instance;
	}
	
	/**
	 * Initializes the disk cache.
	 * Ram Cache is mandatory but the ROM CACHE not
	 * @param context
	 */
	public void initRomCache(Context context){
	    romCache = new DiskImageCache(context);
	}
	
	/**
	 * Return the Image Loader Instance 
	 * @return imgLoader
	 */
	public ImageLoader getImgLoader(){
		return imgLoader;
	}
	
	/**
	 *  Return an Image Container, the result of the Volley caching calls. An offline cover is set directly on the <code>ImageView</code>.
	 *  <b> BE CAREFUL : </b> you need to <code>requesteContainerInstance.cancelRequest();</code> in your <code>onDestroy</code> method.
	 * @param pUrl
	 * @param pImageView
	 * @param pDefaultImgResId
	 * @param pErrorImgResId
	 * @return <code>ImageContainer</code> the ImageContainer to control the image request
	 */
	public ImageLoader.ImageContainer getImageWithCache(String pUrl, ImageView pImageView, int pDefaultImgResId, int pErrorImgResId){
		// We create and return the Image Container
		ImageLoader.ImageContainer container = null;
		
		// Throws NullPointerException on a null URL; an empty URL returns null without touching
		// the view.
		if(!pUrl.isEmpty()){
			// Prepare the COVER URL
			String coverUrlFormated = formatCoverURL(pUrl);
			
			SwDataOfflineCoverReference coverOffline = SwOfflineManager.getInstance().isCoverInOffline(coverUrlFormated);
			if(coverOffline != null){
				if(SwSdk.DEBUG){
					SwLogLibrary.i("COVER AVAILABLE IN OFFLINE");
				}
				
				File imgFile = new	File(coverOffline.getCoverFilePath());
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				// Offline path returns a null container, so callers must handle null before
				// calling cancelRequest.
				pImageView.setImageBitmap(myBitmap);
			}else{
				if(SwSdk.DEBUG){
					SwLogLibrary.w("COVER NOT AVAILABLE IN OFFLINE");
				}
				
				try{
					// We make the load
					container = imgLoader.get(coverUrlFormated, ImageLoader.getImageListener(pImageView, pDefaultImgResId, pErrorImgResId));
				}catch(Exception e){
					// Any failure starting the request shows the error image and leaves the
					// container null.
					pImageView.setImageResource(pErrorImgResId);
				}
			}
		}
		
		return container;
	}
	
	/**
	 * Unlike getImageWithCache, a null URL is a no-op, offline bitmaps are kept in the RAM cache,
	 * and imageView or listener may be null.
	 */
	public void loadImageView(ImageView imageView, String urlArt, ImageLoader.ImageListener listener){
		if(urlArt != null){
			String coverUrlFormated = formatCoverURL(urlArt);
			
			SwDataOfflineCoverReference coverOffline = SwOfflineManager.getInstance().isCoverInOffline(coverUrlFormated);
			if(coverOffline != null){
				if(SwSdk.DEBUG){
					SwLogLibrary.i("COVER AVAILABLE IN OFFLINE");
				}
				
				Bitmap myBitmap = ramCache.getBitmap(coverUrlFormated);
				if(myBitmap == null){
					File imgFile = new	File(coverOffline.getCoverFilePath());
					myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					ramCache.putBitmap(coverUrlFormated, myBitmap);
				}
				
				if(imageView != null)
					imageView.setImageBitmap(myBitmap);
				
				if(listener != null)
					listener.onResponse(imgLoader.new ImageContainer(myBitmap, null, null, null), true);
			}else{
				if(SwSdk.DEBUG){
					SwLogLibrary.w("COVER NOT AVAILABLE IN OFFLINE");
				}
				
				// Let cache the query for allow to cancel request
				if(imageView != null){
					// Cancels the previous request for this view so a late response cannot
					// overwrite the new image.
					ImageLoader.ImageContainer oldContainer = imageViewQueries.get(imageView.hashCode());
					if(oldContainer != null){
						oldContainer.cancelRequest();
					}
				}
				
				ImageLoader.ImageContainer container = imgLoader.get(coverUrlFormated, new SwImageListener(imageView, listener));
				if(imageView != null)
					imageViewQueries.put(imageView.hashCode(), container);
			}
		}
	}
	
	/**
	 * LRU measured in bytes: the limit is maxMemory/8, so a 64 MB heap gives 8 MB.
	 */
	private class RamImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        public RamImageCache() {
        	super(DEFAULT_CACHE_SIZE);
    	}
        
        @Override
        protected int sizeOf(String key, Bitmap value)
        {
            // Return the size of the Image for memory optimisation
            return value.getRowBytes() * value.getHeight();
        }

        @Override 
        public Bitmap getBitmap(String url)	{
        	Bitmap bmp = get(url);
            
            // Checks if the bitmap is recycled
            if (null != bmp && bmp.isRecycled()){
            	bmp = null;
            }
            
            return bmp;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    	}
        
        @Override
        public void putBitmap(String url, Bitmap bitmap){
        	// LruCache rejects null keys and values, so those puts are skipped.
        	if(url != null && bitmap != null){
        		put(url, bitmap);
        	}
        }
    }
	
	/**
	 * Allow to create an MD5 hashed filename of the Requested URL (like a KEY).
	 * @param input
	 * @return
	 * @hide
	 */
    public String getCoverNameMD5(String input) {
        String s;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5 Hash
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 keeps the digest positive, so toString(16) has no minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            // Left-pad with zeros up to 32 characters
            while (md5.length() < 32) md5 = "0" + md5;

            // Return digest string
            s = md5;
        } catch (NoSuchAlgorithmException e) {
            // Callers then pass a null key to DiskLruCache.
            s = null;
        }
        
        return s; 
    }
    
    /**
     * Format the Cover link in function of the link type (ABSOLUTE or RELATIVE).
     * ABSOLUTE cover link start also by HTTP, but the relative not
     * @param pCoverURL
     * @return String
     */
    public String formatCoverURL(String pCoverURL){
    	String url = "";
    	// Any string starting with "http", including "https", is used as is; everything else is
    	// appended to the image base URL.
    	if(pCoverURL.startsWith(prefixHttp)){
			// This is an absolute URL
			url = pCoverURL;
		}else{
			// This is a relative URL which based on the IMAGE BASE URL
			url = SwSdk.getImgBaseURL() + pCoverURL;
		}
    	
    	return url;
    }

	/**
	 * RAM first, then disk; a disk hit is promoted to RAM so the next read avoids decoding.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bmp = ramCache.get(url);
		if(bmp == null && romCache != null){
			bmp = romCache.getBitmap(url);
			if(bmp != null){
				ramCache.putBitmap(url, bmp);
			}
		}
		return bmp;
    }
	
	public void putBitmap(String url, Bitmap bitmap) {
		// Unlike RamImageCache.putBitmap, this calls put directly, so a null url or bitmap throws.
		ramCache.put(url, bitmap);
		if(romCache != null)
			romCache.putBitmap(url, bitmap);
    }
	
	/**
	 * A weak reference lets the view be collected while the request is pending; the caller's
	 * listener, often made just for this call, is held until the answer.
	 */
	private class SwImageListener implements ImageLoader.ImageListener {
		private WeakReference<ImageView> imageView;
		private ImageLoader.ImageListener listener;

		SwImageListener(ImageView imageView, ImageLoader.ImageListener listener){
			this.imageView = new WeakReference<ImageView>(imageView);
			this.listener = listener;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// The query entry is cleared before callbacks so a finished request is never cancelled
			// later.
			deleteQueriesEntry();
			if(listener != null) listener.onErrorResponse(error);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			deleteQueriesEntry();
			if(response.getBitmap() != null && imageView.get() != null){
				imageView.get().setImageBitmap(response.getBitmap());
			}
			// Responses without a bitmap, such as Volley's first immediate call on a miss, are not
			// forwarded.
			if(response.getBitmap() != null && listener != null) listener.onResponse(response, isImmediate);
		}
		
		private void deleteQueriesEntry(){
			if(imageView.get() != null){
				// If the view was already collected its entry stays in the map.
				imageViewQueries.remove(imageView.get().hashCode());
			}
		}
	}
	
	/**
	 * The ROM cache 
	 */
	private class DiskImageCache implements ImageLoader.ImageCache { 
	    private DiskLruCache mDiskCache; 
	    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG; 
	    private final int IO_BUFFER_SIZE = 8 * 1024; 
	    private int mCompressQuality = 70; 
	    private final int APP_VERSION = 1; 
	    private final int VALUE_COUNT = 1; 
	    
	    public DiskImageCache(Context context) { 
	    	try{
	    		final String cachePath = context.getCacheDir().getPath(); 
	    		final File diskCacheDir = new File(cachePath + File.separator + "img");
	    		diskCacheDir.mkdirs();
		    	
		    	// Leaves 30 MB free on the volume and caps the cache at 15 MB; with 40 MB free
		    	// that gives 10 MB, with 25 MB free it is negative and no disk cache is opened.
		    	long freeSpace = diskCacheDir.getFreeSpace() - 30 * 1024 * 1024;
		    	long cacheSize = Math.min(freeSpace, 15 * 1024 * 1024);
		    	
		    	// A null mDiskCache makes puts and gets no-ops, so the RAM cache keeps working.
		    	if(cacheSize > 0)
		            mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, cacheSize); 
		    	else
		    		Log.w("DiskImageCache", "Available space is null! No Hard Cache");
		    	
	    	}catch(IOException ex){
	            ex.printStackTrace(); 
	    	}
        }
	    
	    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)  throws IOException, FileNotFoundException {
            OutputStream out = null; 
            try { 
                out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE); 
                // Returns compress's result so the caller can abort the entry on failure; the
                // stream is closed either way.
                return bitmap.compress(mCompressFormat, mCompressQuality, out); 
            } finally { 
                if (out != null) { 
                    out.close(); 
                } 
            } 
	    }
	    
	    @Override 
	    public void putBitmap(String key, Bitmap data) {
	    	if(mDiskCache != null){
		        DiskLruCache.Editor editor = null; 
		        try { 
		            // The URL is hashed because DiskLruCache keys allow only a limited character
		            // set.
		            editor = mDiskCache.edit(getCoverNameMD5(key)); 
		            // edit returns null while another edit of the same key is in progress; this
		            // write is skipped.
		            if (editor == null) { 
		                return; 
		            } 

		            if (writeBitmapToFile(data, editor)) { 
		                mDiskCache.flush(); 
		                // Without commit or abort the entry stays locked and later edits of the
		                // key return null.
		                editor.commit(); 
		            } else { 
		                editor.abort(); 
		            } 
		        } catch (IOException e) { 
		            try { 
		                if (editor != null) { 
		                    editor.abort(); 
		                } 
		            } catch (IOException ignored) { 
	
		            } 
		        } 
	    	}
	    } 

	    @Override 
	    public Bitmap getBitmap(String key) {
	    	Bitmap bitmap = null; 
	    	if(mDiskCache != null){
		        DiskLruCache.Snapshot snapshot = null; 
		        try { 
		            
		            snapshot = mDiskCache.get(getCoverNameMD5(key)); 
		            if (snapshot == null) { 
		                return null; 
		            } 
		            final InputStream in = snapshot.getInputStream(0); 
		            if (in != null) { 
		                final BufferedInputStream buffIn =  new BufferedInputStream(in, IO_BUFFER_SIZE); 
		                bitmap = BitmapFactory.decodeStream(buffIn); 
		            } 
		        } catch (IOException e) { 
		            e.printStackTrace(); 
		        } finally { 
		            if (snapshot != null) { 
		                // Closing the snapshot releases its file handles; it is done even when
		                // decoding fails.
		                snapshot.close(); 
		            } 
		        } 
	    	}
	        return bitmap; 
	    }
	    
	    public void clearCache() { 
	        try { 
	        	// Throws NullPointerException if the disk cache was never opened; after delete the
	        	// cache cannot be used again.
	        	mDiskCache.delete(); 
	        } catch (IOException e) { 
	            e.printStackTrace(); 
	        } 
	    }
	  }
}

/*
 * Shows a remote image in an ImageView. A subclass supplies the size, format and placeholder, and
 * loadImage either draws a bitmap already held by SwImageCache or starts one request through its
 * ImageLoader with this view as listener. currentUrl and currentImageContainer together track what
 * is shown or loading. A new URL cancels the older request, and onErrorResponse resets both so the
 * same URL can be requested again. Every drawn bitmap goes through setLoadedBitmap, which applies
 * the chosen scale type and notifies the listener.
 */
package fr.teltaria.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import fr.teltaria.android.application.DeviceData;
import com.selrarel.android.library.tools.SwImageCache;
import fr.teltaria.android.utils.BaseUtils;

/**
 * ImageView loading a bitmap by URL through the shared SwImageCache, ignoring responses for
 * URLs it no longer shows.
 */
public abstract class HttpImageView extends ImageView implements ImageLoader.ImageListener {

    protected static final String TAG = "HttpImageView";
    /**
     * Handle of the request started by loadImage. It is not cleared after a success, only on
     * error, on an empty URL, or when another URL replaces it.
     */
    private ImageLoader.ImageContainer currentImageContainer;
    /**
     * The URL, after refactorUrl, that is shown or loading; null when nothing is.
     */
    protected String currentUrl;

    /**
     * Size of the image, set by getSizes()
     */
    protected int width = 0, height = 0;
    protected int format;
    protected ScaleType imageScaleType;
    /**
     * When true, onResponse rescales downloaded bitmaps to width x height.
     */
    protected boolean isFixedSize;

    protected ImageViewListener imageViewListener = null;

    public HttpImageView(Context context) {
        this(context, null);
    }

    public HttpImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HttpImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getFormatId, getSizes, stretchAllWidth and setLoadingImage run inside this constructor,
        // before the subclass's own field initializers, so overrides must not rely on subclass
        // fields.
        this.format = this.getFormatId(attrs);

        this.getSizes();
        // Unless the view stretches to full width, the sizes from getSizes become its minimum
        // size.
        if (!stretchAllWidth()) {
            this.setMinimumWidth(this.width);
            this.setMinimumHeight(this.height);
            this.setAdjustViewBounds(false);
        }
        imageScaleType = getDefaultScaleType();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("scaleType".equals(attrs.getAttributeName(i))) {
                try {
                    // The attribute's int value is used as an index into ScaleType.values(); an
                    // out-of-range or unreadable value is printed and the default kept.
                    imageScaleType = ScaleType.values()[attrs.getAttributeIntValue(i, imageScaleType.ordinal())];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.setLoadingImage();
    }

    protected abstract int getFormatId(AttributeSet set);

    public abstract void getSizes();

    protected abstract void setLoadingImage();

    protected boolean stretchAllWidth() {
        return false;
    }

    protected ScaleType getDefaultScaleType() {
        return ScaleType.CENTER_CROP;
    }

    /**
     * Hook applied before comparing or caching, so raw URLs that map to one final URL share one
     * cache entry and are not reloaded while shown.
     */
    public String refactorUrl(String url) {
        return url;
    }

    public void loadImage(String url, Context ctx) {
        if (BaseUtils.isNullOrEmpty(url)) {
            if (currentImageContainer != null) {
                currentImageContainer.cancelRequest();
                currentImageContainer = null;
            }
            setLoadingImage();
            currentUrl = null;
            if (DeviceData.DEBUG) {
                Log.d(TAG, "The image to load is empty " + hashCode());
            }
        } else {
            String finalUrl = refactorUrl(url);
            // The same URL as the one shown or loading is ignored, so binding it again costs
            // nothing.
            if (finalUrl.equals(currentUrl)) {
                if (DeviceData.DEBUG) {
                    Log.d(TAG, "The image is already displayed or loading into the ImageView  " + hashCode());
                }
            } else {
                currentUrl = finalUrl;

                // A container still open for this URL is kept instead of requesting again; any
                // other one is cancelled so its response is not delivered.
                if (currentImageContainer != null && currentImageContainer.getRequestUrl() != null) {
                    if (currentImageContainer.getRequestUrl().equals(finalUrl)) {
                        if (DeviceData.DEBUG) {
                            Log.d(TAG, "Keep actual request: " + finalUrl + " " + hashCode());
                        }
                        return;
                    } else {
                        currentImageContainer.cancelRequest();
                        currentImageContainer = null;
                    }

                }
                Bitmap bmp = SwImageCache.getInstance().getBitmap(finalUrl);
                if (bmp != null) {
                    if (DeviceData.DEBUG) {
                        Log.d(TAG, "The image is already in cache, we use it " + finalUrl + " " + hashCode());
                    }
                    setLoadedBitmap(bmp);
                } else {
                    if (DeviceData.DEBUG) {
                        Log.d(TAG, "The image start loading " + finalUrl + " " + hashCode());
                    }
                    setLoadingImage();
                    // ImageLoader may call onResponse synchronously from get, first with a null
                    // bitmap when nothing is cached. currentUrl is already set, so that call
                    // passes the URL check.
                    currentImageContainer = SwImageCache.getInstance().getImgLoader().get(finalUrl, this);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (DeviceData.DEBUG) {
            Log.d(TAG, "The image has failed to load " + error.getMessage() + " " + hashCode());
        }
        // The failed URL is neither shown nor loading any more: loading it again sends a new request.
        currentImageContainer = null;
        currentUrl = null;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Responses whose URL is not currentUrl belong to a replaced request and are dropped.
        if (currentUrl != null && currentUrl.equals(response.getRequestUrl())) {
            // The immediate callback from ImageLoader.get carries a null bitmap while the download
            // is pending, so nothing is drawn then.
            if (response.getBitmap() != null) {
                Bitmap bmp = response.getBitmap();
                // Rescaling needs isFixedSize and both dimensions to differ. For a 100x100 target,
                // a 100x80 bitmap is drawn unchanged, while an 80x60 one is scaled to 100x100 and
                // stored in the cache under the same URL, so later hits get the scaled copy.
                if (this.isFixedSize && bmp.getWidth() != this.width && bmp.getHeight() != this.height) {
                    if (DeviceData.DEBUG) {
                        Log.d(TAG, "The image has not the required size: resizing it and put it to cache");
                    }
                    bmp = Bitmap.createScaledBitmap(bmp, this.width, this.height, true);
                    SwImageCache.getInstance().putBitmap(response.getRequestUrl(), bmp);
                }
                setLoadedBitmap(bmp);
                if (DeviceData.DEBUG) {
                    Log.d(TAG, "Image loaded " + response.getRequestUrl() + " " + hashCode());
                }
            }
        } else {
            if (DeviceData.DEBUG) {
                Log.i(TAG, "By some ways, Volley managed to give back an old query, the cancelled didn't worked" + hashCode());
            }
        }
    }


    private void setLoadedBitmap(Bitmap bmp) {
        // The scale type is applied only to loaded bitmaps, so the placeholder keeps whatever
        // setLoadingImage sets; the listener fires for cache hits and downloads alike.
        this.setScaleType(this.imageScaleType);
        this.setImageBitmap(bmp);
        if (this.imageViewListener != null) {
            this.imageViewListener.onImageLoaded();
        }
    }

    public void setImageViewListener(ImageViewListener listener) {
        this.imageViewListener = listener;
    }

    public static interface ImageViewListener {
        public void onImageLoaded();
    }

}

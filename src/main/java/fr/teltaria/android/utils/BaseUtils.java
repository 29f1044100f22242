package fr.teltaria.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import fr.teltaria.android.application.DeviceData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Small static helpers.
 */
public class BaseUtils {

    /**
     * Lenient integer parse: returns -1 for null or non-numeric input, never throws.
     */
    public static int parseInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            // trim lets " 42 " parse as 42. Overflow and "4.2" give -1, which cannot be told from
            // a real -1.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Short toast through the application context; call on the main thread.
     */
    public static void toast(String text) {
        // The application context is used, so the toast holds no activity. DeviceData.init must
        // have run.
        Toast.makeText(DeviceData.get().getDefaultContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        Toast.makeText(DeviceData.get().getDefaultContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the view square after each layout: the height follows the width when widthReference
     * is true, otherwise the width follows the height.
     */
    public static void squarizeImageView(final ImageView imageView, final boolean widthReference) {
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a width of 120 with widthReference sets the height to 120.
                final int size = widthReference ? right - left : bottom - top;
                final ViewGroup.LayoutParams params = v.getLayoutParams();
                // This skips layouts before a size exists and views without params.
                if (size <= 0 || params == null) {
                    return;
                }
                // Params change only when the size differs. Setting them every time would relayout
                // and call this listener without end.
                if (widthReference ? params.height != size : params.width != size) {
                    if (widthReference) {
                        params.height = size;
                    } else {
                        params.width = size;
                    }
                    // Not during the current layout pass.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            // setLayoutParams asks for a new layout, which calls this listener
                            // again. The check above then stops it.
                            imageView.setLayoutParams(params);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds "k1=v1&k2=v2" with URL-encoded values; "" for a null or empty map.
     */
    public static String generateGetParameters(Map<String, Object> parameters) {
        StringBuilder result = new StringBuilder();
        if (parameters != null) {
            // Parameters follow the map's iteration order.
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                Object value = entry.getValue();
                // Keys are appended unencoded; only values are encoded. A null value becomes
                // empty, so a=null gives "a=".
                result.append(entry.getKey()).append('=');
                try {
                    // URLEncoder uses form encoding, so a space becomes "+".
                    result.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported
                    throw new IllegalStateException(e);
                }
            }
        }
        return result.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

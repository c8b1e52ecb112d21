/*
 * Downloads an image from a URL on the SDK's shared executor, decodes it into a Bitmap and reports
 * the outcome through the nested two-method callback. A null or empty URL fails at once on the
 * caller's thread. Any other request runs on an executor thread, so the callbacks arrive there.
 */
package io.pelrovex.sdk.model.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.pelrovex.sdk.controller.Pelrovex;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetImageRequest {
    public static void imageRequest(String imageUrl, Callback callback) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            callback.onFailure(new Exception(new NullPointerException("image not found ")));
            return;
        }
        Pelrovex.getExecutorService().submit(() -> {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                // BitmapFactory returns null when the bytes cannot be decoded, so onSuccess can
                // receive a null bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                httpURLConnection.disconnect();
                callback.onSuccess(bitmap);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception e);
    }
}

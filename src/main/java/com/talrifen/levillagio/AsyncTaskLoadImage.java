/*
 * Downloads an image from the first URL on a background thread and decodes it. When decoding
 * succeeds, it also writes the image as a full-quality PNG named special_offer_ad.png in external
 * storage. onPostExecute then hands the result to the ImageView given to the constructor; after
 * any failure that result is null.
 */
package com.talrifen.levillagio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsyncTaskLoadImage extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public AsyncTaskLoadImage(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        try {
            // Only urls[0] is read, and any further arguments are ignored.
            InputStream in = new URL(urls[0]).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null for data it cannot decode, so in that case no file is
            // written.
            if (bitmap != null) {
                // the file that OfferActivity.sendImage shares
                FileOutputStream out = new FileOutputStream(
                        new File(Environment.getExternalStorageDirectory(), "special_offer_ad.png"));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            // A network or file failure is only printed. Whatever bitmap was decoded before the
            // failure is still returned, so a failed save after a good download still shows the
            // picture.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread. A null bitmap, left by any failure, shows no picture.
        imageView.setImageBitmap(bitmap);
    }
}

/*
 * Shows a full-screen offer picture that AsyncTaskLoadImage loads in the background from adUrl. A
 * close button returns to MainActivity and a floating button shares the picture. Sharing needs
 * WRITE_EXTERNAL_STORAGE: with it, sendImage runs at once; without it, a request with code 1 is
 * raised, and once it is granted the picture is loaded again and sendImage runs when that load
 * completes. sendImage shares special_offer_ad.png from the root of external storage and does not
 * create that file itself.
 */
package com.talrifen.levillagio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

public class OfferActivity extends AppCompatActivity {

    private ImageButton close;
    private ImageView imageView;
    static final String adUrl = "http://ads.portal.example/uploads/offer_ad.jpg";
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features have to be requested before setContentView adds the content, so this
        // call must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offer);
        close = findViewById(R.id.close);
        imageView = findViewById(R.id.iv_offer);
            new AsyncTaskLoadImage(imageView).execute(adUrl);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes every activity above an existing MainActivity in the task,
                // this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            // RequiresApi only marks the method for lint. On releases before M the else-if branch
            // is skipped, so a tap without the permission does nothing.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
               if (ActivityCompat.checkSelfPermission(OfferActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                   sendImage();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   // Code 1 is the value onRequestPermissionsResult checks before reloading and
                   // sharing.
                   requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request, with an empty grantResults, does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // the picture was loaded without the permission, so it is saved again before it is shared
            new AsyncTaskLoadImage(imageView) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // The loader's own onPostExecute runs first, so its handling of the bitmap is
                    // done before the share sheet opens.
                    super.onPostExecute(bitmap);
                    sendImage();
                }
            }.execute(adUrl);
        }
    }

    public void sendImage() {
        // getExternalStorageDirectory is the shared storage root, the area that
        // WRITE_EXTERNAL_STORAGE covers.
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File filePath = new File(extStorageDirectory, "special_offer_ad.png");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the app that receives the picture, with the title shown
        // above the list.
        startActivity(Intent.createChooser(shareIntent, "Send your image"));
    }

}

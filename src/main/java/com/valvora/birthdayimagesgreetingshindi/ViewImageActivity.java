/*
 * Shows one bundled birthday image chosen by the "position" extra, with a native banner ad, and
 * offers saving and sharing it from the options menu. onCreate decodes the same drawable into the
 * bitmap field. saveImage writes that bitmap as a JPEG to external storage, while the two share
 * items write it as a PNG to the external cache and hand the file to AppActions.shareFile. Menu
 * ids 1 to 3 are added in code for rating, sharing and more apps, beside the save and share items
 * from the menu resource.
 */
package com.valvora.birthdayimagesgreetingshindi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.valvora.birthdayimagesgreetingshindi.content.AppActions;
import com.valvora.birthdayimagesgreetingshindi.content.ContentData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class ViewImageActivity extends AppCompatActivity {
    Bitmap bitmap;
    File savedFile;
    AppActions appHelper;
    NativeBannerAd nativeBannerAd;

    /**
     * Writes a JPEG at quality 100 to <external storage>/<app_title>/FILENAME-n.jpg, where n is
     * 0..9999 (for example FILENAME-4821.jpg), drawn again while a file of that name exists.
     * Only after a complete write do the toast and a media scan broadcast follow, so the gallery
     * can list it.
     */
    public void saveImage(Bitmap image) {
        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root + "/" + getResources().getString(R.string.app_title));
        // The result is ignored; if the folder cannot be made, opening the stream below throws and
        // the failure toast follows.
        file.mkdirs();
        do {
            String nImage = "FILENAME-" + new Random().nextInt(10000) + ".jpg";
            savedFile = new File(file, nImage);
        } while (savedFile.exists());
        // Set only after compress, flush and close all succeed, so a partial write never triggers
        // the scan.
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            if (!image.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("The JPEG was not written");
            }
            out.flush();
            out.close();
            saved = true;
            Toast.makeText(getApplicationContext(), "Image Saved Successfully...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (saved) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(savedFile));
            getApplicationContext().sendBroadcast(intent);
            return;
        }
        Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
        Log.d("Data", "Save Image Again");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        appHelper = new AppActions(this);

        getSupportActionBar().setTitle(getString(R.string.app_title) + " " + getString(R.string.app_single_img_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the extra is missing; the value must be a valid index into
        // ContentData.birthdayImages.
        int position = getIntent().getIntExtra("position", 0);
        ImageView imgView = findViewById(R.id.imageSingle);
        imgView.setImageResource(ContentData.birthdayImages[position]);
        // Decoded once here at the resource's size, and reused by save and both shares.
        bitmap = BitmapFactory.decodeResource(getResources(), ContentData.birthdayImages[position]);
        try {
            nativeBannerAd = new NativeBannerAd(this, getString(R.string.single_native_banner));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    View adView =
                            NativeBannerAdView.render(
                                    getApplicationContext(), nativeBannerAd, NativeBannerAdView.Type.HEIGHT_120);
                    LinearLayout adContainer = findViewById(R.id.singleNative);
                    adContainer.addView(adView);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            nativeBannerAd.loadAd();
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saveshare, menu);
        menu.add(0, 1, 0, "Rate App");
        menu.add(0, 2, 0, "Share App");
        menu.add(0, 3, 0, "More App");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                appHelper.rateApp();
                break;
            case 2:
                appHelper.shareApp();
                break;
            case 3:
                appHelper.moreApps();
                break;
            // The up arrow in the action bar behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save_b:
                saveImage(bitmap);
                break;

            // Both share cases write the same toshare.png, so each share overwrites the last; they
            // differ only in the boolean given to shareFile.
            case R.id.share_w: {
                File cachePath = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
                try {
                    FileOutputStream stream = new FileOutputStream(cachePath);
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                        throw new IOException("The PNG was not written");
                    }
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Image could not be shared", Toast.LENGTH_SHORT).show();
                    // This break leaves the switch, so shareFile is not called with a missing or
                    // partial file.
                    break;
                }
                appHelper.shareFile(cachePath, true);

            }
            break;
            case R.id.share_b: {
                File cachePath = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
                try {
                    FileOutputStream stream = new FileOutputStream(cachePath);
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                        throw new IOException("The PNG was not written");
                    }
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Image could not be shared", Toast.LENGTH_SHORT).show();
                    break;
                }
                appHelper.shareFile(cachePath, false);

            }
            break;

        }
        // Every path, handled or not, ends by returning the superclass result.
        return super.onOptionsItemSelected(item);

    }


}

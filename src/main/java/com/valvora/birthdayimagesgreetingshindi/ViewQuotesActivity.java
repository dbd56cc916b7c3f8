/*
 * Shows one greeting message chosen by the "position" extra, with a native ad below it, and lets
 * the user share or copy it from the options menu. The position field, set in onCreate, is read
 * again by each share and copy action. Sharing converts the message from HTML to plain text, while
 * copying puts the raw message string on the clipboard. Menu ids 1 to 3 are added in code for
 * rating, sharing and more apps.
 */
package com.valvora.birthdayimagesgreetingshindi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.valvora.birthdayimagesgreetingshindi.content.AppActions;
import com.valvora.birthdayimagesgreetingshindi.content.ContentData;

public class ViewQuotesActivity extends AppCompatActivity {
    AppActions appHelper;
    int position;
    NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_quotes);
        appHelper = new AppActions(this);

        getSupportActionBar().setTitle(getString(R.string.app_title) + " " + getString(R.string.app_single_quote_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the extra is missing, and must be a valid index into
        // ContentData.greetingMessages.
        position = getIntent().getIntExtra("position", 0);
        TextView quoteView = findViewById(R.id.quoteSingle);
        quoteView.setText(ContentData.greetingMessages[position]);
        // Any exception while creating or loading the ad is swallowed, leaving the quote shown
        // without it.
        try {
            nativeAd = new NativeAd(this, getString(R.string.single_native));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    View adView =
                            NativeAdView.render(
                                    getApplicationContext(), nativeAd, NativeAdView.Type.HEIGHT_300);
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

            nativeAd.loadAd();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_copyshare, menu);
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
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.share_w: {
                // Html.fromHtml turns markup into styled text and toString drops the styling, so
                // only plain text is shared. share_w and share_b differ only in the boolean given
                // to shareText.
                String txt = Html.fromHtml(ContentData.greetingMessages[position]).toString();
                appHelper.shareText(txt, true);
            }
            break;
            case R.id.share_b: {
                String txt = Html.fromHtml(ContentData.greetingMessages[position]).toString();
                appHelper.shareText(txt, false);
            }
            break;
            case R.id.copy_b:
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is the two titles joined by a space; the clip text is the raw
                    // message, not the HTML-converted text used for sharing.
                    ClipData clip = ClipData.newPlainText(getString(R.string.app_title) + " " + getString(R.string.app_single_quote_title), ContentData.greetingMessages[position]);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Quote copied!!!", Toast.LENGTH_LONG).show();
                    // The break inside try leaves the switch after the success toast; the catch
                    // shows the failure toast instead.
                    break;
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Quote could not be copied", Toast.LENGTH_LONG).show();
                    break;

                }
        }
        // As in the other screens, every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);

    }
}

/*
 * Drives MainActivity and the two viewers in Robolectric and checks what each action produces:
 * started intents, saved files, broadcasts, clipboard contents and toasts. Two helpers are shared
 * by the tests. open builds a viewer at a given index the way MainActivity would. sharedIntent
 * taps a menu item and returns the send intent, with any chooser unwrapped. Robolectric gives each
 * test a fresh application, so queued intents and toasts start empty.
 */
package com.valvora.birthdayimagesgreetingshindi;

import static com.valvora.birthdayimagesgreetingshindi.StartActivityTest.PACKAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvora.birthdayimagesgreetingshindi.content.ContentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private static <T extends Activity> T open(Class<T> type, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("position", position);
        // setup() takes the activity through create, start, post-create and resume, so menus and
        // views are ready on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent sharedIntent(Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // WhatsApp sharing starts the send intent itself, while other sharing wraps it in a
        // chooser, so both cases yield the inner ACTION_SEND intent.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    private static byte[] head(File file, int length) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            // readNBytes stops early at end of file, so a shorter file yields fewer bytes and
            // fails the array comparison.
            return in.readNBytes(length);
        }
    }

    @Test
    public void mainListsPicturesAndMessagesAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdapterView<?> images = main.findViewById(R.id.image_grid);
        AdapterView<?> messages = main.findViewById(R.id.message_list);
        assertEquals(ContentData.birthdayImages.length, images.getCount());
        assertEquals(ContentData.greetingMessages[2], messages.getItemAtPosition(2));

        // performItemClick passes a null view, which OpenOnClick ignores; position 1 must arrive
        // unchanged as the extra.
        images.performItemClick(null, 1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("position", -1));
        messages.performItemClick(null, 2, 2);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewQuotesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("position", -1));
    }

    @Test
    public void pictureIsShownAndSavedAsJpeg() throws IOException {
        ViewImageActivity viewer = open(ViewImageActivity.class, 2);
        assertEquals("जन्मदिन चित्र", viewer.getSupportActionBar().getTitle());
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.singleNative)).getChildCount());

        shadowOf(viewer).clickMenuItem(R.id.save_b);
        File saved = viewer.savedFile;
        // Saving writes FILENAME-n.jpg, where n has one to four digits, into a जन्मदिन folder at
        // the root of external storage. Its first two bytes must be the JPEG start-of-image
        // marker.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "जन्मदिन"), saved.getParentFile());
        assertTrue(saved.getName().matches("FILENAME-\\d{1,4}\\.jpg"));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head(saved, 2));
        assertEquals("Image Saved Successfully...", ShadowToast.getTextOfLatestToast());
        // The saved file is announced with a media-scan broadcast of its file URI, and this is the
        // first broadcast the app sends in this test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void pictureIsSharedAsPngStream() throws IOException {
        ViewImageActivity viewer = open(ViewImageActivity.class, 0);
        // Both share items write the picture to toshare.png in the external cache. The URI checked
        // below expects the provider to serve that folder under the path shared.
        File png = new File(viewer.getExternalCacheDir(), "toshare.png");
        for (int item : new int[] {R.id.share_w, R.id.share_b}) {
            Intent share = sharedIntent(viewer, item);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/*", share.getType());
            // Only the WhatsApp item pins a package; the plain share item leaves it null for the
            // chooser.
            assertEquals(item == R.id.share_w ? "com.whatsapp" : null, share.getPackage());
            assertEquals(Uri.parse("content://" + PACKAGE + ".fileprovider/shared/toshare.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        // The shared copy must start with the PNG signature, unlike the JPEG written by the save
        // item.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head(png, 4));
    }

    @Test
    public void shareWithNoAppTakingItToasts() {
        ViewQuotesActivity viewer = open(ViewQuotesActivity.class, 0);
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which AppActions.send turns into this toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(viewer).clickMenuItem(R.id.share_w);
        assertEquals("No app can share this", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageIsShownAndCopied() {
        ViewQuotesActivity viewer = open(ViewQuotesActivity.class, 1);
        assertEquals("जन्मदिन संदेश", viewer.getSupportActionBar().getTitle());
        assertEquals(ContentData.greetingMessages[1], ((TextView) viewer.findViewById(R.id.quoteSingle)).getText().toString());
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.singleNative)).getChildCount());

        shadowOf(viewer).clickMenuItem(R.id.copy_b);
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item puts the whole message text into the first item of the primary clip.
        assertEquals(ContentData.greetingMessages[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Quote copied!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageIsSharedAsPlainText() {
        ViewQuotesActivity viewer = open(ViewQuotesActivity.class, 3);
        for (int item : new int[] {R.id.share_w, R.id.share_b}) {
            Intent share = sharedIntent(viewer, item);
            assertEquals("text/plain", share.getType());
            assertEquals(item == R.id.share_w ? "com.whatsapp" : null, share.getPackage());
            assertEquals(ContentData.greetingMessages[3], share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void viewersRateShareMoreAndUp() {
        for (Class<? extends AppCompatActivity> type : new Class[] {ViewImageActivity.class, ViewQuotesActivity.class}) {
            AppCompatActivity viewer = open(type, 0);
            // Items 1, 2 and 3 are plain ids, not resources. Rate opens the market link, share
            // sends text naming the app label and the web store link, and more apps starts
            // StartActivity.
            shadowOf(viewer).clickMenuItem(1);
            assertEquals("market://details?id=" + PACKAGE, shadowOf(viewer).getNextStartedActivity().getDataString());
            String text = sharedIntent(viewer, 2).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("Birthday Images Greetings Hindi") && text.contains("https://play.google.com/store/apps/details?id=" + PACKAGE));
            shadowOf(viewer).clickMenuItem(3);
            assertEquals(StartActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
            // The up button, android.R.id.home, must finish the viewer.
            shadowOf(viewer).clickMenuItem(android.R.id.home);
            assertTrue(viewer.isFinishing());
        }
    }
}

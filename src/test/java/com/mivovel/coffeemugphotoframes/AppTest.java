/*
 * Robolectric tests that run the app's whole flow: the frame grid, the add-photo screen with
 * gallery and camera, a real uCrop crop, the saved preview, the share grid, delete, and back. Each
 * next screen is built from the intent the previous one started, and results are handed back
 * through ShadowActivity. Screens share state through the AppUtils statics and through files under
 * target/storage, where external storage points. Work on the image loader's and uCrop's threads is
 * awaited by polling while idling the main looper.
 */
package com.mivovel.coffeemugphotoframes;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Made absolute so that paths and file URIs built from it compare equal to the ones the app
     * builds.
     */
    File storage = new File("target/storage").getAbsoluteFile();

    @Before
    public void oneStorageForAllTests() {
        // FileProvider keeps the storage root that it saw first, as it would for one run of the app.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The folder must exist before shoot and the app write files into it.
        storage.mkdirs();
    }

    @Test
    public void startListsEveryFrame() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Frames_Activity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof Myapplication);
        // Checks that the Application initialised the image loader at startup, which the frame
        // grid relies on.
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(AppUtils.frameImages.length, launcher().frameGrid.getCount());
    }

    @Test
    public void tappingAFrameShowsItOnAddPhoto() throws Exception {
        final ImageView frame = addPhoto(1).frameImage;
        assertEquals(1, AppUtils.frameIndex);
        // frame2 is green at its edge; the loading placeholder is not.
        await(() -> frame.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(67, 160, 71));
    }

    @Test
    public void galleryPhotoIsCroppedAndPreviewed() throws Exception {
        Frames_AddPhoto_Activity addPhoto = addPhoto(0);
        addPhoto.galleryButton.performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(addPhoto).peekNextStartedActivityForResult().intent.getAction());
        File picked = new File(storage, "picked.jpg");
        // Puts a red photo where the gallery's answer will point.
        shoot(new FileOutputStream(picked));
        // The system may recreate the screen while the crop screen is in front.
        assertTrue(new File(crop(addPhoto, new Intent().setData(Uri.fromFile(picked)), true)).length() > 0);
    }

    @Test
    public void cameraShotIsCroppedAndPreviewed() throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE, so the capture intent has a
        // handler.
        install("com.camera", "Camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        Frames_AddPhoto_Activity addPhoto = addPhoto(0);
        addPhoto.cameraButton.performClick();
        Intent capture = shadowOf(addPhoto).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content URI from the app's FileProvider for a fixed file name, not
        // a raw file path.
        assertEquals("content://" + app.getPackageName() + ".provider/external/frame.jpg", output.toString());
        // Writes the photo through that URI, as a camera app would.
        shoot(app.getContentResolver().openOutputStream(output));
        // The system may recreate the screen while the camera is in front.
        assertTrue(new File(crop(recreate(addPhoto), null, false)).length() > 0);
    }

    @Test
    public void cropErrorIsLoggedAndAddPhotoStaysOpen() throws Exception {
        Frames_AddPhoto_Activity addPhoto = addPhoto(0);
        addPhoto.galleryButton.performClick();
        // A file that does not exist makes uCrop end with an error instead of a crop.
        Intent missing = new Intent().setData(Uri.fromFile(new File(storage, "missing.jpg")));
        assertEquals(UCrop.RESULT_ERROR, cropResult(addPhoto, missing, false));
        assertFalse(ShadowLog.getLogsForTag("Image  Error").isEmpty());
        assertFalse(addPhoto.isFinishing());
        // The crop is still the last screen started: no preview follows it.
        assertEquals(UCropActivity.class.getName(), shadowOf(addPhoto).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewSavesThePhotoInsideTheFrame() throws Exception {
        AppUtils.frameIndex = 2;
        File photo = new File(storage, "cropped.jpg");
        shoot(new FileOutputStream(photo));
        // Built with the "image" extra, as the add-photo screen would send it, and frameIndex set
        // directly instead of via the grid.
        Frame_Preview preview = Robolectric.buildActivity(Frame_Preview.class,
                new Intent(app, Frame_Preview.class).putExtra("image", photo.getPath())).setup().get();
        assertNotNull(preview.photoImage.getDrawable());
        preview.findViewById(R.id.save).performClick();

        Bitmap saved = BitmapFactory.decodeFile(AppUtils.imagePath);
        // The corner shows the frame's own colour, since the frame covers the photo there;
        // assertClose allows for JPEG loss.
        assertClose(Color.rgb(30, 136, 229), saved.getPixel(0, 0));
        // The red photo shows through the frame's centre.
        assertClose(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The last broadcast must be the media scan for the saved file.
        assertEquals(Uri.fromFile(new File(AppUtils.imagePath)), lastBroadcast().getData());
        start(preview, FinalScreenActivity.class);
    }

    @Test
    public void shareScreenListsThreeAppsInKeywordOrderThenMore() throws Exception {
        for (String label : new String[]{"Pinterest", "Gmail", "Photos", "Facebook", "WhatsApp Business"}) {
            install("com." + label.replace(" ", ""), label, sendFilter());
        }
        FinalScreenActivity screen = finalScreen();
        assertNotNull(screen.savedImage.getDrawable());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < screen.shareGrid.getChildCount(); i++) {
            labels.add(((TextView) screen.shareGrid.getChildAt(i).findViewById(R.id.appnametv)).getText().toString());
        }
        // Of five installed share targets only three appear, in this order whatever the install
        // order, and More comes last.
        assertEquals(Arrays.asList("WhatsApp Business", "Gmail", "Facebook", "More"), labels);
    }

    @Test
    public void shareSendsTheImageToTheTappedAppOrAnyFromMore() throws Exception {
        install("com.gmail", "Gmail", sendFilter());
        FinalScreenActivity screen = finalScreen();
        // Gmail is the first cell and More the second; the null case checks that More leaves the
        // send intent open to any app.
        for (String expectedPackage : new String[]{"com.gmail", null}) {
            screen.shareGrid.getChildAt(expectedPackage == null ? 1 : 0).findViewById(R.id.shareicon).performClick();
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(expectedPackage, send.getPackage());
            Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image is shared as a content URI from the app's provider, not as a file URI.
            assertEquals(app.getPackageName() + ".provider", photo.getAuthority());
            assertTrue(photo.getPath().endsWith(new File(AppUtils.imagePath).getName()));
            assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void deleteNoKeepsTheImageAndYesDeletesItAndLeaves() throws Exception {
        FinalScreenActivity screen = finalScreen();
        File image = new File(AppUtils.imagePath);
        assertNotNull(screen.deleteItem);

        shadowOf(screen).clickMenuItem(R.id.delete);
        // Item 1 answers No and item 0 answers Yes, per the order this test relies on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(image.exists());
        assertFalse(screen.isFinishing());

        shadowOf(screen).clickMenuItem(R.id.delete);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(image.exists());
        // Deleting also sends a media scan for the file's URI so that the gallery drops it.
        assertEquals(Uri.fromFile(image), lastBroadcast().getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backOrHomeClosesTheShareScreenWithOrWithoutNetwork() throws Exception {
        FinalScreenActivity online = finalScreen();
        assertNotNull(online.interstitialAd);
        online.onBackPressed();
        assertTrue(online.isFinishing());

        // With no active network, AppUtils.isNetworkAvailable returns false and the screen builds
        // no interstitial.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FinalScreenActivity offline = finalScreen();
        assertNull(offline.interstitialAd);
        shadowOf(offline).clickMenuItem(android.R.id.home);
        assertTrue(offline.isFinishing());
    }

    Frames_Activity launcher() {
        Frames_Activity launcher = Robolectric.buildActivity(Frames_Activity.class).setup().get();
        // Idling runs the grid's posted layout so that its child views exist for getChildAt.
        idle();
        return launcher;
    }

    Frames_AddPhoto_Activity addPhoto(int frame) {
        Frames_Activity launcher = launcher();
        // Position and id are both the frame index, matching FrameAdapter.getItemId.
        launcher.frameGrid.performItemClick(launcher.frameGrid.getChildAt(frame), frame, frame);
        return start(launcher, Frames_AddPhoto_Activity.class);
    }

    /** Crops what the camera or gallery gave, and returns the path that the preview opens with. */
    String crop(Frames_AddPhoto_Activity addPhoto, Intent picked, boolean recreateWhileCropping) throws Exception {
        assertEquals(Activity.RESULT_OK, cropResult(addPhoto, picked, recreateWhileCropping));
        // The preview must be the next screen started, and its "image" extra is the cropped file's
        // path.
        return start(addPhoto, Frame_Preview.class).getIntent().getStringExtra("image");
    }

    /** Answers the camera or gallery, lets the real UCropActivity crop, and hands its result back. */
    int cropResult(Frames_AddPhoto_Activity addPhoto, Intent picked, boolean recreateWhileCropping) throws Exception {
        ShadowActivity shadow = shadowOf(addPhoto);
        // The first pending request is the camera or gallery; answering it makes the add-photo
        // screen start the crop request read next.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        final UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        final ImageView cropView = ucrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // Waits until uCrop shows the image or has already finished, as it does on an unreadable
        // source.
        await(() -> ucrop.isFinishing() || cropView.getDrawable() != null);
        if (!ucrop.isFinishing()) {
            // The crop menu item makes uCrop write the cropped file and finish with its result.
            shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
            await(ucrop::isFinishing);
        }
        // Swaps in the rebuilt screen so that the crop result goes to the new instance, as after a
        // system destroy.
        if (recreateWhileCropping) shadow = shadowOf(recreate(addPhoto));
        shadow.receiveResult(cropRequest, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
        return shadowOf(ucrop).getResultCode();
    }

    /** Saves the screen's state and builds a new one from it, as the system does after a destroy. */
    static Frames_AddPhoto_Activity recreate(Frames_AddPhoto_Activity addPhoto) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(addPhoto, state);
        // Same launch intent plus the saved bundle, so onCreate sees the state the old instance
        // saved.
        return Robolectric.buildActivity(Frames_AddPhoto_Activity.class, addPhoto.getIntent()).setup(state).get();
    }

    FinalScreenActivity finalScreen() throws IOException {
        File image = new File(storage, "framed.jpg");
        shoot(new FileOutputStream(image));
        // FinalScreenActivity reads its image from this path, so it must be set before the screen
        // is built.
        AppUtils.imagePath = image.getPath();
        FinalScreenActivity screen = Robolectric.buildActivity(FinalScreenActivity.class).setup().get();
        idle();
        return screen;
    }

    <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so each call moves on by one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    void install(String packageName, String label, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // Implicit activity intents only match activities with CATEGORY_DEFAULT, so without it the
        // fake app would not be offered.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The label is what the share grid shows and what the share tests compare.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    static IntentFilter sendFilter() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Accepts any image type, so the app's JPEG share matches it.
        filter.addDataType("image/*");
        return filter;
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Expects at least one broadcast, since an empty list makes get fail.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        return last;
    }

    /** Writes a red photo, as a camera or the gallery would hold it. */
    static void shoot(OutputStream out) throws IOException {
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream stream = out) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        }
    }

    static void assertClose(int expected, int actual) {
        // Each colour channel may differ by less than 24, which absorbs JPEG loss; alpha is not
        // compared.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the image loader's or uCrop's own threads, idling the main looper. */
    static void await(Callable<Boolean> done) throws Exception {
        // At most 400 tries 25 ms apart, about ten seconds, before the final check fails the test.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.call());
    }
}

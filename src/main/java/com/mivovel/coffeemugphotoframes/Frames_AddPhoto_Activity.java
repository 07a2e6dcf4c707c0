/*
 * Lets the user take a photo or pick one from the gallery for the frame chosen earlier, shown in
 * the top half of the screen from AppUtils.frameImages at AppUtils.frameIndex. Either source goes
 * to UCrop, which writes the cropped result into tempFile. When the crop returns and
 * AppUtils.previewState is 0, Frame_Preview is opened with that path and this screen finishes.
 * onCreate prepares the crop folder and file, and onSaveInstanceState keeps the camera URI and
 * crop path so a recreated screen can finish the same flow.
 */
package com.mivovel.coffeemugphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class Frames_AddPhoto_Activity extends AppCompatActivity implements View.OnClickListener {
    int screenWidth, screenHeight;

    RelativeLayout topLayout;

    ImageView frameImage;

    FloatingActionButton cameraButton, galleryButton;

    /**
     * Public and static, so they are shared process-wide and overwritten by each new capture or
     * instance.
     */
    public static File frameFile, tempFile;


    /**
     * Distinct request codes let onActivityResult tell camera, gallery and UCrop.REQUEST_CROP
     * results apart.
     */
    int cameraRequestCode = 121;
    int galleryRequestCode = 212;

    /**
     * Set in onCreate to the most recently created instance of this screen.
     */
    public static Activity currentActivity;

    Uri frameUri, tempUri;


    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames_addphoto);


        currentActivity = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Photo");
        getSupportActionBar().setElevation(0.0F);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        // Unlike FinalScreenActivity, the banner here is requested without a network check.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        topLayout = (RelativeLayout) findViewById(R.id.top_lay);
        topLayout.getLayoutParams().width = screenWidth;
        // The top area is half the screen height, e.g. 960 px on a 1920 px tall display.
        topLayout.getLayoutParams().height = screenHeight / 2;

        frameImage = (ImageView) findViewById(R.id.frame_image);
        Myapplication.imageLoader.displayImage("drawable://" + AppUtils.frameImages[AppUtils.frameIndex], frameImage);


        cameraButton = (FloatingActionButton) findViewById(R.id.action_a);
        cameraButton.setOnClickListener(this);
        galleryButton = (FloatingActionButton) findViewById(R.id.action_b);
        galleryButton.setOnClickListener(this);


        // create folder and file to store the cropped image
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "/" + getString(R.string.temp_name) + File.separator);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        } else if (savedInstanceState == null) {
            // An existing folder is emptied, deleted and recreated so that each visit starts from an
            // empty folder, as File.delete only removes an empty directory.
            File[] oldFiles = mediaStorageDir.listFiles();
            if (oldFiles != null) for (File oldFile : oldFiles) oldFile.delete();
            mediaStorageDir.delete();
            mediaStorageDir.mkdirs();
        }

        // The current time in the name gives each visit its own crop output file. A screen that the
        // system recreates keeps the camera's output URI and the crop output file of the one before.
        if (savedInstanceState != null) {
            frameUri = savedInstanceState.getParcelable("frameUri");
            tempFile = new File(savedInstanceState.getString("tempFile"));
        } else {
            tempFile = new File(mediaStorageDir, System.currentTimeMillis() + "temp.jpg");
        }
        // File URI of the crop output, handed to UCrop as its destination for both camera and
        // gallery sources.
        tempUri = Uri.fromFile(tempFile);

    }

    @Override
    public void onClick(View v) {

        if (v == cameraButton) {

            Toast.makeText(getApplicationContext(), "camera", Toast.LENGTH_SHORT).show();

            // The camera writes to frame.jpg at the top of external storage, replacing any earlier
            // capture of that name.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator);

            frameFile = new File(mediaStorageDir, "frame.jpg");

            frameUri = Uri.fromFile(frameFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, frameUri);
            } else {
                File input = new File(frameUri.getPath());
                Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", input);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            }

            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // start camera if an app can handle it
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(cameraIntent, cameraRequestCode);
            }

        }

        if (v == galleryButton) {

            Toast.makeText(getApplicationContext(), "gallery", Toast.LENGTH_SHORT).show();

            // ACTION_PICK on external image media returns the chosen image's URI in
            // data.getData(), which becomes the crop source.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, galleryRequestCode);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a camera result the crop source is frameUri, the file URI of the capture; both crop
        // paths use the same colour options.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.black));
            options.setStatusBarColor(getResources().getColor(R.color.light_black));
            options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));

            UCrop.of(frameUri, tempUri).withOptions(options).start(Frames_AddPhoto_Activity.this);

        } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {

            Uri selectedImage = data.getData();

            UCrop.Options options = new UCrop.Options();
            options.setToolbarColor(getResources().getColor(R.color.black));
            options.setStatusBarColor(getResources().getColor(R.color.light_black));
            options.setActiveWidgetColor(getResources().getColor(R.color.colorPrimary));

            UCrop.of(selectedImage, tempUri).withOptions(options).start(this);

        }


        // This is checked separately from the branches above because the crop result arrives with
        // UCrop.REQUEST_CROP. It leads on only when tempFile is non-null and previewState is 0;
        // otherwise the screen stays open.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {

            if (tempFile != null && AppUtils.previewState == 0) {

                Intent previewIntent = new Intent(this, Frame_Preview.class);
                previewIntent.putExtra("image", tempFile.getAbsolutePath());

                startActivity(previewIntent);
                finish();

            }

        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error branch tests only the result code, so an error result from any request
            // logs UCrop's error and shows a toast.
            Log.e("Image  Error", "****", UCrop.getError(data));
            Toast.makeText(getApplicationContext(), "Could not crop the photo", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated screen, e.g. one destroyed while the camera app was in front,
        // restores the capture URI and the crop target in onCreate. tempFile is assigned on every
        // onCreate path, so it has a path here.
        outState.putParcelable("frameUri", frameUri);
        outState.putString("tempFile", tempFile.getAbsolutePath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);

    }


}

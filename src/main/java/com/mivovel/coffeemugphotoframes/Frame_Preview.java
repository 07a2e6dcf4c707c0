/*
 * Shows the cropped photo under the chosen frame and, on Save, merges the two into one JPEG in a
 * folder named after the app on external storage. The photo path comes from the "image" extra and
 * the frame from AppUtils.frameIndex. After a good save the file's path goes into
 * AppUtils.imagePath, the media scanner is told about the file, and FinalScreenActivity is started
 * to show it from that path.
 */
package com.mivovel.coffeemugphotoframes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Frame_Preview extends AppCompatActivity implements View.OnClickListener {

    ImageView photoImage, frameImage;

    Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_preview);

        getSupportActionBar().setTitle("Preview");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must name an image file that BitmapFactory can decode, because Save scales
        // this bitmap.
        photoBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));

        photoImage = findViewById(R.id.photo_image);
        photoImage.setImageBitmap(photoBitmap);
        frameImage = findViewById(R.id.frame_image);
        frameImage.setImageResource(AppUtils.frameImages[AppUtils.frameIndex]);

        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The photo is scaled to the frame's size, and the frame is drawn over it.
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), AppUtils.frameImages[AppUtils.frameIndex]);
        // The output takes the frame's pixel size, not the photo's, so the photo is stretched to
        // fit: a 120x90 photo on a square frame loses its aspect ratio.
        Bitmap framed = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawBitmap(Bitmap.createScaledBitmap(photoBitmap, framed.getWidth(), framed.getHeight(), true), 0, 0, null);
        // Drawn second so that the frame's opaque parts cover the photo and the photo shows only
        // through its transparent parts.
        canvas.drawBitmap(frameBitmap, 0, 0, null);

        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        // A millisecond timestamp as the name means each save makes a new file instead of
        // overwriting the last one.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");

        try (FileOutputStream out = new FileOutputStream(file)) {
            framed.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // On a write failure the screen stays open and neither imagePath nor the final screen
            // is touched.
            Log.e("Save Error", e.toString());
            return;
        }

        // Must be set before the final screen starts, because that screen reads the image from
        // this path.
        AppUtils.imagePath = file.getAbsolutePath();
        AppUtils.refreshGallery(this, Uri.fromFile(file));

        startActivity(new Intent(this, FinalScreenActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves like back, returning to the add-photo screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }
}

/*
 * Launcher screen that lists every frame in AppUtils.frameImages in a grid. Tapping a frame stores
 * its position in AppUtils.frameIndex and opens Frames_AddPhoto_Activity, and the later screens
 * read that same shared index to pick the frame to draw.
 */
package com.mivovel.coffeemugphotoframes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class Frames_Activity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    GridView frameGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        frameGrid = findViewById(R.id.frame_grid);
        frameGrid.setAdapter(new FrameAdapter());
        frameGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position is a valid index into frameImages because the adapter makes exactly
        // one cell per entry.
        AppUtils.frameIndex = position;
        startActivity(new Intent(this, Frames_AddPhoto_Activity.class));
    }

    class FrameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AppUtils.frameImages.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable resource id boxed as an Integer; StartApp casts it back to
            // print the resource name.
            return AppUtils.frameImages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is, and a new ImageView is made only when the grid has
            // none to give.
            ImageView frameView = (ImageView) convertView;
            if (frameView == null) {
                frameView = new ImageView(Frames_Activity.this);
                // Lets the cell take the frame's aspect ratio instead of a fixed box.
                frameView.setAdjustViewBounds(true);
            }
            Myapplication.imageLoader.displayImage("drawable://" + AppUtils.frameImages[position], frameView);
            return frameView;
        }
    }
}

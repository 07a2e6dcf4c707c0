/*
 * Shows the image saved at AppUtils.imagePath, lets the user share or delete it, and places banner
 * and interstitial ads. onCreate scales the preview to the screen width. It then asks the package
 * manager which activities accept an image send, keeps up to three whose labels start with a
 * keyword, in keyword order, and adds a final "More" entry. ShareAdapter draws these entries in a
 * grid and builds the share intent when one is tapped. Leaving the screen goes through
 * onBackPressed, which shows a loaded interstitial or else finishes; closing the ad also finishes,
 * and the delete dialog leaves the same way.
 */
package com.mivovel.coffeemugphotoframes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mivovel.coffeemugphotoframes.util.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FinalScreenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Display size in pixels, read once in onCreate; the preview boxes and every grid cell are
     * sized as fractions of screenWidth.
     */
    int screenWidth, screenHeight;
    Context context;

    GridView shareGrid;
    ImageView savedImage;
    RelativeLayout imageLayout, holdLayout;

    Bitmap savedBitmap;
    /**
     * Grid entries: matched share apps first, then the "More" entry, which ShareAdapter recognises
     * only by its being last.
     */
    ArrayList<ShareTarget> shareTargets = new ArrayList<>();
    /**
     * Label prefixes are tested in list order, so apps matching an earlier keyword take the three
     * slots first.
     */
    List<String> shareNames, shareKeywords = new ArrayList<>();

    Handler handler = new Handler();

    Menu optionsMenu;
    MenuItem deleteItem;

    public int flag = 0;

    private AdView adView;
    InterstitialAd interstitialAd;

    /**
     * Requests a banner on each resume, and only while a network is reachable; offline the banner
     * gets no request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isNetworkAvailable(this)) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);

        context = this;
        getSupportActionBar().setTitle("Share Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        // The interstitial is created only if a network was available at creation; otherwise
        // interstitialAd stays null, and onBackPressed handles that case.
        if (AppUtils.isNetworkAvailable(FinalScreenActivity.this)) {

            interstitialAd = new InterstitialAd(FinalScreenActivity.this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {

                }

                // Closing the ad ends the screen, completing the back navigation that showed it.
                @Override
                public void onAdClosed() {
                    FinalScreenActivity.this.finish();
                }

                @Override
                public void onAdLeftApplication() {

                }
            });
        }


        holdLayout = (RelativeLayout) findViewById(R.id.hold_lay);
        // The outer box is full width and three quarters as tall; e.g. a 1080 px wide screen gives
        // 1080 - 1080 / 4 = 810 px height.
        holdLayout.getLayoutParams().width = screenWidth;
        holdLayout.getLayoutParams().height = screenWidth - screenWidth / 4;

        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        // The inner image box is a square of that same three-quarter size, 810 x 810 for a 1080 px
        // screen.
        imageLayout.getLayoutParams().width = screenWidth - screenWidth / 4;
        imageLayout.getLayoutParams().height = screenWidth - screenWidth / 4;

        savedImage = (ImageView) findViewById(R.id.saved_image);

        shareGrid = (GridView) findViewById(R.id.share_grid);

        // Decoding is skipped without a path, and a failed decode leaves savedBitmap null, so the
        // ImageView keeps whatever its layout gave it.
        if (AppUtils.imagePath != null) savedBitmap = BitmapFactory.decodeFile(AppUtils.imagePath);
        if (savedBitmap != null) savedImage.setImageBitmap(savedBitmap);


        shareKeywords.add("WhatsApp");
        shareKeywords.add("Gmail");
        shareKeywords.add("Facebook");
        shareKeywords.add("Instagram");
        shareKeywords.add("LinkedIn");
        shareKeywords.add("Pinterest");


        // This send intent is only used to query which activities accept an image stream; it is
        // never started.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/nscrollimage1");
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(share, 0);
        shareNames = new ArrayList<>();
        // For each keyword in order, every matching activity is added until three are held; after
        // that the break only leaves the inner loop, so later keywords still run but add nothing.
        // Several activities of one app can match the same keyword and each take a slot.
        for (int i = 0; i < shareKeywords.size(); i++) {
            for (ResolveInfo info : matches) {
                // Both sides are lower-cased, so the match is a case-insensitive prefix test on
                // the activity label.
                String name = info.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase();
                if (name.startsWith(shareKeywords.get(i).toLowerCase())) {
                    ShareTarget target = new ShareTarget();
                    String title = "" + info.activityInfo.loadLabel(getPackageManager()).toString();
                    target.setLabel(title);
                    target.setPackageName("" + info.activityInfo.packageName.toString());
                    target.setIcon(info.activityInfo.loadIcon(context.getPackageManager()));
                    if (shareTargets.size() >= 3) break;
                    shareTargets.add(target);
                    continue;
                }
            }
        }

        // The "More" entry has no package name; ShareAdapter opens an unrestricted chooser for the
        // last position, so this entry must be appended after all matched apps.
        ShareTarget target = new ShareTarget();
        target.setLabel("More");
        target.setIcon(getResources().getDrawable(R.mipmap.ic_more_horiz_black_24dp));
        shareTargets.add(target);


        ShareAdapter shareAdapter = new ShareAdapter(getApplicationContext(), shareTargets);
        shareGrid.setAdapter(shareAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.delete_menu, menu);
        optionsMenu = menu;
        deleteItem = menu.findItem(R.id.delete);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Delete asks for confirmation before anything is removed; the home button goes through
        // onBackPressed so the interstitial logic also runs for the up arrow.
        if (item.getItemId() == R.id.delete) {
            showDeleteDialog();
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {

        // No network or an unloaded ad finishes at once; the NullPointerException arises when the
        // interstitial was never created because onCreate had no network.
        if (AppUtils.isNetworkAvailable(FinalScreenActivity.this)) {
            try {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else finish();
            } catch (NullPointerException e) {
                finish();
            }
        } else finish();
    }

    /**
     * "Yes" and "No" are shown as list items, not buttons, so the index passed to onClick is 0 for
     * Yes and 1 for No.
     */
    public void showDeleteDialog() {

        final CharSequence[] items2;

        ArrayList<String> items = new ArrayList<>();
        items.add("Yes");
        items.add("No");

        items2 = items.toArray(new String[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(FinalScreenActivity.this);


        builder.setTitle("Do you want to delete ?");

        builder.setItems(items2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {

                    case 0:

                        File file = new File(AppUtils.imagePath);
                        boolean deleted = file.delete();
                        // The gallery is refreshed only when the file was really removed, while
                        // the MediaHelper entry is removed in either case.
                        if (deleted) AppUtils.refreshGallery(FinalScreenActivity.this, Uri.parse("file://" + file.toString()));
                        MediaHelper.removeImage(AppUtils.imagePath, true);
                        dialog.dismiss();
                        // Leaving after a delete goes through onBackPressed, so an interstitial
                        // may be shown first.
                        onBackPressed();

                        break;

                    case 1:

                        dialog.dismiss();
                        break;
                }//end of switch-case
            }//end of onClick

        });//end of setItems

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Adapter over shareTargets in which each cell shows an icon and a label and starts a share
     * when the icon is tapped. Positions are list indexes, and the last index is the "More" entry.
     */
    public class ShareAdapter extends BaseAdapter {

        Context context;
        ArrayList<ShareTarget> entries;
        LayoutInflater inflater;
        /**
         * A single holder field, reassigned on every getView call before use, so it only ever
         * refers to the cell being bound.
         */
        ViewHolder holder;

        public ShareAdapter(Context context, ArrayList<ShareTarget> entries) {
            super();
            this.context = context;
            this.entries = entries;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new cell is inflated and sized only when no recycled view is offered; recycled
            // cells carry their holder in the view tag. The cell is screenWidth / 5 square with a
            // screenWidth / 13 text row, e.g. 216 and 83 px on a 1080 px screen.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_layout, null);

                holder = new ViewHolder();
                holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main_lay);
                holder.mainLayout.getLayoutParams().width = screenWidth / 5;
                holder.mainLayout.getLayoutParams().height = screenWidth / 5;

                holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.text_lay);
                holder.textLayout.getLayoutParams().height = screenWidth / 13;

                holder.shareIcon = (ImageView) convertView.findViewById(R.id.shareicon);
                holder.appNameView = (TextView) convertView.findViewById(R.id.appnametv);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // icon size according to the screen size
            holder.shareIcon.getLayoutParams().height = screenWidth / 7;
            // For a 1080 px width this gives 1080 / 7 = 154 px per side; it is reapplied on every
            // bind because cells are recycled.
            holder.shareIcon.getLayoutParams().width = screenWidth / 7;

            holder.shareIcon.setImageDrawable(entries.get(position).getIcon());
            holder.appNameView.setText(entries.get(position).getLabel());

            // Six keyword labels get a fixed colour each, matched ignoring case on the whole
            // label; any other label, such as "More" or an app label that only starts with a
            // keyword, is black.
            if (entries.get(position).getLabel().equalsIgnoreCase("Pinterest")) {
                holder.appNameView.setTextColor(Color.parseColor("#e72638"));
            } else if (entries.get(position).getLabel().equalsIgnoreCase("Facebook")) {
                holder.appNameView.setTextColor(Color.parseColor("#5d84c2"));
            } else if (entries.get(position).getLabel().equalsIgnoreCase("LinkedIn")) {
                holder.appNameView.setTextColor(Color.parseColor("#47c3ee"));
            } else if (entries.get(position).getLabel().equalsIgnoreCase("WhatsApp")) {
                holder.appNameView.setTextColor(Color.parseColor("#20b384"));
            } else if (entries.get(position).getLabel().equalsIgnoreCase("Instagram")) {
                holder.appNameView.setTextColor(Color.parseColor("#7b482c"));
            } else if (entries.get(position).getLabel().equalsIgnoreCase("Gmail")) {
                holder.appNameView.setTextColor(Color.parseColor("#e84c5f"));
            } else {
                holder.appNameView.setTextColor(Color.parseColor("#000000"));
            }


            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The last position is "More", whose chooser lists every app that accepts the
                    // image; the other positions set a package, so their chooser offers only that
                    // app's activities.
                    if (position == entries.size() - 1) {

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/*");
                        // FileProvider turns the saved file into a content URI; the authority,
                        // package name plus ".provider", must match a provider declared with that
                        // authority or the call fails.
                        Uri photo = FileProvider.getUriForFile(FinalScreenActivity.this, getPackageName() + ".provider", new File(AppUtils.imagePath));
                        intent.putExtra(Intent.EXTRA_TEXT, "Nature Photo Frames \n" + Html.fromHtml("" + "https://play.google.com/store/apps/details?id=com.example.coffeemugphotoframes"));
                        intent.putExtra(Intent.EXTRA_STREAM, photo);
                        startActivity(Intent.createChooser(intent, "share image using " + entries.get(position).getLabel()));

                    } else {

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/*");
                        Uri photo = FileProvider.getUriForFile(FinalScreenActivity.this, getPackageName() + ".provider", new File(AppUtils.imagePath));
                        intent.putExtra(Intent.EXTRA_TEXT, "Nature Photo Frames \n" + Html.fromHtml("" + "https://play.google.com/store/apps/details?id=com.example.coffeemugphotoframes"));
                        intent.putExtra(Intent.EXTRA_STREAM, photo);
                        // Confines the chooser to the package recorded for the tapped target.
                        intent.setPackage(entries.get(position).getPackageName());
                        startActivity(Intent.createChooser(intent, "share image using " + entries.get(position).getLabel()));

                    }
                }
            });

            return convertView;
        }

        class ViewHolder {

            RelativeLayout mainLayout;
            RelativeLayout textLayout;
            ImageView shareIcon;
            TextView appNameView;

        }

    }


    /**
     * Holder for one grid entry: the display label, the package to send to (left unset for "More")
     * and the icon.
     */
    public class ShareTarget {

        String label, packageName;
        Drawable icon;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

    }

}

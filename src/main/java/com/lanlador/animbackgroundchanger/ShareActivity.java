/*
 * Shows a preview of an image file passed in the launch intent and offers ways to share it.
 * onCreate resolves a MediaStore content Uri for the file, creating a media row if none exists,
 * and uses it to build one targeted ACTION_SEND intent per installed app that handles images. Only
 * apps on a fixed package list are kept, at most one per package, and each is shown as an icon in
 * a horizontal list that sends the image directly on tap. The "more" control opens the system
 * chooser with every matching app except this one, retrying the Uri lookup first if it failed
 * earlier.
 */
package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlador.smart.background.changer.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.BannerAd;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView previewImage;
    private RecyclerView shareList;
    private Uri imageUri;
    private BannerAd lifecycleHelper;

    /**
     * File is Serializable, so the image file travels under "argimgfile", which getImageFile reads
     * back.
     */
    public static void start(Activity activity, File frame) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("argimgfile", frame);
        activity.startActivity(intent);
    }

    private File getImageFile() {
        return (File) getIntent().getSerializableExtra("argimgfile");
    }

    /**
     * shareIntents and sharedPackages are filled together in onCreate, so index i of each refers
     * to the same app, and shareIntents.get(position) drives both the icon and the tap.
     */
    private List<Intent> shareIntents = new ArrayList<>();
    private List<String> sharedPackages = new ArrayList<>();
    private List<String> targetPackages = new ArrayList<>();
    /**
     * Only apps whose package name appears here get an icon in the quick-share row.
     */
    private final String[] supportedPackages = {
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.facebook.katana",
            "com.facebook.lite",
            "com.instagram.android",
            "com.snapchat.android",
            "com.bsb.hike"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Arrays.asList gives a fixed-size view of the array, which is enough because it is only
        // read with contains.
        targetPackages = Arrays.asList(supportedPackages);

        // A null Uri, meaning no media row and no file, hides the quick-share row below.
        imageUri = getMediaUri(getContext(), getImageFile());

        previewImage = getView(R.id.img_share);
        previewImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reloads on every layout change so the preview matches the view's current width;
                // a target height of 0 lets Picasso keep the aspect ratio.
                Picasso.get()
                        .load("file://" + getImageFile())
                        .resize(right - left, 0)
                        .into(previewImage);
            }
        });

        shareList = getView(R.id.share_list);
        if (imageUri == null) {
            shareList.setVisibility(View.GONE);
        } else {
            shareList.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            shareList.setLayoutManager(layoutManager);

            // Passing true returns the per-app intents without opening the chooser.
            List<Intent> allShareIntents = buildShareIntents(imageUri, true);

            String shareType = "";
            for (Intent intent : allShareIntents) {

                // A package whose several activities all accept images yields one intent per
                // activity; the sharedPackages check keeps only the first of them.
                if (isTargetAvailable(shareType = intent.getPackage())) {
                    shareIntents.add(intent);
                    sharedPackages.add(shareType);
                }
            }
            shareList.setAdapter(new ShareTargetAdapter());
        }

        View ctlBack = getView(R.id.control_back);
        ctlBack.setOnClickListener(this);

        View txtMore = getView(R.id.txt_more);

        txtMore.setOnClickListener(this);

        initHelper();

    }

    private void initHelper() {
        lifecycleHelper = new BannerAd(this);
        lifecycleHelper.showAd();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null) {
            lifecycleHelper.destroy();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.hideAd();
        }
    }

    /**
     * True only for a listed package that has not been added yet.
     */
    private boolean isTargetAvailable(String pkg) {
        return targetPackages.contains(pkg) && !sharedPackages.contains(pkg);
    }

    /**
     * Builds one ACTION_SEND image intent per resolved activity, pinned to its package and
     * carrying the image, a subject and share text formatted with this app's package name. With
     * prepareIntents true the list is returned; otherwise the chooser is started and null is
     * returned.
     */
    private List<Intent> buildShareIntents(Uri imageUri, boolean prepareIntents) {
        Intent myShareIntent = new Intent(android.content.Intent.ACTION_SEND);
        myShareIntent.setType("image/*");
        myShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(myShareIntent, 0);

        List<Intent> shareIntents = new ArrayList<Intent>();
        for (Iterator<ResolveInfo> i = resInfo.iterator(); i.hasNext(); ) {
            ResolveInfo info = i.next();

            String packageName = info.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
            targetedShareIntent.setType("image/*");
            targetedShareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome App");
            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), "https://play.google.com/store/apps/details?id=" + getPackageName()));
            targetedShareIntent.setPackage(packageName);
            // This app's own share activity is left out, compared ignoring case and surrounding
            // spaces.
            boolean contains = packageName.trim().equalsIgnoreCase(getPackageName().toString().trim());
            if (!contains) {
                shareIntents.add(targetedShareIntent);
            }
        }

        if (prepareIntents) {
            return shareIntents;
        }

        // With no app other than this one, the chooser gets the plain share and says so.
        Intent chooserIntent = Intent.createChooser(shareIntents.isEmpty() ? myShareIntent : shareIntents.remove(0), "Select any app");
        // remove(0) has already taken the first targeted intent out of the list to serve as the
        // chooser's main intent, so it is not listed a second time among the extra options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toArray(new Parcelable[]{}));

        startActivity(chooserIntent);
        return null;
    }

    /**
     * Looks up the image's row in MediaStore by its file path. If there is no row and the file
     * exists, it inserts one with a copy of the image; otherwise it returns null.
     */
    private Uri getMediaUri(Context c, File imgFile) {
        String path = imgFile.getAbsolutePath();
        Uri uri = null;
        // Matches rows whose DATA column equals the absolute path exactly; a file at another path,
        // or one that was never scanned, falls through to the insert branch.
        Cursor cursor = c.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The row id is appended to the images collection Uri to make a content Uri for that
            // one image.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (imgFile.exists()) {
            // Since Android 10 the media store places its files itself: the new row gets the
            // image's name and bytes.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imgFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = c.getContentResolver().openOutputStream(uri)) {
                Files.copy(imgFile.toPath(), out);
            } catch (IOException e) {
                uri = null;
            }
        }
        // The cursor is closed on every path, including when it matched nothing.
        if (cursor != null) cursor.close();
        return uri;
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.txt_more) {

            // The lookup in onCreate may have failed, for example if the file did not exist yet,
            // so it is tried again here.
            if (imageUri == null) {
                imageUri = getMediaUri(getContext(), getImageFile());
            }

            if (imageUri == null) {
                return;
            }

            // With false, buildShareIntents opens the chooser itself and its return value is null.
            buildShareIntents(imageUri, false);
        } else if (vid == R.id.control_back) {
            onBackPressed();
        }
    }

    /**
     * An icon cell whose tap sends the image straight to one app through its package-pinned
     * intent.
     */
    private class ShareTargetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;

        public ShareTargetHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.frame_image);
            thumbnail.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_transparent));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes shareIntents, the same list that bindHolder used for
            // the icon.
            Intent shareIntent = shareIntents.get(getAdapterPosition());
            startActivity(shareIntent);
        }
    }

    private class ShareTargetAdapter extends RecyclerView.Adapter {

        public ShareTargetHolder createHolder(ViewGroup parent, int itemType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_for_share_adapter, parent, false);
            ShareTargetHolder itemHolder = new ShareTargetHolder(itemView);
            return itemHolder;
        }

        public void bindHolder(ShareTargetHolder holder, int position) {
            Intent intent = shareIntents.get(position);
            // The default icon is set first, so a recycled cell shows no stale icon and a package
            // that cannot be found keeps the default.
            holder.thumbnail.setImageResource(R.drawable.icon);
            try {
                Drawable icon =
                        getPackageManager()
                                .getPackageInfo(intent.getPackage(), 0).applicationInfo
                                .loadIcon(getPackageManager());
                holder.thumbnail.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            return createHolder(parent, itemType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ShareTargetHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return shareIntents.size();
        }
    }
}

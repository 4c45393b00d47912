/*
 * Lists the saved images of one category (album backgrounds, text stickers or superimpose
 * stickers) in a two-column grid and lets the user edit, share or delete each one from a popup
 * menu. The category arrives as a ListType extra set by start(); configureList maps it to a title
 * and a directory before setupViews builds the adapter from that directory's files. The adapter
 * replaces the activity's savedFiles list and sorts it newest first, and the item holders index
 * that same list by adapter position for every menu action. Sharing copies the file on a
 * background task and hands a FileProvider Uri to AppUtils.shareImage, while deletion removes the
 * file, its list entry and its row, then asks the media scanner to rescan the path.
 */
package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.smart.background.changer.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import com.lanlador.animbackgroundchanger.utills.ImageExporter;
import unnamed.BannerAd;

public class SavedListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each value picks a title and a source directory in configureList and decides whether the
     * popup offers Edit.
     */
    public enum ListType {
        ALBUM,
        STICKER,
        TEXT
    }

    private RecyclerView listView;
    private String listName;
    private TextView titleView;
    private SavedListActivity.SavedListAdapter adapter;
    private File listDir;
    private ImageExporter imageExporter;

    /**
     * Shared state: the adapter constructor replaces this list, getItemCount and bindHolder read
     * it, and the holders look up and remove files by adapter position, so list index and row
     * position must stay in step.
     */
    private ArrayList<File> savedFiles = new ArrayList<>();
    private BannerAd lifecycleHelper;

    /**
     * ListType is an enum and therefore Serializable, so it travels under the "arglist" key that
     * configureList and showPopupMenu read back.
     */
    public static void start(Activity activity, ListType listType) {
        Intent intent = new Intent(activity, SavedListActivity.class);
        intent.putExtra("arglist", listType);
        activity.startActivity(intent);
    }


    /**
     * Sets listName and listDir from the launch extra; a type with no branch leaves both null, and
     * setupViews then uses them.
     */
    private void configureList() {
        ListType type = (ListType) getIntent().getSerializableExtra("arglist");
        if (type.equals(ListType.ALBUM)) {
            listName = "Album";

            listDir = AppUtils.getExternalDir(AppUtils.BACKGROUND_DIR);

        } else if (type.equals(ListType.TEXT)) {
            listName = "Text Sticker";

            listDir = AppUtils.getPictureDir(getContext(), AppUtils.STICKERS_DIR);

        } else if (type.equals(ListType.STICKER)) {
            listName = "SI Sticker";

            listDir = AppUtils.getExternalDir(AppUtils.SUPERIMPOSE_DIR);


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_list);

        // Has to run before setupViews, which shows listName and lists listDir.
        configureList();

        initHelper();

        setupViews();

    }

    /**
     * Creates the BannerAd and shows it; the lifecycle callbacks below forward pause, resume,
     * destroy and post-resume to it only once it exists.
     */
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

    private void setupViews() {
        titleView = getView(R.id.txt_list_name);
        titleView.setText(listName);

        listView = getView(R.id.stk_list);


        View vBack = getView(R.id.control_back);
        vBack.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        // The adapter takes the raw directory listing and does its own copying and sorting.
        adapter = new SavedListActivity.SavedListAdapter(listDir.listFiles());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();

        if (vid == R.id.control_back) {
            onBackPressed();
        }
    }
    /**
     * Asks the media scanner to rescan the deleted file so it stops appearing in other galleries.
     * The empty callback only satisfies the API.
     */
    public void refresh(File deleted){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            // On API 14 and up only the one deleted path is scanned, so the media store can drop
            // its entry for it.
            MediaScannerConnection.scanFile(this, new String[]{
                            deleted.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } else {
            // Below API 14 it broadcasts a media-mounted event for the whole external storage root
            // instead of scanning a single file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * One grid cell: a thumbnail plus a popup menu whose actions act on savedFiles at this
     * holder's adapter position.
     */
    protected class SavedItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        protected ViewGroup  downloadContainer, menuContainer;
        protected ImageView popMenuButton, thumbnail;

        public SavedItemHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.frame_image);
            menuContainer = (ViewGroup) itemView.findViewById(R.id.parent_menu);
            downloadContainer = (ViewGroup) itemView.findViewById(R.id.parent_download);
            // This layout serves other screens too; here the menu part is shown and the download
            // part hidden.
            menuContainer.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.GONE);
            popMenuButton = (ImageView) itemView.findViewById(R.id.pop_menu);
            // A tap anywhere on the cell opens the popup, anchored to the menu button rather than
            // the cell.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {

            showPopupMenu(popMenuButton);
        }

        /**
         * Shows the popup menu anchored to the given view
         */
        public void showPopupMenu(View view) {
            // inflate menu
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.setOnMenuItemClickListener(this);
            popup.inflate(R.menu.menu_album);

            // The list type is read again from the launch intent on each tap to decide which items
            // to show.
            ListType type = (ListType) getIntent().getSerializableExtra("arglist");

            popup.getMenu().findItem(R.id.edit).setVisible(true);

            popup.getMenu().findItem(R.id.share).setVisible(true);

            popup.getMenu().findItem(R.id.delete).setVisible(true);


            // All three items start visible, and Edit is then hidden for ALBUM and TEXT, so only
            // STICKER lists can be edited.
            if (type.equals(ListType.ALBUM)) {
                popup.getMenu().findItem(R.id.edit).setVisible(false);
            } else if (type.equals(ListType.TEXT)) {
                popup.getMenu().findItem(R.id.edit).setVisible(false);
            } else if (type.equals(ListType.STICKER)) {

            }

            popup.show();

        }

        /**
         * Click listener for popup menu items
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.edit:
                    // getAdapterPosition can be NO_POSITION (-1) after a removal.
                    if(getAdapterPosition() >= 0 && getAdapterPosition() < savedFiles.size() )
                        BackgroundEditActivity.start(getContext(), savedFiles.get(getAdapterPosition()).toString());
                    return true;

                case R.id.delete:
                    try {
                        if (getAdapterPosition() >= 0 && getAdapterPosition() < savedFiles.size()) {
                            // The file is taken by position before anything changes, so the list,
                            // the disk and the row all refer to the same entry.
                            File file = savedFiles.get(getAdapterPosition());
                            File fileDelete = new File(file.getAbsolutePath());
                            // A file that stays keeps its row.
                            if (!file.delete()) {
                                return true;
                            }
                            try{
                                // Removes by File equality, that is by path, rather than by index.
                                savedFiles.remove(fileDelete);
                            }catch (Exception ex){

                            }
                            try{
                                refresh(fileDelete);
                            }catch (Exception ex){

                            }
                            // The position is read again here; the adapter has not yet been told
                            // of the removal, so it still holds the removed row's index.
                            adapter.notifyItemRemoved(getAdapterPosition());
                        }
                    } catch (Exception e) {

                    }
                    return true;
                case R.id.share:
                    if(getAdapterPosition() >= 0 && getAdapterPosition() < savedFiles.size() )
                        shareFile(savedFiles.get(getAdapterPosition()));
                    return true;
                default:
            }

            // Items not matched above return false so the menu's default handling can process
            // them.
            return false;
        }
    }

    /**
     * Grid adapter over the activity's savedFiles; rows are created with the item_frame layout and
     * bound to Picasso-loaded thumbnails.
     */
    protected class SavedListAdapter extends RecyclerView.Adapter {

        protected SavedListAdapter(File[] files) {
            // Copies the array into a new mutable list, which delete needs, and sorts it by
            // newestFirst, a field already set when the activity was constructed.
            savedFiles = new ArrayList<>(Arrays.asList(files));
            Collections.sort(savedFiles, newestFirst);


        }

        public SavedItemHolder createHolder(ViewGroup parent, int itemType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.item_frame, parent, false);
            SavedItemHolder itemHolder = new SavedItemHolder(itemView);
            return itemHolder;
        }

        /**
         * Loads the thumbnail through Picasso, scaled by the transformation below.
         */
        public void bindHolder(SavedItemHolder holder, int position) {
            // The position indexes the sorted savedFiles, so row 0 is the most recently modified
            // file.
            File file = savedFiles.get(position);
            if (file != null) {
                Picasso.get()
                        .load(file)
                        .transform(scaleToWidth(holder.thumbnail))
                        .into(holder.thumbnail);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            return createHolder(parent, itemType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SavedItemHolder) holder, position);

        }

        @Override
        public int getItemCount() {
            return savedFiles.size();
        }

        // Scales the bitmap to the view's width, keeping its aspect ratio
        public Transformation scaleToWidth(final ImageView imageView) {
            return new Transformation() {

                @Override
                public Bitmap transform(Bitmap source) {
                    int desiredWidth = imageView.getWidth();
                    // Worked example: a 600×400 source in a 300-pixel-wide view gives a percentage
                    // of 0.666…, so the height is 200 and the bitmap becomes 300×200.
                    double percentage = source.getHeight() / (double) source.getWidth();
                    int desiredHeight = (int) (desiredWidth * percentage);
                    // Before the view is laid out its width is 0, the height works out to 0 as
                    // well, and the source is returned unscaled.
                    if (desiredWidth <= 0 && desiredHeight <= 0) return source;

                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, false);
                    // Picasso's Transformation contract requires recycling the source whenever a
                    // different bitmap is returned; createScaledBitmap can return the source
                    // itself, and that one must not be recycled.
                    if (scaledBitmap != source) {
                        source.recycle();
                    }
                    return scaledBitmap;
                }

                @Override
                public String key() {
                    // Picasso uses this string as part of the cache key for the transformed image.
                    return "transformation desiredWidth";
                }
            };
        }
    }

    /**
     * Copies the chosen image to a new file on a worker thread, then shares a FileProvider Uri for
     * the copy, with a blocking layout shown for the duration.
     */
    private class ShareImageTask extends AsyncTask<Void, Void, Boolean> {

        private File sourceFile, targetFile;
        private Context context;
        private Uri sharedUri;

        /**
         * Runs off the main thread; it returns true only when both the copy and the Uri lookup
         * succeed.
         */
        protected Boolean doInBackground(Void... params) {
            return copyFileToShare(params);
        }

        public ShareImageTask(Context c, File sourceFile, File targetFile) {
            this.sourceFile = sourceFile;
            this.targetFile = targetFile;
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout cannot be dismissed by the user; onShareReady is the only place that
            // dismisses it.
            helper.setCancelable(false);
            helper.setCanceledOnTouchOutside(false);
            helper.showLayout(R.layout.dialog_bottom_sheet);
        }

        protected Boolean copyFileToShare(Void... params) {

            try {

                // Copies the whole source in one transfer starting at offset 0; the channels close
                // even when the copy throws.
                try (FileChannel src = new FileInputStream(sourceFile).getChannel();
                     FileChannel dst = new FileOutputStream(targetFile).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                // FileProvider throws IllegalArgumentException when the authority or the file's
                // location does not match a provider declared in the manifest; that exception is
                // caught below and the task yields false.
                sharedUri = FileProvider.getUriForFile(context, "com.lanlador.smart.background.changer.fileprovider", targetFile);

                return true;
            } catch (Exception e) {
                // A failure is passed to refreshStatic under "Share Log" and then falls through to
                // return false.
                refreshStatic("Share Log", "" + e.getMessage());
            }
            return false;
        }

        /**
         * Runs on the main thread once the copy has finished, so dismissing the layout and
         * starting the share happen on the UI thread.
         */
        protected void onPostExecute(Boolean result) {
            onShareReady(result);
        }

        protected void onShareReady(Boolean result) {
            super.onPostExecute(result);
            helper.dismiss();
            // The flag comes from copyFileToShare, so sharedUri is set whenever it is true.
            if (result) {

                AppUtils.shareImage(context, sharedUri);

            } else {
                showToast(context, "Unable to Share", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * A file removed since the list was built is skipped silently.
     */
    private void shareFile(File imageFile) {
        if (!imageFile.exists()) return;

        // ImageExporter is used here only to produce a target path: a default PNG name (quality
        // 90) in IMAGES_DIR, returned by getFile.
        imageExporter = ImageExporter.newInstance(getContext());
        imageExporter.setDirectory(AppUtils.IMAGES_DIR);
        imageExporter.setOutput(AppUtils.getDefaultImageName(),
                Bitmap.CompressFormat.PNG, 90);
        // The original saved file stays untouched; only the copy at the exporter's path is shared.
        new ShareImageTask(getContext(), imageFile, imageExporter.getFile()).execute();

    }

    /**
     * Sorts by last-modified time in descending order.
     */
    private Comparator<File> newestFirst = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            long firstModified = o1.lastModified();
            // The arguments are compared in reverse: with o1 at 200 and o2 at 100, comparing 100
            // with 200 is negative, so o1, the newer file, sorts first.
            return Long.valueOf(o2.lastModified()).compareTo(firstModified);
        }
    };
}

/*
 * Shows a two-column grid of downloadable frame items for one category of a FrameSet, then
 * downloads and unpacks the one the user picks. loadFrames requests a page through APIcallUtill
 * and parses it with Gson into response. It appends the items to frames and refreshes
 * FrameAdapter. response also provides the base file and thumbnail URLs that later binding and
 * downloading depend on. Tapping an item of type 1 opens a nested instance of this activity for
 * that position, and the nested instance's result is passed back up through onActivityResult.
 * Tapping any other item opens a DownloadTask bottom sheet. That task downloads the archive to a
 * temp file, extracts it into the frames directory and records the time in SharedPreferences under
 * a hash of the file URL. The grid reads the same record to draw its red marker and to refuse a
 * second download.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanlador.animbackgroundchanger.utills.APIcallUtill;
import com.lanlador.animbackgroundchanger.utills.ApiRequestBuilder;
import com.lanlador.smart.background.changer.R;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.BannerAd;
import net.lingala.zip4j.model.FileHeader;
import unnamed.FrameItem;
import unnamed.FrameResponse;
import unnamed.FrameSet;
import com.google.gson.reflect.TypeToken;

public class FrameDownloadActivity extends BaseActivity implements View.OnClickListener {

    public static final String ARG_DATA = "argdata";
    public static final String ARG_POSITION = "argposition";
    public static final String ARG_RESULT = "result";
    private static final String ARG_WANT_RESULT = "argwantresult";
    /**
     * Used both to launch nested instances and to recognise their results in onActivityResult, so
     * a chain of nested instances can pass one result back to the first caller.
     */
    private static final int REQUEST_CODE = 903;
    private FrameAdapter adapter;
    private TextView titleView;
    private RecyclerView framesView;
    private FrameResponse response;
    /**
     * Items from every successful response are appended here and are the adapter's only data;
     * nothing in this class removes them.
     */
    private List<FrameItem> frames = new ArrayList<>();
    private Button reloadButton;
    private BannerAd lifecycleHelper;

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A plain launch: after a successful download the sheet closes and this activity stays open.
     */
    public static void start(Context context, FrameSet data, int position) {

        android.content.Intent intent = new android.content.Intent(context, FrameDownloadActivity.class);

        intent.putExtra(ARG_DATA, data);
        intent.putExtra(ARG_POSITION, position);
        intent.putExtra(ARG_WANT_RESULT, false);
        context.startActivity(intent);
    }

    /**
     * A result launch: a successful download puts the extracted path under ARG_RESULT and finishes
     * this activity.
     */
    public static void startForResult(android.support.v7.app.AppCompatActivity activity, FrameSet data, int position) {

        android.content.Intent intent = new android.content.Intent(activity, FrameDownloadActivity.class);

        intent.putExtra(ARG_DATA, data);
        intent.putExtra(ARG_POSITION, position);
        intent.putExtra(ARG_WANT_RESULT, true);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private boolean wantsResult() {
        return getIntent().getBooleanExtra(ARG_WANT_RESULT, false);
    }

    private FrameSet getFrameSet() {
        return (FrameSet) getIntent().getSerializableExtra(ARG_DATA);
    }

    private Integer getPosition() {
        // Falls back to -1 when the launch carried no position.
        return getIntent().getIntExtra(ARG_POSITION, -1);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_download);
        initViews();
        setupLifecycle();

    }

    private void initViews() {

        reloadButton = getView(R.id.btn_reload);
        reloadButton.setOnClickListener(this);

        titleView = getView(R.id.txt_list_name);
        titleView.setText("Download");

        framesView = getView(R.id.list_frames);

        getView(R.id.control_back).setOnClickListener(this);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        framesView.setLayoutManager(manager);

        adapter = new FrameAdapter();

        framesView.setAdapter(adapter);

        loadFrames();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            loadFrames();
        } else if (v.getId() == R.id.control_back) {
            onBackPressed();
        }
    }

    private void loadFrames() {

        // Progress is enabled before the call. onResponse appends the parsed items, and onError
        // leaves frames unchanged.
        APIcallUtill requester = APIcallUtill.getInstance(getBaseActivity(), new APIcallUtill.APIResponse() {
            @Override
            public void onResponse(String result) {

                response = new Gson().fromJson(result, new TypeToken<FrameResponse>() {
                }.getType());


                // Each item gets a random color once, at load time. The binder uses it as the card
                // background for type 1 items and as the title color for the others.
                for (FrameItem item : response.data.items) {
                    item.color = AppUtils.getRandomColor(getContext(), "900");
                    frames.add(item);
                }

                adapter.refresh();
            }

            @Override
            public void onError(String error) {

                // The reload button is shown only when nothing has loaded yet; once frames hold
                // items an error leaves the grid as it is.
                reloadButton.setVisibility(frames.size() > 0 ? View.GONE : View.VISIBLE);

                refreshStatic("Download_error", error);
            }
        });

        requester.setProgressEnabled(true);

        String request;

        int categoryId;
        // The category comes from the FrameSet entry at this activity's position when the list has
        // that index; otherwise it is 0. For example, with three entries and position 2, entry 2's
        // categoryId is used; with position 5, 0 is used.
        if (this.getFrameSet().items != null && this.getFrameSet().items.size() > this.getPosition())
            categoryId = this.getFrameSet().items.get(this.getPosition()).categoryId;
        else
            categoryId = 0;
        // The first request asks for page 1; later requests reuse the page number from the last
        // parsed response.
        int page = response == null ? 1 : response.data.page;

        // A different category than the loaded one starts again at the first page
        if (response != null && categoryId != response.data.categoryId) {

            page = 1;
        }

        request = ApiRequestBuilder.getInstance(getContext()).getItemsRequest(page, categoryId);

        // The request URL is passed as a one-element array.
        requester.call(new String[]{request});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result that carries ARG_RESULT is passed on. The same path is set as
        // this activity's result, and the activity finishes, so nested instances close one after
        // another back to the first caller.
        if (requestCode == FrameDownloadActivity.REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {

            if (data != null && data.hasExtra(FrameDownloadActivity.ARG_RESULT)) {
                android.content.Intent intent = new android.content.Intent();
                intent.putExtra(FrameDownloadActivity.ARG_RESULT, data.getStringExtra(FrameDownloadActivity.ARG_RESULT));
                setResult(android.app.Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private String hashKey(String url) {
        // Decimal text of String.hashCode, for example "97" for "a" and a leading minus sign for
        // negative hashes. It is the shared key between markDownloaded and getDownloadTime.
        return String.format("%d", url.hashCode());
    }

    private static void markDownloaded(String url, Context context) {
        // Stores the current time under the hashed URL. commit writes synchronously, so the record
        // exists before the task's result reaches the UI thread.
        android.content.SharedPreferences prefrence = context.getSharedPreferences("framedownloadlib", Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefrence.edit();

        editor.putLong(url, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns 0 when the key was never written. Callers treat 0 as not downloaded and any other
     * value as downloaded.
     */
    public static long getDownloadTime(Context context, String url) {
        android.content.SharedPreferences prefrence = context.getSharedPreferences("framedownloadlib", Context.MODE_PRIVATE);

        return prefrence.getLong(url, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the footer layout; it is built only for viewTypeFooter.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);

        }

    }

    /**
     * Building an instance shows its bottom sheet; the download starts only when its download
     * button calls execute. The result is the extracted folder path, null, or error text, and
     * onPostExecute tells them apart by checking whether the result exists as a file.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        final com.lanlador.animbackgroundchanger.utills.BottomSheetDialog dialog;
        private PowerManager.WakeLock wakeLock;
        private Context context;
        private ProgressBar progressBar;
        private Button downloadButton;
        private FrameItem frame;
        private ImageView previewView;
        private TextView creditView;
        private com.lanlador.animbackgroundchanger.utills.ImageExporter imageStore;
        private View dialogView;

        public DownloadTask(Context context, FrameItem frame) {
            this.context = context;
            this.frame = frame;

            dialog = new com.lanlador.animbackgroundchanger.utills.BottomSheetDialog(context, R.style.MyDialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // Serves here only as the location of the download target, lib.file in
            // AppUtils.TEMP_DIR, read back through getFile.
            imageStore = com.lanlador.animbackgroundchanger.utills.ImageExporter.newInstance(context);

            imageStore.setDirectory(AppUtils.TEMP_DIR);
            imageStore.setOutput("lib.file", android.graphics.Bitmap.CompressFormat.PNG, 90);

            dialogView = getLayoutInflater().inflate(R.layout.dialog_download_bottom_sheet, null);

            progressBar = (ProgressBar) dialogView.findViewById(R.id.progressbar);

            previewView = (ImageView) dialogView.findViewById(R.id.imgpreview);

            creditView = (TextView) dialogView.findViewById(R.id.txt_credit);
            // The credit is rendered as HTML text, with an empty string when the item has none.
            creditView.setText(com.lanlador.animbackgroundchanger.utills.HtmlUtils.toSpanned(this.frame.credit != null ? this.frame.credit : "", getContext()));

            downloadButton = (Button) dialogView.findViewById(R.id.btn_dwd);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The download URL is the item's file built on the current response's fileUrl
                    // base; the same URL is hashed later by markDownloaded.
                    execute(frame.buildFileUrl((FrameDownloadActivity.this.response.data.fileUrl)));
                }
            });

            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Dismissing always closes the sheet. The task is cancelled only when it is
                    // running, which lets doInBackground stop at its next chunk.
                    if (getStatus() == Status.RUNNING) {
                        cancel(true);
                    }
                }
            });

            dialogView.findViewById(R.id.extra_space).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (getStatus() == Status.RUNNING) {
                        cancel(true);
                    }
                }
            });

            // Initial sheet state: the button is visible and the progress bar is hidden. The bar
            // stays indeterminate until the first progress update.
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            dialog.showContent(dialogView);

            // A target height of 0 makes Picasso keep the aspect ratio while scaling the preview
            // to the grid's width.
            com.squareup.picasso.Picasso.get()
                    .load(this.frame.buildThumbUrl(FrameDownloadActivity.this.response.data.thumbUrl))
                    .resize(FrameDownloadActivity.this.framesView.getWidth(), 0).into(previewView);
        }

        /**
         * Runs off the UI thread, and only sUrl[0] is used.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            OutputStream output = null;
            java.io.InputStream input = null;
            java.net.HttpURLConnection connection = null;

            try {
                java.net.URL url = new java.net.URL(sUrl[0]);
                connection = (java.net.HttpURLConnection) url.openConnection();
                connection.connect();

                // A status other than 200 is returned as text, for example "Server returned HTTP
                // 404 Not Found", and onPostExecute shows it as an error because no file exists at
                // that path.
                if (connection.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // getContentLength gives -1 when the size is unknown; no progress is then
                // published, and the bar stays indeterminate.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new java.io.FileOutputStream(imageStore.getFile());

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Checked once per 4096-byte chunk. Returning after cancel sends AsyncTask to
                    // onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    if (fileLength > 0) {
                        // The long total keeps the product from overflowing int. For example, 2048
                        // of 8192 bytes gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

                // The finished download is unpacked here, so the returned path names the extracted
                // folder, not the downloaded file.
                return extractFrame(imageStore.getFile(), true, sUrl[0]);

            } catch (Exception e) {
                // The exception text becomes the result and ends up in the error toast.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (java.io.IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        /**
         * Returns null when downloaded is false and when any extraction step throws. In either
         * case nothing is recorded as downloaded and the temp file is not deleted.
         */
        private String extractFrame(File file, boolean downloaded, String url) {

            String path = null;

            if (!downloaded)
                return path;

            File folder = com.lanlador.animbackgroundchanger.utills.FrameExtractTask.getFramesDir(getContext());

            if (!folder.exists()) {
                folder.mkdirs();
            }

            try {
                // The archive is extracted into the frames directory using the key from
                // HasStatic.getZipKey.
                List<FileHeader> infoList = new com.lanlador.animbackgroundchanger.utills.ZipExtractor().extractZip(file, folder.toString(), com.lanlador.animbackgroundchanger.utills.HasStatic.getZipKey(getContext()));

                // The first entry's name is taken as the output path. An empty entry list throws
                // here, which is caught below and yields null.
                java.io.File outputDir = new File(folder, infoList.get(0).getFileName());

                outputDir.setLastModified(java.lang.System.currentTimeMillis());

                // The record is written only after extraction succeeds, so a failed download can
                // be tried again.
                markDownloaded(hashKey(url), getContext());

                file.delete();

                path = outputDir.toString();

            } catch (Exception e) {
            }

            return path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // On the UI thread the download button is swapped for the progress bar, and the sheet
            // stops closing on back or outside touch; the cancel button and extra_space still
            // dismiss it and cancel.
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // A partial wake lock keeps the CPU running during the download while the screen may
            // turn off. It is released in onCancelled or onPostExecute.
            wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // The first update switches the bar to a determinate 0 to 100 scale.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Checks isHeld because a cancel can arrive before onPreExecute acquired the lock.
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }

        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();

            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);

            // A result that is not an existing file (null: the extraction failed) is shown as an
            // error message.
            if (result == null || !new File(result).exists()) {

                dialog.dismiss();

                // Error text, or null when extraction failed, is added after the prefix.
                showToast(context, "Download error: " + result, Toast.LENGTH_LONG);
            } else {

                showToast(context, "File downloaded", Toast.LENGTH_SHORT);

                // Only a result launch returns the path and closes; a plain launch just closes the
                // sheet.
                if (wantsResult()) {
                    dialog.dismiss();

                    android.content.Intent intent = new android.content.Intent();
                    intent.putExtra(FrameDownloadActivity.ARG_RESULT, result);
                    setResult(android.app.Activity.RESULT_OK, intent);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Each grid cell hides the menu area, shows the download area and handles taps for its row.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleView;
        protected ImageView imageView;
        protected ViewGroup parentMenu;
        protected ViewGroup parentDownload;
        protected View backgroundView;
        protected View redView;

        public FrameViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.frame_image);
            parentMenu = (ViewGroup) view.findViewById(R.id.parent_menu);
            parentDownload = (ViewGroup) view.findViewById(R.id.parent_download);
            titleView = (TextView) view.findViewById(R.id.txt_item_title);
            titleView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            backgroundView = view.findViewById(R.id.view_bg);
            redView = view.findViewById(R.id.view_red);

            parentMenu.setVisibility(View.GONE);
            parentDownload.setVisibility(View.VISIBLE);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Type 1 items open a nested instance for this row. That instance reads categoryId
            // from response.data.items at this adapter position.
            if (frames.get(getAdapterPosition()).type == 1) {
                FrameDownloadActivity.startForResult(getBaseActivity(),
                        response.data, getAdapterPosition());
            } else {
                // Uses the same key as markDownloaded: the hash of the item's full file URL.
                long timestamp = getDownloadTime(v.getContext(), hashKey(frames.get(getAdapterPosition()).buildFileUrl(response.data.fileUrl)));

                if (timestamp == 0) {

                    // Only opens the sheet; the download starts from its button.
                    new DownloadTask(getContext(), frames.get(getAdapterPosition()));
                } else {
                    showSnackBar(framesView, "Already Downloaded", -1);
                }
            }
        }
    }

    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int viewTypeItem = 0;
        private final int viewTypeFooter = 1;

        /**
         * Rebinds every row and updates the reload button the same way as onError.
         */
        private void refresh() {
            notifyDataSetChanged();

            reloadButton.setVisibility(frames.size() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_frame, parent, false);

            // getItemViewType returns viewTypeItem for every position, so rows are built as
            // FrameViewHolder.
            if (type == viewTypeItem) {
                FrameViewHolder holder = new FrameViewHolder(view);
                return holder;
            } else if (type == viewTypeFooter) {
                EmptyViewHolder holder = new EmptyViewHolder(view);
                return holder;
            } else
                return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (getItemViewType(position) == viewTypeItem) {
                FrameItem item = frames.get(position);
                FrameViewHolder vholder = (FrameViewHolder) holder;

                // Type 1 items show their color as the card background with a white title; other
                // items show a white card with a colored title.
                if (item.type == 1) {
                    ((CardView) vholder.itemView).setCardBackgroundColor(item.color);
                    vholder.titleView.setTextColor(Color.WHITE);
                } else {
                    vholder.titleView.setTextColor(item.color);
                    ((CardView) vholder.itemView).setCardBackgroundColor(Color.WHITE);
                }

                com.squareup.picasso.Picasso.get()
                        .load(Uri.parse(item.buildThumbUrl(response.data.thumbUrl)))
                        .transform(AppUtils.createResizeTransform(vholder.imageView))
                        .into(vholder.imageView);

                // String concatenation shows a null title as the text null instead of throwing.
                vholder.titleView.setText("" + item.title);

                long timestamp = getDownloadTime(holder.itemView.getContext(),
                        hashKey(frames.get(position).buildFileUrl(response.data.fileUrl)));


                // The red marker appears once a download has been recorded for this item's file
                // URL.
                if (timestamp == 0) {

                    vholder.redView.setVisibility(View.GONE);

                } else {

                    vholder.redView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypeItem;
        }
    }

    /**
     * Runs once from onCreate, so the lifecycle callbacks below skip the helper only if onCreate
     * has not reached this point.
     */
    private void setupLifecycle() {
        lifecycleHelper = new BannerAd(this);
        lifecycleHelper.showAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleHelper != null)
            lifecycleHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifecycleHelper != null)
            lifecycleHelper.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after onResume, so hideAd follows the helper's onResume on every
        // resume.
        if (lifecycleHelper != null)
            lifecycleHelper.hideAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (lifecycleHelper != null)
            lifecycleHelper.destroy();
    }
}

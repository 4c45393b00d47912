/*
 * Adapter shared by the frame sheets: it shows each FrameItem as a thumbnail through Picasso,
 * loading from the local file when there is one and from the url otherwise, and reports taps to an
 * OnFrameClickListener with the item and its position. The constructor stores the caller's list
 * without copying it and sorts it in place, newest-modified first, so the caller and the adapter
 * see the same order. A FrameItem comes in one of two shapes, file with uriPrefix or url with
 * filter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.smart.background.changer.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FrameItem> items;
    private OnFrameClickListener listener;
    /**
     * A null or missing file counts as time 0 and so sorts last; comparing fileTime2 to fileTime
     * gives descending order. Example: A modified at 200, B at 100 and a url-only item C at 0 sort
     * as A, B, C.
     */
    private Comparator<FrameItem> byModifiedDesc = new Comparator<FrameItem>() {
        @Override
        public int compare(FrameItem file, FrameItem file2) {
            long fileTime = 0;
            if (file.file != null && file.file.exists())
                fileTime = file.file.lastModified();

            long fileTime2 = 0;
            if (file2.file != null && file2.file.exists())
                fileTime2 = file2.file.lastModified();

            return Long.valueOf(fileTime2).compareTo(fileTime);
        }
    };

    public FrameAdapter(Context context, ArrayList<FrameItem> items, OnFrameClickListener listener) {
        this.context = context;
        this.listener = listener;

        this.items = items;
        // The list is sorted in place, reordering the caller's list, which was stored without a
        // copy.
        Collections.sort(this.items, byModifiedDesc);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_bottomsheet_frame, parent, false);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameItem item = items.get(position);
        FrameViewHolder frameHolder = (FrameViewHolder) holder;
        // The context must be a BaseActivity, since this cast throws otherwise.
        BaseActivity activity = (BaseActivity) context;

        // The file branch is chosen whenever file is non-null, even if the file no longer exists.
        if (item.file != null)
            Picasso.get().load(item.file).fit().centerCrop().into(frameHolder.frameImage);
        else
            Picasso.get().load(item.url).fit().centerCrop().into(frameHolder.frameImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception ex) {
                    Log.println(Log.ASSERT, "Err", ex + "");
                }
            });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView frameImage;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameImage = (ImageView) itemView.findViewById(R.id.frame_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the item reported matches the row's current
            // place in the list.
            if (listener != null)
                listener.onFrameClick(items.get(getAdapterPosition()), getAdapterPosition());
        }
    }

    public interface OnFrameClickListener {
        void onFrameClick(FrameItem item, int position);
    }

    /**
     * Only the fields of the constructor used are set; the others stay null.
     */
    public static class FrameItem {

        public File file;
        public String uriPrefix;
        public String url;
        public Filter filter;

        public FrameItem(File file, String uriPrefix) {
            this.file = file;
            this.uriPrefix = uriPrefix;
        }

        public FrameItem(String url, Filter filter) {
            this.url = url;
            this.filter = filter;
        }
    }
}

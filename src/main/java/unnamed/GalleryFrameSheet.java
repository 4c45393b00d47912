/*
 * Bottom sheet that lists the images in the external SUPERIMPOSE_DIR directory in a three-row
 * horizontal grid, with the download area of the shared layout hidden. loadFrames fills frames and
 * sorts it by file name descending, then FrameAdapter sorts the same list in place by modification
 * time. Collections.sort is stable, so the name order only decides between files with equal
 * timestamps. Taps on a frame go to the GalleryFrameListener, and the sheet stays open.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlador.animbackgroundchanger.AppUtils;
import com.lanlador.smart.background.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFrameSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static String TAG = "aig";
    private RecyclerView recyclerView;
    private ArrayList<FrameAdapter.FrameItem> frames = new ArrayList<>();
    /**
     * Raw comparator that casts to FrameItem and reads file; every item added by loadFrames has a
     * file, so the cast and the dereference hold.
     */
    private final Comparator byNameDesc = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((FrameAdapter.FrameItem) o1, (FrameAdapter.FrameItem) o2);
        }

        public int compareByName(FrameAdapter.FrameItem o1, FrameAdapter.FrameItem o2) {
            // Example: "b.png" sorts before "a.png"; String.compareTo is case-sensitive, so in
            // this descending order lowercase names come before uppercase ones.
            return o2.file.getName().compareTo(o1.file.getName());
        }
    };
    /**
     * Package-private and may be null; the frame click callback checks it.
     */
    GalleryFrameListener listener;

    public static GalleryFrameSheet newInstance() {
        GalleryFrameSheet f = new GalleryFrameSheet();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_image_frame, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.bottom_list);

        view.findViewById(R.id.img_gallery).setOnClickListener(this);
        // The layout is shared with ImageFrameSheet, which uses the download area; here it is
        // hidden.
        view.findViewById(R.id.parent_download).setVisibility(View.GONE);

        // With a horizontal GridLayoutManager the span count is the number of rows, so frames fill
        // three rows and scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);

        // Must run before the adapter is built, because the adapter sorts the very list it is
        // given.
        loadFrames();

        FrameAdapter frameAdapter = new FrameAdapter(getContext(), frames, new FrameAdapter.OnFrameClickListener() {
            @Override
            public void onFrameClick(FrameAdapter.FrameItem item, int position) {
                // listener is read at tap time, so setListener may be called after the sheet is
                // shown.
                if (listener != null)
                    listener.onFrameSelected(item, position);
            }
        });

        recyclerView.setAdapter(frameAdapter);

    }

    private void loadFrames() {
        frames.clear();
        // listFiles returns null when the directory could not be made or read: no frames then.
        File[] files = AppUtils.getExternalDir(AppUtils.SUPERIMPOSE_DIR).listFiles();
        if (files != null)
            for (File file : files)
                frames.add(new FrameAdapter.FrameItem(file, "file://"));

        Collections.sort(frames, byNameDesc);
    }

    @Override
    public void onClick(View view) {

    }

    public void setListener(GalleryFrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Closes a visible sheet when the host pauses; any exception from dismiss is
            // swallowed.
            if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        if (!isAdded())
            super.show(fragmentManager, TAG);
    }

    public interface GalleryFrameListener {
        void onFrameSelected(FrameAdapter.FrameItem item, int position);
    }
}

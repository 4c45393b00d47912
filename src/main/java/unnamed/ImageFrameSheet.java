/*
 * Bottom sheet with a single-row horizontal strip of frame images from
 * FrameExtractTask.getFramesDir, plus gallery, download and color buttons and a side area.
 * loadFrames wraps each directory entry as a file FrameItem, and FrameAdapter then orders them
 * newest-modified first. onClick sends each button to its own ImageFrameListener callback, and a
 * tap on the side area dismisses the sheet. Frame taps go to onFrameSelected and leave the sheet
 * open.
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

import com.lanlador.animbackgroundchanger.FrameDownloadActivity;
import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFrameSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static String TAG = "aif";
    private RecyclerView recyclerView;
    private ArrayList<FrameAdapter.FrameItem> frames = new ArrayList<>();
    /**
     * May be null; every callback site checks it separately.
     */
    private ImageFrameListener listener;
    /**
     * Raw comparator that casts to File, so it orders File collections rather than FrameItems; it
     * looks up a stored download time for each file name. Example: times 500 and 300 order the 500
     * file first.
     */
    private final Comparator byDownloadTimeDesc = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDownloadTime((File) o1, (File) o2);
        }

        public int compareByDownloadTime(File o1, File o2) {
            // Uses getContext(), so this comparator only works while the fragment is attached.
            long timeO1 = FrameDownloadActivity.getDownloadTime(getContext(), o1.getName());
            long timeO2 = FrameDownloadActivity.getDownloadTime(getContext(), o2.getName());

            // Comparing timeO2 to timeO1 gives descending order: most recently downloaded first.
            return (Long.valueOf(timeO2).compareTo(timeO1));
        }
    };

    public static ImageFrameSheet newInstance() {
        ImageFrameSheet f = new ImageFrameSheet();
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
        view.findViewById(R.id.img_download).setOnClickListener(this);
        view.findViewById(R.id.img_color).setOnClickListener(this);
        view.findViewById(R.id.parent_side).setOnClickListener(this);

        // One span with horizontal orientation makes a single scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Must run before the adapter is built, since the adapter sorts the list it receives.
        loadFrames();

        FrameAdapter frameAdapter = new FrameAdapter(getContext(), frames, new FrameAdapter.OnFrameClickListener() {
            @Override
            public void onFrameClick(FrameAdapter.FrameItem item, int position) {
                if (listener != null)
                    listener.onFrameSelected(item, position);
            }
        });

        recyclerView.setAdapter(frameAdapter);

    }

    private void loadFrames() {
        frames.clear();

        // The listing comes back in file-system order; FrameAdapter's modification-time sort
        // decides the displayed order.
        ArrayList<File> framePaths = new ArrayList<>(Arrays.asList(FrameExtractTask.getFramesDir(getContext()).listFiles()));

        for (File file : framePaths)
            frames.add(new FrameAdapter.FrameItem(file, "file://"));
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id; gallery, download and color each notify the listener only when
        // one is set.
        if (view.getId() == R.id.img_gallery) {
            if (listener != null)
                listener.onGalleryClicked();
        } else if (view.getId() == R.id.img_download) {
            if (listener != null)
                listener.onDownloadClicked();
        } else if (view.getId() == R.id.img_color) {
            if (listener != null)
                listener.onColorClicked();
        } else if (view.getId() == R.id.parent_side) {
            // The side area closes the sheet without notifying the listener.
            dismiss();
        }
    }

    public void setListener(ImageFrameListener listener) {
        this.listener = listener;
    }


    /**
     * Shows the sheet only when isAdded() is false, so a sheet already shown is not added twice.
     */
    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        if (!isAdded())
            super.show(fragmentManager, TAG);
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

    /**
     * Four callbacks: a frame tap plus one for each of the three buttons.
     */
    public interface ImageFrameListener {
        void onFrameSelected(FrameAdapter.FrameItem item, int position);

        void onGalleryClicked();

        void onDownloadClicked();

        void onColorClicked();
    }
}

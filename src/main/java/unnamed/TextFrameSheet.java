/*
 * Bottom sheet that lists the files in the STICKERS_DIR picture directory as a single horizontal
 * row, through FrameAdapter, which orders them newest-modified first. When the directory yields no
 * frames, the sheet asks its listener for the gallery right away, just as the gallery button does.
 * A tap on the side area dismisses the sheet, and frame taps go to
 * TextFrameListener.onFrameSelected.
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

public class TextFrameSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static String TAG = "aih";
    private RecyclerView recyclerView;
    private ArrayList<FrameAdapter.FrameItem> frames = new ArrayList<>();
    /**
     * Package-private and may be null; notifyGalleryRequested and the frame callback both check
     * it.
     */
    TextFrameListener listener;

    public static TextFrameSheet newInstance() {
        TextFrameSheet f = new TextFrameSheet();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_text_frame, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.bottom_list);

        view.findViewById(R.id.img_gallery).setOnClickListener(this);
        view.findViewById(R.id.parent_side).setOnClickListener(this);

        // One span with horizontal orientation makes a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(gridLayoutManager);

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

        // The listener must be set before the view is created to receive this automatic request;
        // with a null listener an empty list just shows nothing.
        if (frames.size() == 0)
            notifyGalleryRequested();
    }

    private void loadFrames() {
        frames.clear();
        for (File file : AppUtils.getPictureDir(getContext(), AppUtils.STICKERS_DIR).listFiles())
            frames.add(new FrameAdapter.FrameItem(file, "file://"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_gallery) {
            // The gallery button and the empty-list case share one path to the listener.
            notifyGalleryRequested();
        } else if (view.getId() == R.id.parent_side) {
            // The side area closes the sheet without notifying the listener.
            dismiss();
        }
    }

    /**
     * A single place for the null check, used by both callers.
     */
    private void notifyGalleryRequested() {
        if (listener != null)
            listener.onGalleryRequested();
    }

    public void setListener(TextFrameListener listener) {
        this.listener = listener;
    }

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        // Adds the sheet only while isAdded() is false, so a sheet that is already showing is not
        // added twice.
        if (!isAdded())
            super.show(fragmentManager, TAG);
    }

    /**
     * If isVisible() holds at this point, the sheet closes itself. Errors raised while dismissing are
     * ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * onGalleryRequested fires both from the button and when the directory yields no frames.
     */
    public interface TextFrameListener {
        void onFrameSelected(FrameAdapter.FrameItem item, int position);

        void onGalleryRequested();
    }
}

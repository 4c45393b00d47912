/*
 * Shows a two-column grid of font samples, one for each file in the directory given by
 * FontExtractTask.getFontsDir. The adapter fills the shared fonts array when constructed, and both
 * binding and clicking index into that same array, loading a Typeface through FontUtils each time.
 * A tap on a sample's text view hands the loaded Typeface to the OnFontSelectedListener, and the
 * sheet stays open. show adds the sheet only when it is not already added.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.utills.FontExtractTask;
import com.lanlador.animbackgroundchanger.utills.FontUtils;
import com.lanlador.smart.background.changer.R;

import java.io.File;

public class FontBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static String TAG = "aid";

    private RecyclerView fontList;
    /**
     * Starts as an empty array, so getItemCount is 0 when the directory listing fails; the adapter
     * writes it and every holder reads it.
     */
    private File[] fonts = {};
    /**
     * Package-private and may be null; the holder's click handler checks it.
     */
    OnFontSelectedListener listener;

    public static FontBottomSheet newInstance() {
        FontBottomSheet f = new FontBottomSheet();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fontbottomsheet_frame, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fontList = (RecyclerView) view.findViewById(R.id.font_list);

        populateFonts();

    }

    private void populateFonts() {

        // Two columns, scrolling vertically; scrollToPosition(0) starts the list at the top.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
        layoutManager.scrollToPosition(0);
        fontList.setLayoutManager(layoutManager);
        // Declares that adapter changes do not resize the RecyclerView, letting it skip a relayout
        // of its parent.
        fontList.setHasFixedSize(true);

        // A new adapter is made each time the view is created, so the fonts directory is listed
        // again every time the sheet opens.
        fontList.setAdapter(new FontAdapter());
    }

    private class FontAdapter extends RecyclerView.Adapter {

        protected FontAdapter() {
            try {
                // listFiles returns null when the directory is missing or unreadable; fonts then
                // keeps its empty array.
                File[] files = FontExtractTask.getFontsDir(getContext()).listFiles();
                if (files != null) fonts = files;
            } catch (Exception e){}
        }

        public FontViewHolder createFontHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_font, parent, false);
            return new FontViewHolder(view);
        }

        public void bindFontHolder(FontViewHolder holder, int position) {
            // The label text is the same constant for every row; only the typeface differs.
            holder.fontNameView.setText("Test");
            // A Typeface is loaded on every bind; nothing here caches it between binds.
            holder.fontNameView.setTypeface(FontUtils.loadTypeface(getContext(), fonts[position]));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFontHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFontHolder((FontViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return fonts.length;
        }
    }

    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView fontNameView;

        public FontViewHolder(View itemView) {
            super(itemView);
            // The listener is attached to the text view rather than the row, so only taps that
            // land on the text select a font.
            fontNameView = (TextView) itemView.findViewById(R.id.auto_font);
            fontNameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position to reload the file bound to this row,
            // producing a fresh Typeface rather than reading the one on the view.
            Typeface clickedFont = FontUtils.loadTypeface(getContext(), fonts[getAdapterPosition()]);
            if (listener != null)
                listener.onFontSelected(clickedFont);
        }
    }

    /**
     * Sheet-level click handler with an empty body; the font rows use FontViewHolder's handler
     * instead.
     */
    @Override
    public void onClick(View view) {

    }


    // region - Listener
    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives a loaded Typeface, not the font file.
     */
    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);
    }

    // endregion

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        // Adds the sheet only while isAdded() is false, so a sheet that is already showing is not
        // added twice.
        if (!isAdded())
            super.show(fragmentManager, TAG);
    }
}

/*
 * Shows a bottom sheet dialog with a five-column vertical grid of emoji characters, built from a
 * string-array resource whose entries are turned from hex code points into strings. The adapter
 * loads the whole list once, when onViewCreated constructs it. Each row's click handler passes the
 * row's text to the listener set through setListener and then dismisses the sheet. show adds the
 * sheet only when it is not already added, and onPause dismisses a visible sheet.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.smart.background.changer.R;

import java.util.ArrayList;

public class EmojiBottomSheet extends BottomSheetDialogFragment {

    /**
     * Fragment tag passed by show(FragmentManager) when the sheet is added.
     */
    public static String TAG = "aic";

    private EmojiAdapter emojiAdapter;
    private RecyclerView emojiList;
    /**
     * May be null; the row click handler checks it before calling, and it is read at click time,
     * so it can be set before or after show.
     */
    private EmojiListener listener;

    public static EmojiBottomSheet newInstance() {
        EmojiBottomSheet f = new EmojiBottomSheet();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate, before the dialog is built, so the frameless style and
        // MyDialog theme are applied to it.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog supplies the container that hosts the view.
        View view = inflater.inflate(R.layout.layout_emoji, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emojiList = (RecyclerView) view.findViewById(R.id.bottom_list);

        // Five columns, scrolling vertically, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5, LinearLayoutManager.VERTICAL, false);

        emojiList.setLayoutManager(gridLayoutManager);

        // The adapter reads resources through getContext(), so it can only be built while the
        // fragment is attached.
        emojiAdapter = new EmojiAdapter(getContext());
        emojiList.setAdapter(emojiAdapter);

    }

    /**
     * Maps each resource entry through parseEmoji in array order; an entry that fails to parse
     * becomes an empty string but still takes a cell, so the item count equals the array length.
     */
    public ArrayList<String> loadEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<>();
        String[] emoji_list = context.getResources().getStringArray(R.array.photo_editor_emoji);
        for (String emoji : emoji_list)
            emojis.add(parseEmoji(emoji));
        return emojis;
    }

    // Entries are hex code points after a two-character prefix
    private String parseEmoji(String str) {
        String emoji = "";
        try {
            // Example: for "U+0041", substring(2) gives "0041", which parses in base 16 to 65, and
            // Character.toChars(65) gives the one char "A"; a code point above 0xFFFF, such as
            // 0x1F600, gives a two-char surrogate pair.
            int convertedToInt = Integer.parseInt(str.substring(2), 16);
            char[] chars = Character.toChars(convertedToInt);

            emoji = new String(chars);
        } catch (NumberFormatException nfe) {
        }
        return emoji;
    }


    public class EmojiAdapter extends RecyclerView.Adapter {

        /**
         * Replaced in the constructor by the result of loadEmojis; positions index straight into
         * it.
         */
        private ArrayList<String> emojis = new ArrayList<String>();

        /**
         * Typed body behind onCreateViewHolder; the raw adapter type means onBindViewHolder casts
         * back to EmojiViewHolder, which holds because every holder comes from here.
         */
        public EmojiViewHolder createEmojiHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_emoji, parent, false);
            return new EmojiViewHolder(view);
        }

        public void bindEmojiHolder(EmojiViewHolder holder, int position) {
            String emoji = emojis.get(position);
            holder.emojiText.setText(emoji);
        }

        /**
         * As an inner class it calls the outer sheet's loadEmojis, filling the list before the
         * RecyclerView asks for a count.
         */
        private EmojiAdapter(Context context) {
            this.emojis = loadEmojis(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEmojiHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEmojiHolder((EmojiViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {

            TextView emojiText;

            /**
             * The whole row is clickable, and the handler reads the text currently bound, so the
             * emoji sent always matches the row's present binding.
             */
            EmojiViewHolder(View itemView) {
                super(itemView);
                emojiText = (TextView) itemView.findViewById(R.id.txtEmoji);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row hands its emoji to the listener and dismisses the sheet.
                        if (listener != null)
                            listener.onEmojiClick(emojiText.getText().toString());
                        EmojiBottomSheet.this.dismiss();
                    }
                });
            }
        }

    }

    public void setListener(EmojiListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the exact text shown in the tapped row.
     */
    public interface EmojiListener {
        void onEmojiClick(String emoji);
    }

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        // The isAdded() check prevents showing the sheet a second time while it is already up.
        if (!isAdded())
            super.show(fragmentManager, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Closes a visible sheet when the host pauses; any exception from dismiss is swallowed
            // so the pause goes on.
            if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {
        }
    }
}

/*
 * Dialog for composing a text sticker. Each edit in the input field is trimmed and mirrored into
 * an auto-resizing preview. Buttons set the preview's text color, stroke color, alignment and
 * typeface, and a seek bar sets its stroke width. On add, the preview is drawn into an ARGB bitmap
 * and handed to ImageExporter, which writes a PNG into the stickers directory while a loading
 * sheet that cannot be cancelled is shown; the saved path then goes to the SaveListener.
 * setListener must be called first, because the add button does nothing while the listener is
 * null. The dialog dismisses itself when paused.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.AppUtils;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.lanlador.animbackgroundchanger.utills.ImageExporter;
import com.lanlador.animbackgroundchanger.views.AutoResizeTextView;
import com.lanlador.smart.background.changer.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class TextStickerFragment extends DialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static String TAG = "aii";
    SaveListener listener;
    private EditText textInput;
    private BottomSheetDialog loadingDialog;
    private View inputParent;
    private View addButton;
    private SeekBar borderSeekBar;
    private FontBottomSheet fontPicker;
    /**
     * Dialog id 0 targets the fill color and 1 the stroke color, matching the ids that onClick
     * passes to showColorPicker.
     */
    private ColorPickerDialogListener colorListener = new ColorPickerDialogListener() {
        @Override
        public void onColorSelected(int dialogId, int color) {
            if (dialogId == 0) {
                stickerText.setColor(color);
            } else if (1 == dialogId) {
                stickerText.setStrokeColor(color);
            }
        }

        @Override
        public void onDialogDismissed(int dialogId) {

        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any exception from updating the preview is swallowed, so it does not propagate out
            // of the text watcher.
            try {
                stickerText.setText(s.toString().trim(), TextView.BufferType.NORMAL);
            } catch (Exception e) {
            }
        }
    };
    private AutoResizeTextView stickerText;
    private FrameLayout parentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no-frame dialog style
        setStyle(2, R.style.MyDialog);
    }

    public static TextStickerFragment newInstance() {
        return new TextStickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // SOFT_INPUT_ADJUST_RESIZE shrinks the dialog window when the keyboard appears, so the
        // controls stay above it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View v = inflater.inflate(R.layout.layout_text_sticker,
                container);
        v.findViewById(R.id.btn_add).setOnClickListener(this);
        textInput = (EditText) v.findViewById(R.id.edt_text);
        textInput.addTextChangedListener(textWatcher);
        inputParent = v.findViewById(R.id.parent_text_input);
        addButton = v.findViewById(R.id.btn_add);
        borderSeekBar = (SeekBar) v.findViewById(R.id.font_border);
        borderSeekBar.setOnSeekBarChangeListener(this);
        stickerText = (AutoResizeTextView) v.findViewById(R.id.auto_resize_text);
        parentLayout = (FrameLayout) v.findViewById(R.id.parent_text);
        // Posted so it runs after layout, because parentLayout's width is 0 before the first
        // layout pass. For example, a 900-pixel-wide parent gives a text size of 300 by integer
        // division, and seek bar progress 0 gives a stroke of 1.
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                stickerText.setTextSize(parentLayout.getWidth() / 3);
                stickerText.setStroke(borderSeekBar.getProgress() + 1);
            }
        });
        stickerText.setOnClickListener(this);
        v.findViewById(R.id.img_text_color).setOnClickListener(this);
        v.findViewById(R.id.img_stroke_color).setOnClickListener(this);
        v.findViewById(R.id.img_align_left).setOnClickListener(this);
        v.findViewById(R.id.img_align_center).setOnClickListener(this);
        v.findViewById(R.id.img_align_right).setOnClickListener(this);
        v.findViewById(R.id.img_font).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        v.findViewById(R.id.btn_hide_key).setOnClickListener(this);
        // Created once per view, so saveSticker shows and dismisses the same loading sheet.
        loadingDialog = new BottomSheetDialog(getContext());
        return v;
    }

    /**
     * Hides the keyboard for the input field's window and drops the field's focus; tapping the
     * preview brings both back.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        textInput.clearFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            if (listener != null) {
                // An empty field gets an error instead of being saved. Whitespace-only text passes
                // this check, because isEmpty does not trim, even though the preview shows it
                // trimmed.
                if (!TextUtils.isEmpty(textInput.getText())) {
                    // The bitmap takes the preview's current pixel size, so what is saved matches
                    // what is on screen. A preview with zero width or height would make
                    // createBitmap throw.
                    Bitmap bitmap = Bitmap.createBitmap(stickerText.getWidth(),
                            stickerText.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    stickerText.draw(canvas);
                    saveSticker(bitmap);
                } else {
                    textInput.setError("Please write something");
                }
            }
        } else if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v.getId() == R.id.img_text_color) {
            showColorPicker(0, stickerText.getColor());
        } else if (v.getId() == R.id.img_stroke_color) {
            showColorPicker(1, stickerText.getStrokeColor());
        } else if (v.getId() == R.id.img_align_left) {
            stickerText.setGravity(Gravity.LEFT | Gravity.TOP);
        } else if (v.getId() == R.id.img_align_center) {
            stickerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (v.getId() == R.id.img_align_right) {
            stickerText.setGravity(Gravity.RIGHT | Gravity.TOP);
        } else if (v.getId() == R.id.img_font) {
            // The font sheet and its listener are built on the first tap and reused on later ones.
            if (fontPicker == null) {
                fontPicker = FontBottomSheet.newInstance();
                fontPicker.setOnFontSelectedListener(new FontBottomSheet.OnFontSelectedListener() {
                    @Override
                    public void onFontSelected(Typeface typeface) {
                        stickerText.setTypeface(typeface);
                    }
                });
            }
            fontPicker.show(getFragmentManager());
        } else if (v.getId() == R.id.auto_resize_text) {
            // Tapping the preview focuses the input field and asks for the keyboard, so the text
            // can be edited from the preview.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            textInput.requestFocus();
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        } else if (v.getId() == R.id.btn_hide_key) {
            hideKeyboard();
        }
    }

    private void saveSticker(final Bitmap bitmap) {
        if (bitmap == null) {
            BaseActivity.showToast(getContext(), "Image does not appear", Toast.LENGTH_LONG);
            return;
        }

        // onStart shows a loading sheet that neither back nor an outside touch can dismiss.
        // onSaved closes it. On a non-null path, onSaved recycles the bitmap and passes the path
        // to listener; otherwise it shows a toast and leaves the bitmap unrecycled.
        ImageExporter exporter = ImageExporter.create(getContext(), bitmap, new ImageExporter.ImageSaveListener() {
            @Override
            protected void onSaved(String imagePath) {
                super.onSaved(imagePath);
                loadingDialog.dismiss();
                if (imagePath != null) {
                    bitmap.recycle();
                    listener.onSaved(imagePath);
                } else {
                    BaseActivity.showToast(getContext(), "Image does not appear", Toast.LENGTH_LONG);
                }
            }

            @Override
            protected void onStart() {
                super.onStart();
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.showLayout(R.layout.dialog_bottom_sheet);
            }
        });
        // Overwrite is on, and each save gets a fresh name from newStickerName. The output is PNG,
        // which ignores the quality of 90.
        exporter.setOverwrite(true);
        exporter.setDirectory(AppUtils.STICKERS_DIR);
        exporter.setOutput(AppUtils.newStickerName(), Bitmap.CompressFormat.PNG, 90);
        exporter.execute();
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the stroke. Progress p maps to a stroke width of p + 1, so the
        // minimum is 1, the same mapping used when the view is first laid out.
        if (fromUser) {

            stickerText.setStroke(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showColorPicker(int dialogId, int color) {
        // The dialog id is passed back to colorListener, so a single listener can tell fill from
        // stroke. The current color is preselected, and the alpha slider is hidden.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setDialogType(0).setShowAlphaSlider(false).setDialogId(dialogId)
                .setColor(color)
                .setShowColorShades(true)
                .create();
        dialog.setColorPickerDialogListener(colorListener);
        dialog.show(getActivity().getSupportFragmentManager(), "color-picker-dialog");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The isVisible check skips a dialog that is already hidden, and any exception thrown
            // by dismiss here is swallowed.
            if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives the path that ImageExporter reported for a successful save; it is not called when
     * saving fails.
     */
    public interface SaveListener {
        void onSaved(String path);
    }
}

/*
 * Runs a photo-cutout editor screen: the arguments give an image path, an optional shader path and
 * a save flag, and onViewCreated loads the image through the host's image loader into an
 * EraserView. Only after a successful load does initViews wire every button and seek bar, so tool
 * selection in onClick and the panel methods all assume that has happened. EraserView reports
 * drawing events back through drawListener, which slides the offset, extract and auto panels in
 * and out by editing one shared ConstraintSet cloned from the root layout. Saving compares a
 * SaveState snapshot against the last successful save, asks the host for permission, copies the
 * result bitmap and hands it to ImageExporter, then reports the file to the navigator. Host
 * references are set in onAttach and cleared in onDetach, and many callbacks check them for null
 * before use.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.AppUtils;
import com.lanlador.animbackgroundchanger.utills.GuideManager;
import com.lanlador.animbackgroundchanger.utills.ImageExporter;
import com.lanlador.animbackgroundchanger.views.EraserView;
import com.lanlador.animbackgroundchanger.views.SheetView;
import com.lanlador.animbackgroundchanger.views.Stroke;
import com.lanlador.animbackgroundchanger.views.TextAndImageButton;
import com.lanlador.animbackgroundchanger.views.ToolMode;
import com.lanlador.smart.background.changer.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Acts as the click listener for every control and as the listener for all three seek bars;
 * onClick tells views apart by id, and the seek-bar methods compare the SeekBar reference against
 * the stored fields.
 */
public class EditFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static String TAG = "ahv";
    /**
     * selectButton clears the selection on exactly these six tool buttons before highlighting one,
     * so a new tool button has to be added there as well.
     */
    private TextAndImageButton eraseButton, repaireButton, zoomButton, autoButton, extractButton, autoRemoveButton;
    /**
     * Not part of the tool selection; showExtractControl shows or hides the first two and
     * setAutoRemoveButtons shows or hides the auto pair.
     */
    private TextAndImageButton extractInButton, extractOutButton, extractInAutoButton, extractOutAutoButton;
    private View doneButton, redCircleView, nextButton, loadingText, autoCancelButton, autoDoneButton;
    private EraserView drawingView;
    private GuideManager guideManager;
    private FrameLayout editParent;
    private ViewGroup toolsContainer, paintControlContainer, controllerContainer, saveContainer;
    private LinearLayout offsetControl, extractControl, autoControl;
    private TextView headerText;
    /**
     * A single set cloned from rootLayout in initViews; each show*Control method edits it and
     * applies the whole set, so constraints left by an earlier panel change stay in effect.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private SeekBar brushOffsetSeek, brushSizeSeek, tolerenceSeek;
    private View offsetControlParent;
    private ConstraintLayout rootLayout;
    /**
     * Both fields are looked up by R.id.canvas_replace, so they hold the same SheetView;
     * cycleSheet and updateCanvasPreview set its pattern through either name.
     */
    private SheetView replaceCanvas, previewCanvas;
    /**
     * Snapshot of the undo history at the last export that returned a file name; stays null until
     * then and is what save() compares against to detect "nothing changed".
     */
    private SaveState lastSaveState;
    private String savedImagePath;
    private TextView undoText, redoText, updateText;
    private Bitmap resultBitmap = null;
    /**
     * Index into SheetView.PATTERNS of the pattern the next cycleSheet call applies as the
     * background; starting at 2, the first call applies PATTERNS[2] and previews PATTERNS[3], or
     * PATTERNS[0] when the array has exactly three entries.
     */
    private int sheetIndex = 2;
    /**
     * Set by the show*Control methods and read by onBackPressed to choose which panel to close.
     */
    private boolean offsetShown = false, extractShown = false, autoShown = false;
    private View fragmentView;
    private ContentHost editorHost;
    private NavigationHost editorNavigator;
    /**
     * Registered on drawingView in initViews; turns EraserView events into panel and visibility
     * changes on this screen.
     */
    private EraserView.DrawListener drawListener = new EraserView.DrawListener() {

        @Override
        public void onHistoryChanged() {
            // Any history change opens the brush offset panel.
            showOffsetControl(true);
        }

        @Override
        public void onExtractCompleted(boolean canBeFilled) {
            showExtractControl(true);
        }

        @Override
        public void onFirstDetectPath() {
            // The first detected path of an auto-remove boundary opens the auto panel.
            showAutoControl(true);
        }

        @Override
        public void onHistoryUpdated() {
            updateUndoRedoText();
        }

        @Override
        public void onAutoFillFinished() {
            // Once auto fill is done, every child of the controller container is set GONE;
            // showAutoControl(false) brings them back.
            hideController();
        }

        @Override
        public void setUndoEnabled(boolean isEnable) {

        }

        @Override
        public void setRedoEnabled(boolean isEnable) {

        }

        @Override
        public void onStrokeStart() {
            // INVISIBLE rather than GONE keeps the rows' space in the layout while they are hidden
            // during a stroke; onBackPressed also restores them if they are still hidden.
            setViewsVisible(false, toolsContainer, paintControlContainer, offsetControlParent, controllerContainer);
        }

        @Override
        public void onStrokeEnd() {
            setViewsVisible(true, toolsContainer, paintControlContainer, offsetControlParent, controllerContainer);
        }
    };

    /**
     * Stores the image path, shader path and save flag under the keys read back by getImageUrl,
     * getShaderUrl and shouldSave; mul becomes the save flag.
     */
    public static EditFragment newInstance(String file, String shader, boolean mul) {
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putString("argurl", file);
        args.putString("argshader", shader);
        args.putBoolean("argsave", mul);
        fragment.setArguments(args);
        return fragment;
    }

    private String getImageUrl() {
        String url = getArguments().getString("argurl");
        if (new File(url).isFile()) {
            url = "file://" + url;
        }
        return url;
    }

    private String getShaderUrl() {
        String url = getArguments().getString("argshader");
        if (url != null && new File(url).isFile()) {
            url = "file://" + url;
        }
        return url;
    }

    private boolean shouldSave() {
        // Missing key defaults to false, which selects the update button rather than the save
        // container in updateSaveButtons.
        return getArguments().getBoolean("argsave", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentView = view;
        replaceCanvas = (SheetView) fragmentView.findViewById(R.id.canvas_replace);
        drawingView = (EraserView) fragmentView.findViewById(R.id.drawing_view);
        guideManager = new GuideManager(getContext());
        final String imageUrl = getImageUrl();
        final String shaderUrl = getShaderUrl();
        // Loading is deferred until after layout. It and the load callbacks return early when the
        // fragment is no longer attached to a ContentHost, since editorHost is cleared in onDetach().
        replaceCanvas.post(new Runnable() {

            @Override
            public void run() {
                if (editorHost == null) {
                    return;
                }
                // Decodes the image into drawingView; the listener below drives the loading dialog
                // and decides whether the editor opens or closes.
                editorHost.getImageLoader().displayImage(imageUrl, drawingView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Shows the bottom-sheet loading layout; both the completion and failure
                        // callbacks dismiss it.
                        editorHost.getLoadingDialog().showLayout(R.layout.dialog_bottom_sheet);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (editorHost == null) {
                            return;
                        }
                        editorHost.getLoadingDialog().dismiss();
                        // A null bitmap is handled like a failure: the toast is shown, then the
                        // editor closes.
                        if (loadedImage == null) {
                            try {
                                // Toast creation is wrapped so a failure there cannot stop
                                // closeEditor from running.
                                Toast.makeText(getContext(), "Image Does Not Load", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                            if (editorNavigator != null) {
                                editorNavigator.closeEditor();
                            }
                            return;
                        }
                        // The views are wired only after a successful load, so every field set in
                        // initViews stays null until then.
                        initViews();
                        // updateSaveButtons needs saveContainer and updateText, which initViews
                        // has just looked up.
                        updateSaveButtons();
                        drawingView.setShaderUrl(shaderUrl);
                        drawingView.setUrl(imageUrl);
                        drawingView.setBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        if (editorHost == null) {
                            return;
                        }
                        // On failure the editor closes with the same toast as the null-bitmap
                        // case.
                        editorHost.getLoadingDialog().dismiss();
                        try {
                            Toast.makeText(getContext(), "Image Does Not Load", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                        if (editorNavigator != null) {
                            editorNavigator.closeEditor();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                    }
                });
            }
        });
    }

    /**
     * Looks up every control, registers this fragment as click or seek listener, and ends by
     * highlighting the eraser and applying the first background; it is called from the load
     * callback once per successful load.
     */
    private void initViews() {
        loadingText = fragmentView.findViewById(R.id.txt_loading);
        offsetControlParent = fragmentView.findViewById(R.id.offset_control_parent);
        brushOffsetSeek = (SeekBar) fragmentView.findViewById(R.id.brush_offset_control);
        brushOffsetSeek.setOnSeekBarChangeListener(this);
        brushSizeSeek = (SeekBar) fragmentView.findViewById(R.id.brush_size_control);
        brushSizeSeek.setOnSeekBarChangeListener(this);
        headerText = (TextView) fragmentView.findViewById(R.id.txt_header_name);
        rootLayout = (ConstraintLayout) fragmentView.findViewById(R.id.root_view);
        // Captures the inflated layout's constraints so the first panel edit starts from the
        // layout as designed.
        constraintSet.clone(rootLayout);
        editParent = (FrameLayout) fragmentView.findViewById(R.id.parent_edit);
        // From here on, EraserView events reach drawListener, which uses the panel fields looked
        // up just after, so events must not arrive before initViews completes.
        drawingView.setonDrawViewListener(drawListener);
        offsetControl = (LinearLayout) fragmentView.findViewById(R.id.offset_control);

        extractControl = (LinearLayout) fragmentView.findViewById(R.id.extract_control);
        autoControl = (LinearLayout) fragmentView.findViewById(R.id.auto_control);
        tolerenceSeek = (SeekBar) fragmentView.findViewById(R.id.tollerence_seek_control);
        tolerenceSeek.setOnSeekBarChangeListener(this);
        toolsContainer = (ViewGroup) fragmentView.findViewById(R.id.rv_constraint_tools);
        saveContainer = (ViewGroup) fragmentView.findViewById(R.id.saveparent);
        paintControlContainer = (ViewGroup) fragmentView.findViewById(R.id.control_paint);
        controllerContainer = (ViewGroup) fragmentView.findViewById(R.id.controller);
        fragmentView.findViewById(R.id.cons_done_tool).setOnClickListener(this);
        fragmentView.findViewById(R.id.cons_done_extract).setOnClickListener(this);
        undoText = (TextView) fragmentView.findViewById(R.id.control_undo);
        undoText.setOnClickListener(this);
        redoText = (TextView) fragmentView.findViewById(R.id.control_redo);
        redoText.setOnClickListener(this);
        updateText = (TextView) fragmentView.findViewById(R.id.control_update);
        updateText.setOnClickListener(this);
        eraseButton = (TextAndImageButton) fragmentView.findViewById(R.id.control_erase);
        eraseButton.setOnClickListener(this);
        autoButton = (TextAndImageButton) fragmentView.findViewById(R.id.control_auto);
        autoButton.setOnClickListener(this);
        zoomButton = (TextAndImageButton) fragmentView.findViewById(R.id.control_zoom);
        zoomButton.setOnClickListener(this);
        repaireButton = (TextAndImageButton) fragmentView.findViewById(R.id.control_repaire);
        repaireButton.setOnClickListener(this);
        extractButton = (TextAndImageButton) fragmentView.findViewById(R.id.control_extract);
        extractButton.setOnClickListener(this);

        autoRemoveButton = (TextAndImageButton) fragmentView.findViewById(R.id.control_auto_remove);
        autoRemoveButton.setOnClickListener(this);
        extractInAutoButton = (TextAndImageButton) fragmentView.findViewById(R.id.cons_extractin_tool_auto);
        extractInAutoButton.setOnClickListener(this);
        extractOutAutoButton = (TextAndImageButton) fragmentView.findViewById(R.id.cons_extractout_tool_auto);
        extractOutAutoButton.setOnClickListener(this);
        doneButton = fragmentView.findViewById(R.id.control_done);
        doneButton.setOnClickListener(this);
        autoCancelButton = fragmentView.findViewById(R.id.auto_control_cancel);
        autoCancelButton.setOnClickListener(this);
        autoDoneButton = fragmentView.findViewById(R.id.auto_control_done);
        autoDoneButton.setOnClickListener(this);
        extractInButton = (TextAndImageButton) fragmentView.findViewById(R.id.cons_extractin_tool);
        extractInButton.setOnClickListener(this);
        extractOutButton = (TextAndImageButton) fragmentView.findViewById(R.id.cons_extractout_tool);
        extractOutButton.setOnClickListener(this);
        nextButton = fragmentView.findViewById(R.id.control_next);
        nextButton.setOnClickListener(this);
        redCircleView = fragmentView.findViewById(R.id.red_circle);
        // Same view as replaceCanvas; clicking it cycles to the next background via onClick.
        previewCanvas = (SheetView) fragmentView.findViewById(R.id.canvas_replace);
        previewCanvas.setOnClickListener(this);
        fragmentView.findViewById(R.id.control_back).setOnClickListener(this);
        updateCanvasPreview();
        // Only highlights the eraser and sets the header; unlike selectEraser it does not change
        // the brush style or zoom mode.
        selectButton(eraseButton);
        // With sheetIndex at 2 this applies PATTERNS[2] and leaves the preview on the following
        // pattern, the same one updateCanvasPreview just set.
        cycleSheet();
    }

    @Override
    public void onClick(View v) {
        // Each tool branch shows that tool's guide first, then selects the button, switches zoom
        // mode, shows or hides the brush size bar and sets the brush style.
        int id = v.getId();
        if (id == R.id.cons_done_tool) {
            showOffsetControl(false);
        } else if (id == R.id.cons_done_extract) {
            showExtractControl(false);
            // Closing the extract panel also throws away the pending extraction in drawingView.
            drawingView.discardExtract();
        } else if (id == R.id.control_zoom) {
            guideManager.showGuide(GuideManager.GuideType.ZOOM);
            selectZoom();
        } else if (id == R.id.control_extract) {
            guideManager.showGuide(GuideManager.GuideType.EXTRACT);
            selectButton(extractButton);
            drawingView.setZoomMode(false);
            setBrushSizeVisible(false);
            drawingView.setBrushStyle(ToolMode.extract);
        } else if (id == R.id.control_undo) {
            drawingView.undo();
        } else if (id == R.id.control_redo) {
            drawingView.redo();
        } else if (id == R.id.control_auto) {
            guideManager.showGuide(GuideManager.GuideType.AUTO);
            selectButton(autoButton);
            drawingView.setZoomMode(false);
            drawingView.setBrushStyle(ToolMode.auto);
            setBrushSizeVisible(false);
        } else if (id == R.id.control_erase) {
            guideManager.showGuide(GuideManager.GuideType.ERASER);
            selectEraser();
        } else if (id == R.id.control_repaire) {
            guideManager.showGuide(GuideManager.GuideType.REPAIR);
            selectButton(repaireButton);
            setBrushSizeVisible(true);
            drawingView.setBrushStyle(ToolMode.repaire);
            drawingView.setZoomMode(false);
        } else if (id == R.id.control_auto_remove) {
            // Auto-remove uses showTutor rather than showGuide.
            guideManager.showTutor(GuideManager.GuideType.AUTO_REMOVE);
            selectAutoRemove();
        } else if (id == R.id.cons_extractin_tool) {
            // Extract in passes true and extract out false; the auto variants below pass the
            // opposite values to setAutoFillRule.
            drawingView.setExtractFillRule(true);
        } else if (id == R.id.cons_extractout_tool) {
            drawingView.setExtractFillRule(false);
        } else if (id == R.id.control_done) {
            // save(next, update): done is (false, false) and exports to the gallery, next is
            // (true, false), update is (true, true) and exports to the temp directory.
            save(false, false);
        } else if (id == R.id.control_next) {
            save(true, false);
        } else if (id == R.id.canvas_replace) {
            cycleSheet();
        } else if (id == R.id.control_update) {
            save(true, true);
        } else if (id == R.id.control_back) {
            if (editorNavigator != null) {
                editorNavigator.onBackPressed();
            }
        } else if (id == R.id.auto_control_done) {
            // Auto fill needs at least one drawn boundary; with none, only a snackbar is shown.
            // After starting the fill the view switches to zoom and swaps the done button for the
            // in/out buttons.
            if (drawingView.getAutoRemoveDetectPaths().size() > 0) {
                drawingView.startAutoFill();
                selectZoom();
                setAutoRemoveButtons(true);
            } else {
                if (editorHost != null) {
                    editorHost.showSnackBar(rootLayout, "Draw Boundary On Image", 0);
                }
            }
        } else if (id == R.id.auto_control_cancel) {
            // Cancel undoes the auto-remove state in three steps: restores the done button, slides
            // the panel out and reselects the auto-remove tool.
            setAutoRemoveButtons(false);
            showAutoControl(false);
            selectAutoRemove();
        } else if (id == R.id.cons_extractin_tool_auto) {
            drawingView.setAutoFillRule(false);
        } else if (id == R.id.cons_extractout_tool_auto) {
            drawingView.setAutoFillRule(true);
        }
    }

    // Applies the current tiled background and advances the preview to the next one
    private void cycleSheet() {

        // A new drawable, decoding the pattern resource again, is built on each call; drawingView
        // gets the same Paint so its overlay tiles match the background.
        ShaderDrawable backgroundDrawable = new ShaderDrawable(SheetView.PATTERNS[sheetIndex]);
        editParent.setBackground(backgroundDrawable);
        drawingView.setOverlayPaint(backgroundDrawable.paint);
        sheetIndex += 1;
        // Wraps around, for example with five patterns and sheetIndex 4: PATTERNS[4] is applied,
        // the index becomes 5, wraps to 0, and the preview shows PATTERNS[0].
        if (sheetIndex == SheetView.PATTERNS.length) {
            sheetIndex = 0;
        }
        replaceCanvas.setPattern(SheetView.PATTERNS[sheetIndex]);
    }


    /**
     * true hides the done button and shows the auto in/out buttons; false does the reverse.
     */
    private void setAutoRemoveButtons(boolean isAutoRemove) {
        autoDoneButton.setVisibility(isAutoRemove ? View.GONE : View.VISIBLE);
        extractInAutoButton.setVisibility(isAutoRemove ? View.VISIBLE : View.GONE);
        extractOutAutoButton.setVisibility(isAutoRemove ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the brush style and brush size bar as they were; only the highlight and zoom mode
     * change.
     */
    private void selectZoom() {
        selectButton(zoomButton);
        drawingView.setZoomMode(true);

    }

    private void selectEraser() {
        selectButton(eraseButton);
        setBrushSizeVisible(true);
        drawingView.setZoomMode(false);
        drawingView.setBrushStyle(ToolMode.eraser);
    }

    private void selectAutoRemove() {
        selectButton(autoRemoveButton);
        drawingView.setZoomMode(false);
        setBrushSizeVisible(false);
        drawingView.setBrushStyle(ToolMode.autoremove);
    }

    /**
     * Copies the button's label into the header so the header always names the selected tool.
     */
    private void selectButton(TextAndImageButton textAndImageButton) {
        extractButton.setSelection(false);
        repaireButton.setSelection(false);
        zoomButton.setSelection(false);
        autoButton.setSelection(false);
        eraseButton.setSelection(false);
        autoRemoveButton.setSelection(false);
        textAndImageButton.setSelection(true);
        headerText.setText(textAndImageButton.getText());
    }

    /**
     * Shows the pattern after sheetIndex with the same wrap as cycleSheet, without changing
     * sheetIndex or the background.
     */
    private void updateCanvasPreview() {
        int index = sheetIndex + 1;
        if (index == SheetView.PATTERNS.length) {
            index = 0;
        }
        previewCanvas.setPattern(SheetView.PATTERNS[index]);
    }

    /**
     * Snapshots the undo history as its last stroke plus its size; a snapshot equal to
     * lastSaveState, with the same stroke object and the same size, counts as unchanged. For
     * example, after a save with 3 strokes, undoing one gives size 2 and a different last stroke,
     * so the next save exports again.
     */
    private void save(boolean next, final boolean update) {
        Stroke lastStroke = drawingView.getUndoPath().peekLast();
        int lastStrokeSize = drawingView.getUndoPath().size();
        final SaveState saveState = new SaveState(lastStroke, lastStrokeSize);
        if (next) {
            // First save with edits goes on to export.
            if (lastSaveState == null && saveState.getLastStroke() != null) {
                BaseActivity.log("TAG1", "Saving Image and next");
            } else if (lastSaveState == null && saveState.getLastStroke() == null) {
                BaseActivity.log("TAG3", "There is No Operation Please Edit First dont save");
                // With no edits and no prior save, the save flag decides: with it set, export goes
                // ahead only if drawingView has a shader bitmap; without it, the editor simply
                // closes.
                if (shouldSave()) {
                    if (drawingView.getShaderBitmap() == null) {
                        editorHost.showSnackBar(rootLayout, "Please, Edit", 0);
                        return;
                    }
                } else {
                    if (editorNavigator != null) {
                        editorNavigator.closeEditor();
                    }
                    return;
                }
            } else if (lastSaveState.getLastStroke() != null && lastSaveState != null
                    && saveState.getLastStroke() == lastSaveState.getLastStroke()
                    && saveState.getUndoSize() == lastSaveState.getUndoSize()) {
                // Nothing changed since the last save: reuse the saved file
                BaseActivity.log("TAG2", "Next with crop");
                // Unchanged since the last save: no new export, the stored path is passed on with
                // the same update/next choice used after an export.
                if (update) {
                    notifySavedAndNext(savedImagePath);
                } else {
                    notifySaved(savedImagePath);
                }
                return;
            } else {
                BaseActivity.log("TAG4", "Saving Next");
            }
        } else {
            // Plain save with no strokes is allowed only when a shader bitmap exists; otherwise a
            // snackbar stops it.
            if (saveState.getLastStroke() == null) {
                if (drawingView.getShaderBitmap() == null) {
                    editorHost.showSnackBar(rootLayout, "Please, Edit", 0);
                    BaseActivity.log("TAG5", "There is No Operation Please Edit First dont save");
                    return;
                }
            } else if (saveState.getLastStroke() != null && lastSaveState != null
                    && saveState.getLastStroke() == lastSaveState.getLastStroke()
                    && saveState.getUndoSize() == lastSaveState.getUndoSize()) {
                // A plain save with an unchanged history exports nothing and reports that the
                // image is already saved.
                editorHost.showSnackBar(rootLayout, "Aleready Save this image", 0);
                BaseActivity.log("TAG6", "Aleready Save this image Edit");
                return;
            } else {
                BaseActivity.log("TAG7", "Saving Image" + saveState.getLastStroke());
            }
        }
        // Read before the permission request, so the export uses the result as it was when the
        // button was pressed.
        resultBitmap = drawingView.resultBitmap;
        // The export runs only inside onGranted; nothing happens for this save if permission is
        // not granted.
        editorHost.requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                if (resultBitmap == null) {
                    editorHost.showSnackBar(rootLayout, "Image does not appear", 0);
                    return;
                }
                // Draws the result onto a new ARGB_8888 bitmap of the same size so the exporter
                // gets its own copy. onSaved recycles that copy, never resultBitmap.
                final Bitmap bitmap = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(resultBitmap, 0, 0, null);
                ImageExporter export = ImageExporter.create(getContext(),
                        bitmap, new ImageExporter.ImageSaveListener() {
                            @Override
                            protected void onSaved(String fileName) {
                                super.onSaved(fileName);
                                bitmap.recycle();
                                // The host can detach while the export runs, so it is checked
                                // before the dialog is dismissed.
                                if (editorHost != null && editorHost.getLoadingDialog() != null && editorHost.getLoadingDialog()
                                        .isShowing()) {
                                    editorHost.getLoadingDialog().dismiss();
                                }
                                // Only a returned file name updates lastSaveState and
                                // savedImagePath, so a failed export does not mark the history as
                                // saved and the next attempt exports again.
                                if (fileName != null) {
                                    lastSaveState = saveState;
                                    savedImagePath = fileName;
                                    // update takes precedence over next; with neither, the user
                                    // only sees a success snackbar and stays in the editor.
                                    if (update) {
                                        notifySavedAndNext(savedImagePath);
                                    } else if (next) {
                                        notifySaved(savedImagePath);
                                    } else if (editorHost != null) {
                                        editorHost.showSnackBar(rootLayout, "Image Has Been Successfully Saved.", 0);
                                    }
                                } else if (editorHost != null) {
                                    editorHost.showSnackBar(rootLayout, "Image does not appear", 0);
                                }
                            }

                            @Override
                            protected void onStart() {
                                super.onStart();
                                // The dialog cannot be dismissed by the user while the file is
                                // written.
                                editorHost.getLoadingDialog().setCancelable(false);
                                editorHost.getLoadingDialog().setCanceledOnTouchOutside(false);
                                editorHost.getLoadingDialog()
                                        .showLayout(R.layout.dialog_bottom_sheet);
                            }
                        });
                // Update writes to the temp directory without adding to the gallery; the other
                // paths write to the superimpose directory and add to the gallery. The quality
                // value 90 is ignored by Android for PNG, which is lossless.
                if (update) {
                    export.setDirectory(AppUtils.TEMP_DIR);
                    export.setOutput(AppUtils.newSuperimposeName(), Bitmap.CompressFormat.PNG, 90);
                } else {
                    export.setAddToGallery(true);
                    export.setSaveDir(AppUtils.SUPERIMPOSE_DIR);
                    export.setOutput(AppUtils.newSuperimposeName(), Bitmap.CompressFormat.PNG, 90);
                }
                export.execute();
            }
        });
    }

    /**
     * Reports a saved file to the navigator; does nothing when the fragment is detached.
     */
    private void notifySaved(String savedPath) {
        if (editorNavigator != null) {
            editorNavigator.onImageSaved(savedPath);
        }
    }

    /**
     * Same as notifySaved but calls onImageUpdated, used whenever update is set.
     */
    private void notifySavedAndNext(String savedPath) {
        if (editorNavigator != null) {
            editorNavigator.onImageUpdated(savedPath);
        }
    }

    /**
     * GONE, so the bar takes no room while a tool without a brush size is active.
     */
    private void setBrushSizeVisible(boolean isVisible) {
        brushSizeSeek.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    // Slides the panel in by pinning both sides to the parent, or out past the parent's end
    void showOffsetControl(boolean b) {
        try {
            offsetShown = b;
            if (b) {
                constraintSet.clear(offsetControl.getId(), ConstraintSet.START);
                constraintSet.connect(offsetControl.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(offsetControl.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                setGroupVisibility(controllerContainer, false);
                setDoneButtonsVisible(false);
            } else {
                constraintSet.connect(offsetControl.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.clear(offsetControl.getId(), ConstraintSet.END);
                setGroupVisibility(controllerContainer, true);
                setDoneButtonsVisible(true);
            }
            final AutoTransition transition = new AutoTransition();
            transition.setDuration(350L);
            transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
            try {
                TransitionManager.beginDelayedTransition(rootLayout, transition);
            } catch (Exception ignore) {
            }
            constraintSet.applyTo(rootLayout);
        } catch (Exception ignore) {
        }
    }

    /**
     * Same slide as the offset panel, and also shows the extract in/out buttons only while the
     * panel is open.
     */
    void showExtractControl(boolean b) {
        try {
            extractShown = b;
            if (b) {
                constraintSet.clear(extractControl.getId(), ConstraintSet.START);
                constraintSet
                        .connect(extractControl.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(extractControl.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
                        ConstraintSet.END);
                setGroupVisibility(controllerContainer, false);
                setDoneButtonsVisible(false);
                extractInButton.setVisibility(View.VISIBLE);
                extractOutButton.setVisibility(View.VISIBLE);
            } else {
                constraintSet
                        .connect(extractControl.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.clear(extractControl.getId(), ConstraintSet.END);
                setGroupVisibility(controllerContainer, true);
                setDoneButtonsVisible(true);
                extractInButton.setVisibility(View.GONE);
                extractOutButton.setVisibility(View.GONE);
            }
            final AutoTransition transition = new AutoTransition();
            transition.setDuration(350L);
            transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
            try {
                TransitionManager.beginDelayedTransition(rootLayout, transition);
            } catch (Exception ignore) {
            }
            constraintSet.applyTo(rootLayout);
        } catch (Exception ignore) {
        }
    }

    /**
     * Opening hides the brush size bar and done buttons but leaves the controller children as they
     * are; closing shows the controller children, which hideController may have hidden after auto
     * fill, but does not bring the brush size bar back.
     */
    void showAutoControl(boolean b) {
        try {
            autoShown = b;
            if (b) {
                constraintSet.clear(autoControl.getId(), ConstraintSet.START);
                constraintSet
                        .connect(autoControl.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(autoControl.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
                        ConstraintSet.END);
                setBrushSizeVisible(false);
                setDoneButtonsVisible(false);
            } else {
                constraintSet
                        .connect(autoControl.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.clear(autoControl.getId(), ConstraintSet.END);
                setGroupVisibility(controllerContainer, true);
                setDoneButtonsVisible(true);
            }
            final AutoTransition transition = new AutoTransition();
            transition.setDuration(350L);
            transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
            try {
                TransitionManager.beginDelayedTransition(rootLayout, transition);
            } catch (Exception ignore) {
            }
            constraintSet.applyTo(rootLayout);
        } catch (Exception ignore) {
        }
    }

    void hideController() {
        setGroupVisibility(controllerContainer, false);
    }

    /**
     * Changes only the direct children; the group's own visibility stays as it was.
     */
    private void setGroupVisibility(ViewGroup group, boolean b) {
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            View child = group.getChildAt(i);
            child.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides or shows done, next and the red circle together whenever a panel opens or closes.
     */
    private void setDoneButtonsVisible(boolean b) {
        doneButton.setVisibility(b ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(b ? View.VISIBLE : View.GONE);
        redCircleView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands both TextViews to drawingView, which updates them for the current history.
     */
    private void updateUndoRedoText() {
        drawingView.setUndoText(undoText);
        drawingView.setRedoText(redoText);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == brushOffsetSeek) {
            drawingView.setCursorOffsetY(seekBar.getProgress());
        } else if (seekBar == brushSizeSeek) {
            drawingView.setBrushSize(seekBar.getProgress() + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Tolerance is applied once, when the finger lifts, so dragging does not rerun auto fill with
     * every step, and a setProgress call from code never reaches drawingView.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == tolerenceSeek) {
            drawingView.setAutoFillTolerance(seekBar.getProgress());
        }
    }

    /**
     * Uses INVISIBLE, not GONE, so hidden views keep their space in the layout.
     */
    private void setViewsVisible(boolean isVisible, View... views) {
        for (View view : views) {
            view.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Fills its bounds with a repeated bitmap resource
    private class ShaderDrawable extends Drawable {
        private Paint paint = new Paint();

        protected ShaderDrawable(int res) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(bitmapShader);
        }

        @Override
        public void draw(Canvas canvas) {
            // drawPaint fills the whole clip with the shader, so the tiles repeat in both
            // directions starting from the canvas origin.
            canvas.drawPaint(paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    // Closes the topmost open panel first; true once nothing is left to close
    @Override
    public boolean onBackPressed() {
        if (toolsContainer != null && toolsContainer.getVisibility() != View.VISIBLE) {
            setViewsVisible(true, toolsContainer, paintControlContainer, offsetControlParent, controllerContainer);
            return false;
        }
        if (offsetShown) {
            showOffsetControl(false);
            return false;
        }
        if (extractShown) {
            showExtractControl(false);
            // Same handling as the extract done button: the pending extraction is discarded.
            drawingView.discardExtract();
            return false;
        }
        if (autoShown) {
            // Same three steps as the auto cancel button.
            setAutoRemoveButtons(false);
            showAutoControl(false);
            selectAutoRemove();
            return false;
        }
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // drawingView is set in onViewCreated, so this runs whenever a view was created; it clears
        // the loader's memory cache and releases the bitmap from the view.
        if (drawingView != null) {
            editorHost.getImageLoader().clearMemoryCache();
            drawingView.setImageBitmap(null);
        }
    }

    /**
     * With the save flag set, the save container shows and the update button hides; without it,
     * only the update button shows.
     */
    private void updateSaveButtons() {
        boolean shouldSave = shouldSave();
        saveContainer.setVisibility(shouldSave ? View.VISIBLE : View.GONE);
        updateText.setVisibility(shouldSave ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The two host roles are checked separately; a context implementing neither leaves both
        // null, and most callers check for that before use.
        if (context instanceof ContentHost) {
            editorHost = ((ContentHost) context);
        }
        if (context instanceof NavigationHost) {
            editorNavigator = ((NavigationHost) context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both makes the pending load and export callbacks return early instead of
        // calling a detached host.
        editorHost = null;
        editorNavigator = null;
    }
}

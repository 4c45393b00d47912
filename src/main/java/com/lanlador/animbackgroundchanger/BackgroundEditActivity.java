/*
 * Builds one picture from a background and a layer of stickers, then exports it as a PNG and opens
 * the share screen. The background can be a frame, a gallery image, a downloaded frame or a plain
 * color. It is rotated to portrait if needed and fitted into its parent, and the fitted rectangle
 * becomes the StickerView boundary that clips stickers and marks the crop used on save. Selecting
 * a sticker slides in a control panel with opacity, lock, flip, delete, edit and a filter list.
 * When the activity is recreated, the background, color and sticker JSON strings come back from
 * the saved bundle. Restoring the stickers needs two signals: a restore request from onCreate or
 * onActivityResult, and a finished background load. Only then is the sticker boundary in place.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.animbackgroundchanger.utills.ImageExporter;
import com.lanlador.animbackgroundchanger.utills.ConfirmDialog;
import com.lanlador.animbackgroundchanger.views.TextAndImageButton;
import com.lanlador.smart.background.changer.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.BannerAd;
import unnamed.InterstitialAdLoader;
import unnamed.PhotoSticker;
import unnamed.EmojiBottomSheet;
import unnamed.FrameAdapter;
import unnamed.ImageFrameSheet;
import unnamed.GalleryFrameSheet;
import unnamed.TextFrameSheet;
import unnamed.TextStickerFragment;
import unnamed.FrameSet;

public class BackgroundEditActivity extends BaseActivity implements View.OnClickListener {
  static {
    // Filters from the photo filter library call into this native library, so it is loaded when
    // the class initializes, before any processFilter call.
    System.loadLibrary("NativeImageProcessor");
  }

  private TextAndImageButton saveButton;
  private TextAndImageButton bgButton;
  private TextAndImageButton imageButton;
  private TextAndImageButton textButton;
  private TextAndImageButton emojiButton;

  /**
   * Banner ad object that is shown in onCreate and then paused, resumed, hidden and destroyed
   * along with the activity lifecycle.
   */
  private BannerAd lifecycleHelper;

  private RecyclerView effectList;
  /**
   * Bundle kept from onCreate so a later activity result can restore from it; set to null once a
   * restore has run or found no stickers.
   */
  private Bundle savedState;

  private ConstraintLayout rootView;
  /**
   * Cloned from rootView in onCreate; setStickerControlsVisible edits this copy and applies it
   * back, so it always holds the last applied panel position.
   */
  private android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();

  /**
   * While true, every background load adds the intent's sticker (if any) and opens the background
   * panel; it becomes false once that sticker is added or when a restore path takes over.
   */
  private boolean firstLoad = true;

  private ImageFrameSheet bgPicker;
  private TextFrameSheet textPicker;
  private GalleryFrameSheet imagePicker;
  private EmojiBottomSheet emojiPicker;
  private TextStickerFragment textEditor;
  private InterstitialAdLoader interstitialAd;

  private FrameLayout canvasContainer;
  private FrameLayout drawingParent;
  private ImageView backgroundView;
  private StickerView stickerView;
  private View stickerControl;

  private SeekBar alphaSeekBar;
  private ToggleButton lockToggle;
  /**
   * Last path handed to loadBackground, written to the bundle on save; it holds "NULL" after a
   * plain color was picked.
   */
  private String imagePath;
  /**
   * Either 0 or 90, set by each background load; saveImage rotates the export by its negative to
   * undo it.
   */
  private int rotation = 0;

  private ImageFrameSheet.ImageFrameListener bgPickerListener =
      new ImageFrameSheet.ImageFrameListener() {
        @Override public void onFrameSelected(FrameAdapter.FrameItem item, int position) {
          loadBackground(item.uriPrefix + item.file);
        }

        @Override public void onDownloadClicked() {
          // The frame download screen opens only after the interstitial finishes; fromResult marks
          // that, if this activity is recreated meanwhile, onCreate should leave the restore to
          // onActivityResult.
          interstitialAd.showThen(new InterstitialAdLoader.LoadCallback() {
            @Override public void onFinished() {
              fromResult = true;
              FrameDownloadActivity.startForResult(getBaseActivity(), new FrameSet(), -1);
            }
          });
        }

        @Override public void onGalleryClicked() {
          fromResult = true;
          openImagePicker();
        }

        @Override public void onColorClicked() {
          // Dialog id 3 tags the background color request; onColorSelected only acts on that id.
          showColorPicker(3, bgColor);
        }
      };
  private int bgColor = Color.WHITE;
  private ColorPickerDialogListener colorPickerListener = new ColorPickerDialogListener() {
    @Override public void onDialogDismissed(int dialogId) {
    }

    @Override public void onColorSelected(int dialogId, int color) {
      if (3 == dialogId) {
        bgColor = color;
        // The color is not drawn here: "NULL" is passed as the path, and if that load fails,
        // onLoadingFailed paints bgColor behind an empty image.
        loadBackground("NULL");
      }
    }
  };

  private TextFrameSheet.TextFrameListener textPickerListener =
      new TextFrameSheet.TextFrameListener() {
        @Override public void onFrameSelected(FrameAdapter.FrameItem item, int position) {
          addStickerFromPath(item.file.toString());
          textPicker.dismiss();
        }

        @Override public void onGalleryRequested() {
          // The editor is created once and reused; its save listener adds the saved image as a
          // sticker and closes the editor.
          if (textEditor == null) {
            textEditor = TextStickerFragment.newInstance();
            textEditor.setListener(new TextStickerFragment.SaveListener() {
              @Override public void onSaved(String path) {
                addStickerFromPath(path);
                textEditor.dismiss();
              }
            });
          }
          if (textPicker != null) {
            textPicker.dismiss();
          }
          textEditor.show(getSupportFragmentManager(), TextStickerFragment.TAG);
        }
      };

  /**
   * Path of a sticker image returned by the editor (request 902), held until replaceStickerImage
   * or restoreStickers consumes it.
   */
  private String pendingUpdate;
  private GalleryFrameSheet.GalleryFrameListener galleryPickerListener =
      new GalleryFrameSheet.GalleryFrameListener() {
        @Override public void onFrameSelected(FrameAdapter.FrameItem item, int position) {
          addStickerFromPath(item.file.toString());
          imagePicker.dismiss();
        }
      };
  private EmojiBottomSheet.EmojiListener emojiPickerListener =
      new EmojiBottomSheet.EmojiListener() {
        /** Draws the emoji into a sticker-sized bitmap, kept as a PNG in the temp folder. */
        @Override public void onEmojiClick(String emoji) {
          Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setTextSize(200);
          paint.setTextAlign(Paint.Align.CENTER);
          // Baseline y = 128 - (ascent + descent) / 2 centers the glyph vertically; for example,
          // with ascent -180 and descent 40 it becomes 128 + 70 = 198.
          new Canvas(bitmap).drawText(emoji, 128, 128 - (paint.ascent() + paint.descent()) / 2, paint);
          ImageExporter exporter = ImageExporter.create(getContext(), bitmap, new ImageExporter.ImageSaveListener() {
            @Override protected void onSaved(String path) {
              if (path != null) addStickerFromPath(path);
            }
          });
          exporter.setDirectory(AppUtils.TEMP_DIR);
          // PNG keeps the transparent area around the glyph.
          exporter.setOutput("emoji.png", Bitmap.CompressFormat.PNG, 100);
          exporter.execute();
        }
      };
  /**
   * Index of the sticker that pendingUpdate belongs to; -1 means no edit is pending.
   */
  private int pendingIndex = -1;
  private StickerView.OnStickerOperationListener stickerListener = new StickerView.OnStickerOperationListener() {
    @Override public void onStickerAdded(Sticker sticker) {
    }

    @Override public void onStickerDeleted(Sticker sticker) {
      setStickerControlsVisible(false);
    }

    @Override public void onStickerClicked(Sticker sticker) {
    }

    @Override public void onStickerDragFinished(Sticker sticker) {
    }

    @Override public void onStickerFlipped(Sticker sticker) {
    }

    @Override public void onStickerReplaced(Sticker dSticker) {
    }

    @Override public void onNoStickerTouched() {
      setStickerControlsVisible(false);
    }

    @Override public void onStickerTouchedDown(boolean isCurrentSticker) {
      // Any touch on a sticker slides the control panel in and syncs it to that sticker.
      setStickerControlsVisible(true);
    }
  };
  /**
   * Read by onBackPressed so that the first back press only closes the panel.
   */
  private boolean stickerControlsShown = false;
  private SeekBar.OnSeekBarChangeListener alphaListener = new SeekBar.OnSeekBarChangeListener() {
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // fromUser filters out the setProgress calls from setStickerControlsVisible, so syncing the
      // bar never writes opacity back to the sticker.
      if (stickerView.getCurrentSticker() != null && fromUser) {
        ((PhotoSticker)stickerView.getCurrentSticker()).setOpacity(progress);
        stickerView.invalidate();
      }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      // Dragging the bar with no sticker selected just closes the panel.
      if (stickerView.getCurrentSticker() == null) {
        setStickerControlsVisible(false);
      }
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
    }
  };
  private CompoundButton.OnCheckedChangeListener lockListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
          if (stickerView.getCurrentSticker() != null) {
            ((PhotoSticker)stickerView.getCurrentSticker()).setLocked(check);
          }
        }
      };
  /**
   * Bundle keys; the same keys are read back in onCreate and onActivityResult.
   */
  private final String KEY_STICKER_LIST = "savestickerlist";
  private final String KEY_BG_IMAGE = "argbgimage";
  private final String KEY_BG_COLOR = "argbgcolor";
  private final String KEY_FROM_RESULT = "argfromresult";
  private String getStickerPath() {
    // Sticker path that start() puts in the intent; null or empty means there is no initial
    // sticker.
    return getIntent().getStringExtra("argsticker");
  }
  /**
   * stateRestorable is set when a background load ends (success or failure), and restorePending
   * when a restore is requested; restoreSavedStickers needs both and clears both.
   */
  private boolean stateRestorable = false, restorePending = false;

  /**
   * True while a picker or download screen is open for a result; saved in the bundle to tell
   * onCreate where the restore should start.
   */
  private boolean fromResult = false;
  /**
   * True between onResume and onPause; bottom sheets are only shown while resumed, since fragment
   * transactions after state is saved throw IllegalStateException.
   */
  private boolean resumed = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_background_edit);

    setupInterstitial();

    setupLifecycleHelper();

    bgButton = getView(R.id.btn_bg);
    bgButton.setOnClickListener(this);
    imageButton = getView(R.id.btn_image);
    imageButton.setOnClickListener(this);
    textButton = getView(R.id.btn_text);
    textButton.setOnClickListener(this);
    emojiButton = getView(R.id.btn_emoji);
    emojiButton.setOnClickListener(this);
    saveButton = getView(R.id.btn_save);
    saveButton.setOnClickListener(this);
    stickerView = getView(R.id.sticker_view);
    stickerView.setOnStickerOperationListener(stickerListener);
    canvasContainer = getView(R.id.vg_canvas);
    drawingParent = getView(R.id.drawing_view_parent);
    backgroundView = getView(R.id.drawing_view);
    stickerControl = getView(R.id.parent_sticker_control);
    rootView = getView(R.id.root_view);
    // Captures the layout's constraints as the base that setStickerControlsVisible changes.
    constraintSet.clone(rootView);
    alphaSeekBar = getView(R.id.sticker_alpha_seekbar);
    effectList = getView(R.id.list_effect);
    lockToggle = getView(R.id.btn_lock);

    getView(R.id.flipx).setOnClickListener(this);
    getView(R.id.flipy).setOnClickListener(this);
    getView(R.id.stk_delete).setOnClickListener(this);
    getView(R.id.stk_edit).setOnClickListener(this);

    setupEffectList();

    alphaSeekBar.setOnSeekBarChangeListener(alphaListener);
    lockToggle.setOnCheckedChangeListener(lockListener);

    refreshStatic("CREATE", "AGAINE");

    // A fresh start shows the first file in the extracted frames folder.
    if (savedInstanceState == null) {
      loadBackground("file://" + FrameExtractTask.getFramesDir(getContext()).listFiles()[0].toString());
    } else {
      // Recreated without a pending result: restore right away. firstLoad is cleared so the intent
      // sticker is not added twice. The call at the end does nothing yet because stateRestorable
      // is still false; the load callback repeats it.
      if (!savedInstanceState.getBoolean(KEY_FROM_RESULT)) {
        firstLoad = false;
        restorePending = true;
        savedState = savedInstanceState;
        bgColor = savedInstanceState.getInt(KEY_BG_COLOR);
        loadBackground(savedInstanceState.getString(KEY_BG_IMAGE));
        restoreSavedStickers();
      } else {
        // Recreated during a picker or download: only the bundle is kept, and onActivityResult
        // starts the restore.
        savedState = savedInstanceState;
      }
    }
  }

  private void setupInterstitial() {
    interstitialAd = new InterstitialAdLoader(this);
    interstitialAd.loadIfEnabled();
  }

  private void loadBackground(final String path) {
    imagePath = path;
    // The load starts once the parent is laid out, so the fit below never sees a zero size
    drawingParent.post(new Runnable() { @Override public void run() {
    imageLoader.loadImage(path, new SimpleImageLoadingListener() {
      @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        
        if (loadedImage == null) return;

        // Landscape images are shown rotated to portrait
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        // Portrait images stay at 0 and landscape ones turn 90 degrees; a square image (width
        // equal to height) also gets 90.
        rotation = width < height ? 0 : 90;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotatedBitmap = Bitmap.createBitmap(loadedImage, 0, 0,
            loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);

        float parentWidth = drawingParent.getWidth();
        float parentHeight = drawingParent.getHeight();

        int bitmapWidth = rotatedBitmap.getWidth();
        int bitmapHeight = rotatedBitmap.getHeight();

        float xScale = parentWidth / bitmapWidth;
        float yScale = parentHeight / bitmapHeight;

        // Picking the smaller ratio makes the image fit inside the parent. Example: a 1080x1920
        // parent and a 1000x1500 image give xScale 1.08 and yScale 1.28, so scale is 1.08, the
        // size becomes 1080x1620, and the boundary is (0,150,1080,1770).
        float scale = xScale < yScale ? xScale : yScale;

        float scaledWidth = bitmapWidth * scale;
        float scaledHeight = bitmapHeight * scale;

        RectF boundary = new RectF((parentWidth - scaledWidth) / 2, (parentHeight - scaledHeight) / 2, (parentWidth + scaledWidth) / 2, (parentHeight + scaledHeight) / 2);
        // The boundary confines stickers to the visible image and is also the crop that saveImage
        // exports.
        stickerView.setBoundary(boundary);

        backgroundView.setImageBitmap(rotatedBitmap);
        backgroundView.setBackgroundColor(Color.TRANSPARENT);

        // firstLoad only turns false here when an intent sticker exists, so without one the
        // background panel opens after each load until a restore path clears the flag.
        if (firstLoad) {
          if (getStickerPath() != null && !TextUtils.isEmpty(getStickerPath())) {
            addStickerFromPath(getStickerPath());
            firstLoad = false;
          }
          try {
              if (resumed) showBackgroundPanel();
          } catch (IllegalStateException e) {
           refreshStatic("BackgroundIllegalStateExceptionEdit", ""  + e);
          } catch (Exception e) {
              refreshStatic("BackgroundExceptionEdit", ""  + e);
          }

        }

        // The boundary now exists, so the deferred sticker restore may run if one was requested.
        stateRestorable = true;
        restoreSavedStickers();
      }

      @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        // On failure there is no image: rotation resets, the view shows bgColor, and the sticker
        // boundary is reset, so a color background has no rotation to undo on save.
        rotation = 0;
        backgroundView.setImageResource(0);
        backgroundView.setBackgroundColor(bgColor);
        stickerView.resetBoundary();

        if (firstLoad) {
          if (getStickerPath() != null && !TextUtils.isEmpty(getStickerPath())) {
            addStickerFromPath(getStickerPath());
            firstLoad = false;
          }
          try {
              if (resumed) {
                  showBackgroundPanel();
              }
          } catch (IllegalStateException e) {
              refreshStatic("BackgroundIllegalStateExceptionEdit", ""  + e);
          } catch (Exception e) {
              refreshStatic("BackgroundExceptionEdit", ""  + e);
          }
        }

        stateRestorable = true;
        restoreSavedStickers();
      }
    });
    } });
  }

  /**
   * Picker sheets are created on first use and reused. The flip, delete and edit buttons do
   * nothing unless a sticker is selected.
   */
  @Override public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.btn_bg) {
      showBackgroundPanel();
    } else if (id == R.id.btn_image) {
      setSelectedButton(imageButton);
      if (imagePicker == null) {
        imagePicker = GalleryFrameSheet.newInstance();
        imagePicker.setListener(galleryPickerListener);
      }
      imagePicker.show(getSupportFragmentManager());
    } else if (id == R.id.btn_text) {
      setSelectedButton(textButton);
      if (textPicker == null) {
        textPicker = TextFrameSheet.newInstance();
        textPicker.setListener(textPickerListener);
      }
      textPicker.show(getSupportFragmentManager());
    } else if (id == R.id.btn_emoji) {
      setSelectedButton(emojiButton);
      if (emojiPicker == null) {
        emojiPicker = EmojiBottomSheet.newInstance();
        emojiPicker.setListener(emojiPickerListener);
      }
      emojiPicker.show(getSupportFragmentManager());
    } else if (id == R.id.btn_save) {
      setSelectedButton(saveButton);
      saveImage(false);
    } else if (id == R.id.flipx && stickerView.getCurrentSticker() != null) {
      stickerView.flipCurrentSticker(0);
    } else if (id == R.id.flipy && stickerView.getCurrentSticker() != null) {
      stickerView.flipCurrentSticker(1);
    } else if (id == R.id.stk_delete && stickerView.getCurrentSticker() != null) {
      stickerView.removeCurrentSticker();
    } else if (id == R.id.stk_edit && stickerView.getCurrentSticker() != null) {
      PhotoSticker sticker = (PhotoSticker)stickerView.getCurrentSticker();
      // The editor gets the sticker's file URI and its index under request 902; onActivityResult
      // reads back "argupdate" and "argindex".
      EditActivity.startForResult(getBaseActivity(), "file://" + sticker.getImagePath(),
          stickerView.getCurrentStickerIndex(), 902);
    }
  }
  @Deprecated private void setSelectedButton(TextAndImageButton button) {
  }

  private void showBackgroundPanel() {
    setSelectedButton(bgButton);
    if (bgPicker == null) {
      bgPicker = ImageFrameSheet.newInstance();
      bgPicker.setListener(bgPickerListener);
    }
    bgPicker.show(getSupportFragmentManager());
  }

  private void showColorPicker(int index, int color) {
    com.jaredrummler.android.colorpicker.ColorPickerDialog dialog =
        com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder().setDialogType(0)
            .setShowAlphaSlider(false)
            .setDialogId(index)
            .setColor(color)
            .setShowColorShades(true)
            .create();
    dialog.setColorPickerDialogListener(colorPickerListener);
    dialog.show(getBaseActivity().getSupportFragmentManager(), "color-picker-dialog");
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled pick or download: the background and stickers saved before leaving are restored,
    // if a bundle exists.
    if ((requestCode == pickRequestCode || requestCode == 903) && resultCode == RESULT_CANCELED) {
      if (savedState != null) {
        firstLoad = false;
        restorePending = true;
        bgColor = savedState.getInt(KEY_BG_COLOR);
        loadBackground(savedState.getString(KEY_BG_IMAGE));
        restoreSavedStickers();
      }
      fromResult = false;
    } else if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
      Uri uri = data.getData();
      if (savedState != null) {
        firstLoad = false;
        restorePending = true;
        bgColor = savedState.getInt(KEY_BG_COLOR);
      }
      // When savedState is null the activity was not recreated, restorePending is not set, and the
      // following restoreSavedStickers call does nothing.
      loadBackground(uri.toString());
      restoreSavedStickers();

      fromResult = false;
    } else if (requestCode == 903 && resultCode == RESULT_OK && data != null) {
      if (savedState != null) {
        firstLoad = false;
        restorePending = true;
        bgColor = savedState.getInt(KEY_BG_COLOR);
      }
      loadBackground("file://" + data.getStringExtra(FrameDownloadActivity.ARG_RESULT));
      restoreSavedStickers();

      fromResult = false;
    } else if (requestCode == 902 && resultCode == RESULT_OK && data != null) {
      this.pendingUpdate = data.getStringExtra("argupdate");
      this.pendingIndex = data.getIntExtra("argindex", -1);

      // While a restore is pending, the stickers are not rebuilt yet, so the edit is left for
      // restoreStickers to apply at pendingIndex; otherwise the sticker is replaced now.
      if (!restorePending) {
        PhotoSticker sticker = (PhotoSticker) stickerView.getSticker(pendingIndex);
        replaceStickerImage(sticker, this.pendingUpdate);
      }
    }
  }

  private void addStickerFromPath(final String path) {
    // Posted so it runs after the view is laid out. The image is decoded synchronously on the UI
    // thread; a missing or undecodable file adds nothing.
    stickerView.post(new Runnable() {
      @Override public void run() {
        final File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
          bitmap = imageLoader.loadImageSync("file://" + path);
        }
        if (bitmap != null) {
          int sw = bitmap.getWidth();
          int sh = bitmap.getHeight();

          float xScale = stickerView.getWidth() / sw;
          float yScale = stickerView.getHeight() / sh;

          float scale = xScale < yScale ? xScale : yScale;

          float scaledWidth = sw * scale;
          float scaledHeight = sh * scale;

          PhotoSticker photoSticker = createSticker((int) scaledWidth, (int) scaledHeight,
              new BitmapDrawable(getResources(), bitmap), path);
          stickerView.addSticker(photoSticker);
        }
      }
    });
  }

  public PhotoSticker createSticker(int width, int height, Drawable drawable, String path) {
    return new PhotoSticker(drawable, path);
  }

  private void setStickerControlsVisible(boolean show) {
    if (show) {
      // ConstraintSet ids: 3 is TOP, 4 is BOTTOM, 0 is the parent. Showing pins the panel's bottom
      // to the parent's bottom; hiding pins its top to the parent's bottom, which puts it below
      // the screen.
      constraintSet.clear(stickerControl.getId(), 3);
      constraintSet.connect(stickerControl.getId(), 4, 0, 4);
      // Loads the selected sticker's opacity and lock state into the controls.
      if (stickerView.getCurrentSticker() != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          alphaSeekBar.setProgress(((PhotoSticker) stickerView.getCurrentSticker()).getOpacity(),
              true);
        } else {
          alphaSeekBar.setProgress(((PhotoSticker) stickerView.getCurrentSticker()).getOpacity());
        }
        lockToggle.setChecked(((PhotoSticker)stickerView.getCurrentSticker()).isLocked());
      }
    } else {
      constraintSet.clear(stickerControl.getId(), 4);
      constraintSet.connect(stickerControl.getId(), 3, 0, 4);
    }
    this.stickerControlsShown = show;
    AutoTransition autoTransition = new AutoTransition();
    autoTransition.setDuration(350L);
    autoTransition.setInterpolator(new AnticipateOvershootInterpolator(1f));
    // beginDelayedTransition must come before applyTo so the constraint change is animated (350
    // ms, anticipate-overshoot).
    TransitionManager.beginDelayedTransition(rootView, autoTransition);
    constraintSet.applyTo(rootView);
  }

  private void setupEffectList() {
    LinearLayoutManager manager = new LinearLayoutManager(this);
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    manager.scrollToPosition(0);

    effectList.setLayoutManager(manager);
    effectList.setHasFixedSize(true);

    loadEffects();
  }

  private void loadEffects() {
    // Posting defers building the filter adapter until after onCreate returns.
    new Handler().post(new Runnable() {
      @Override public void run() {
        ArrayList<FrameAdapter.FrameItem> item = AppUtils.getFilterList(BackgroundEditActivity.this);
        FrameAdapter frameAdapter = new FrameAdapter(getContext(), item, new FrameAdapter.OnFrameClickListener() {
          @Override
          public void onFrameClick(FrameAdapter.FrameItem frame, int position) {
            // A filter only applies to the selected sticker.
            if (stickerView.getCurrentSticker() != null) {
              PhotoSticker sticker = (PhotoSticker) stickerView.getCurrentSticker();
              applyFilter(sticker, frame);
            }
          }
        });
        effectList.setAdapter(frameAdapter);
      }
    });
  }

  private void applyFilter(final PhotoSticker sticker, final FrameAdapter.FrameItem item) {
    // The sticker's file is reloaded from disk on each call, so filters replace each other instead
    // of stacking. The filter gets a mutable copy, the source is recycled, and the new sticker
    // keeps opacity and lock while recording the filter.
    stickerView.post(new Runnable() {
      @Override public void run() {
        final File file = new File(sticker.getImagePath());
        Bitmap bitmap = null;
        if (file.exists()) {
          bitmap = imageLoader.loadImageSync("file://" + sticker.getImagePath());
        }
        if (bitmap != null) {
          Bitmap resultBitmap;
          if (item.filter != null) {
            resultBitmap = item.filter.processFilter(bitmap.copy(bitmap.getConfig(), true));
          } else {
            // With no filter, a copy is still made so the decoded source can be recycled.
            resultBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
          }
          bitmap.recycle();
          PhotoSticker photoSticker = new PhotoSticker(
              new BitmapDrawable(getResources(), resultBitmap),
              sticker.getImagePath(), sticker.getOpacity(), item.filter, sticker.isLocked());
          // replace swaps the new sticker in for the current one.
          stickerView.replace(photoSticker);
        }
      }
    });
  }

  private void replaceStickerImage(final PhotoSticker sticker, final String path) {
    // Applies the sticker's current filter to the edited image, so an edit keeps the chosen
    // filter; the pending edit is cleared once the replacement is made.
    stickerView.post(new Runnable() {
      @Override public void run() {
        final File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
          bitmap = imageLoader.loadImageSync("file://" + path);
        }
        if (bitmap != null) {
          Bitmap resultBitmap;
          if (sticker.getFilter() != null) {
            resultBitmap = sticker.getFilter().processFilter(bitmap.copy(bitmap.getConfig(), true));
          } else {
            resultBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
          }
          bitmap.recycle();
          PhotoSticker photoSticker = new PhotoSticker(
              new BitmapDrawable(getResources(), resultBitmap), path,
              sticker.getOpacity(), sticker.getFilter(), sticker.isLocked());
          stickerView.replace(photoSticker);

          pendingUpdate = null;
          pendingIndex = -1;
        }
      }
    });
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Clearing the flags stops any restore that is still waiting from running against state now
    // being saved.
    restorePending = false;
    stateRestorable = false;

    ArrayList<String> stickerArray = new ArrayList<>();
    for (int i = 0; i < stickerView.getStickerCount(); i++) {
      PhotoSticker sticker = (PhotoSticker) stickerView.getSticker(i);
      // Each sticker's toString is stored; restoreStickers parses these strings as JSON with keys
      // imagemap, filter, hori and vert.
      stickerArray.add(sticker.toString());
    }
    outState.putStringArrayList(KEY_STICKER_LIST, stickerArray);
    outState.putString(KEY_BG_IMAGE, imagePath);
    outState.putInt(KEY_BG_COLOR, bgColor);
    outState.putBoolean(KEY_FROM_RESULT, fromResult);

    refreshStatic("save", "" + outState.getStringArrayList(KEY_STICKER_LIST));
  }

  /**
   * Runs from RestoreStickersTask.doInBackground, so decoding happens off the UI thread. An
   * exception on one entry only skips that sticker; Errors are rethrown.
   */
  private void restoreStickers(ArrayList<String> stickers) {
    if (stickers != null) {
      for (int i = 0; i < stickers.size(); i++) {
        String stickerString = stickers.get(i);
        try {
          JSONObject jsonObject = new JSONObject(stickerString);
          String imagePath;
          // The pending edit replaces the image path at its saved index, both locally and in the
          // JSON, so the new sticker is built with the edited path.
          if (i == pendingIndex && pendingUpdate != null && !TextUtils.isEmpty(pendingUpdate)) {
            imagePath = pendingUpdate;
            jsonObject.put("imagemap", imagePath);
          } else {
            imagePath = jsonObject.getString("imagemap");
          }
          String filter = jsonObject.getString("filter");
          Boolean isHori = jsonObject.getBoolean("hori");
          Boolean isVert = jsonObject.getBoolean("vert");

          com.zomato.photofilters.imageprocessors.Filter item;
          // An empty filter name means no filter.
          if (TextUtils.isEmpty(filter)) {
            item = null;
          } else {
            item = AppUtils.findFilterByName(getContext(), filter);
          }

          Bitmap bitmap = null;
          final File file = new File(imagePath);
          if (file.exists()) {
            bitmap = imageLoader.loadImageSync("file://" + imagePath);
          }

          if (bitmap != null) {
            Bitmap resultBitmap;
            if (item != null) {
              resultBitmap = item.processFilter(bitmap.copy(bitmap.getConfig(), true));
            } else {
              resultBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            }
            bitmap.recycle();

            BitmapDrawable drawable = new BitmapDrawable(getResources(), resultBitmap);

            final PhotoSticker sticker = new PhotoSticker(drawable, jsonObject);
            // The view is only touched on the UI thread; onPostExecute runs after these adds.
            runOnUiThread(new Runnable() { @Override public void run() {
              stickerView.addSticker(sticker, sticker.getMatrix(), isHori, isVert);
            } });
          }
        } catch (Exception e) {
          refreshStatic("ERROE", "" + e);
        } catch (Throwable e) {
          throw e;
        }
      }
    }
  }

  /**
   * The stickers are cleared on the UI thread first, then decoded in the background and added on
   * the UI thread. Afterwards the dialog is dismissed and the pending edit is cleared.
   */
  private class RestoreStickersTask extends AsyncTask<ArrayList<String>, Void, Void> {
    @Override protected void onPreExecute() {
      super.onPreExecute();

      // restoreSavedStickers may already have shown the dialog; it is only shown again if it is
      // not showing.
      if (helper != null && !helper.isShowing()) {
        helper.setCancelable(false);
        helper.setCanceledOnTouchOutside(false);
        helper.showLayout(R.layout.dialog_bottom_sheet);
      }

      // Clearing first keeps the restored stickers from stacking on top of ones that are still
      // present.
      stickerView.removeAllStickers();
    }

    @Override protected Void doInBackground(ArrayList<String>... params) {
      restoreStickers(params[0]);
      return null;
    }

    @Override protected void onPostExecute(Void avoid) {
      super.onPostExecute(avoid);

      if (helper != null && helper.isShowing()) {
        helper.dismiss();
      }

      stickerView.invalidate();
      refreshStatic("RESTORE", "RESTORE");
      // Dropping the bundle stops a later cancel result from restoring the same state again.
      savedState = null;

      pendingUpdate = null;
      pendingIndex = -1;
    }
  }

  private void restoreSavedStickers() {
    // Both the load and the restore request must have happened. Clearing the flags first makes a
    // second call from the other path a no-op.
    if (savedState != null && stateRestorable && restorePending) {
      refreshStatic("restore", "" + savedState.getStringArrayList(KEY_STICKER_LIST));
      restorePending = false;
      stateRestorable = false;
      final ArrayList<String> savedStickers = savedState.getStringArrayList(KEY_STICKER_LIST);
      // When there are no saved stickers, nothing is scheduled. The flags have already been
      // consumed, and the bundle is dropped as after a restore.
      if (savedStickers == null || savedStickers.size() <= 0) {
        savedState = null;
        return;
      }

      if (helper != null && !helper.isShowing()) {
        helper.setCancelable(false);
        helper.setCanceledOnTouchOutside(false);
        helper.showLayout(R.layout.dialog_bottom_sheet);
      }

      // The task starts one second after the background load, on the main looper as
      // AsyncTask.execute requires.
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        @Override public void run() {
          new RestoreStickersTask().execute(savedStickers);
        }
      }, 1000);
    }
  }

  private void saveImage(boolean bb) {
    // Everything runs after the permission is granted. The save button passes false, so the
    // watermark branch is skipped on that path.
    requestPermission(new PermissionCallback() {
      @Override public void onGranted() {
        RectF boundary = stickerView.getBoundary();
        // An empty boundary gives nothing to crop, so export stops with a toast.
        if (boundary.width() <= 0 || boundary.height() <= 0) {
          showToast(rootView.getContext(), "Please, one minor change on sticker", Toast.LENGTH_SHORT);
          return;
        }

        // The output has the boundary's size. The same from/to rectangles crop the full-view
        // renders of both layers, so background and stickers stay aligned.
        final Bitmap bitmap = Bitmap.createBitmap((int) boundary.width(), (int) boundary.height(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect from = new Rect((int) boundary.left, (int) boundary.top, (int) boundary.right,
            (int) boundary.bottom);
        Rect to = new Rect(0, 0, (int) boundary.width(), (int) boundary.height());

        // The background view, including its color when there is no image, is drawn at full size
        // into a temporary bitmap.
        Bitmap backBitmap =
            Bitmap.createBitmap(backgroundView.getWidth(), backgroundView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas backCanvas = new Canvas(backBitmap);
        backgroundView.draw(backCanvas);

        canvas.drawBitmap(backBitmap, from, to, null);
        canvas.drawBitmap(stickerView.createBitmap(), from, to, null);
        backBitmap.recycle();

        // Undo the rotation applied when the background was loaded
        final Bitmap resultBitmap = rotateBitmap(bitmap, rotation == 0 ? rotation : 0 - rotation);
        bitmap.recycle();

        if (bb) {
          // The watermark width is 10% of the result and its height follows its aspect ratio.
          // Example: a 1080x1620 result and a 400x200 mark give 108x54, drawn at
          // (972,1566)-(1080,1620).
          Canvas can = new Canvas(resultBitmap);
          Bitmap water = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);
          float r = (float) water.getWidth() / water.getHeight();
          float percent = 0.1f;
          float width = resultBitmap.getWidth() * percent;
          float height = width / r;
          int start_x = resultBitmap.getWidth() - (int) width;
          int start_y = resultBitmap.getHeight() - (int) height;
          int end_x = resultBitmap.getWidth();
          int end_y = resultBitmap.getHeight();
          can.drawBitmap(water, new Rect(0, 0, water.getWidth(), water.getHeight()),
              new Rect(start_x, start_y, end_x, end_y), null);
          water.recycle();
        }

        if (resultBitmap == null) {
          showToast(rootView.getContext(), "Image does not appear", Toast.LENGTH_SHORT);
        } else {
          ImageExporter exporter = ImageExporter.create(BackgroundEditActivity.this.getContext(), resultBitmap, new ImageExporter.ImageSaveListener() {
            @Override protected void onSaved(String path) {
              super.onSaved(path);
              // The result bitmap is recycled once the exporter reports back, whether or not
              // saving succeeded.
              resultBitmap.recycle();
              if (path == null || !new File(path).exists()) {
                helper.dismiss();
                showToast(rootView.getContext(), "Image does not appear", Toast.LENGTH_SHORT);
              } else {

                // On success, the gallery is notified before the share screen opens.
                StickerUtils.notifySystemGallery(BackgroundEditActivity.this.getContext(), new File(path));
                helper.dismiss();
                shareImage(new File(path));
              }
            }

            @Override protected void onStart() {
              super.onStart();

              helper.setCancelable(false);
              helper.setCanceledOnTouchOutside(false);
              helper.showLayout(R.layout.dialog_bottom_sheet);
            }
          });

          exporter.setShowProgress(true);
          exporter.setSaveDir(AppUtils.BACKGROUND_DIR);
          exporter.setOutput(AppUtils.newSinName(), Bitmap.CompressFormat.PNG, 90);
          exporter.execute();
        }
      }
    });

  }

  /**
   * With filter=true the result is smoothed; a 90-degree turn swaps width and height.
   */
  private Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);

    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  private void shareImage(File file) {
    // Finishing here means the editor closes once the share screen starts; if starting it throws,
    // the editor stays open and shows a toast.
    try {
      ShareActivity.start(getBaseActivity(), file);
      finish();
    } catch ( Exception ex ) {
      showToast(rootView.getContext(), "Save", Toast.LENGTH_SHORT);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if(lifecycleHelper != null) {
      lifecycleHelper.destroy();
    }
    if(stickerView != null){
      // Drops the stickers and background bitmap references as the activity is torn down.
      stickerView.removeAllStickers();
    }
    if(backgroundView != null){
      backgroundView.setImageBitmap(null);
    }
    if (interstitialAd != null) {
      interstitialAd.destroy();
    }
  }

  @Override public void onBackPressed() {
    // The first back press closes the sticker panel; otherwise leaving needs confirmation.
    if (stickerControlsShown) {
      setStickerControlsVisible(false);
    } else {
      ConfirmDialog.show(getContext(), 1, new ConfirmDialog.OnConfirmListener() {
        @Override public void onConfirm() {
          BackgroundEditActivity.super.onBackPressed();
        }
      });
    }
  }

  @Override protected void onPause() {
    super.onPause();
    if(lifecycleHelper != null) {
      lifecycleHelper.pause();
    }
    this.resumed = false;
  }

  @Override protected void onResume() {
    super.onResume();
    if(lifecycleHelper != null) {
      lifecycleHelper.onResume();
    }
    this.resumed = true;
  }

  public static void start(Context context, String path) {
      Intent starter = new Intent(context, BackgroundEditActivity.class);
      // Read back through getStickerPath and added as the first sticker on the first background
      // load.
      starter.putExtra("argsticker", path);
      context.startActivity(starter);
  }

  private void setupLifecycleHelper() {
    lifecycleHelper = new BannerAd(this);
    lifecycleHelper.showAd();
  }

  @Override protected void onPostResume() {
    super.onPostResume();
    if (lifecycleHelper != null) {
      lifecycleHelper.hideAd();
    }
  }

}

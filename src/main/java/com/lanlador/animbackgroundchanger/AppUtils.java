/*
 * Helpers shared across the app: they build timestamped PNG file names, resolve and create storage
 * directories, and look up photo filter presets and the filter preview list. They also pick a
 * random color from a named array resource, resize bitmaps for Picasso to an ImageView's width,
 * and launch Play Store and share intents. All members are static and keep no state between calls,
 * apart from the directories they may create on disk.
 */
package com.lanlador.animbackgroundchanger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanlador.smart.background.changer.R;
import com.squareup.picasso.Transformation;
import com.zomato.photofilters.imageprocessors.Filter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.FilterPresets;
import unnamed.FrameAdapter;

public class AppUtils {

  /**
   * Each directory constant begins with File.separator because ensureDir appends a path to its
   * base only when it starts with the separator.
   */
  public static final String TEMP_DIR = File.separator+"mytmp";
  public static final String SUPERIMPOSE_DIR = File.separator+"abchanger" + File.separator + "superimpose";
  public static final String STICKERS_DIR = File.separator+"stickers";
  public static final String BACKGROUND_DIR = File.separator+"abchanger" + File.separator + "BackGroundChange";
  public static final String IMAGES_DIR = File.separator+"images";

  /**
   * The timestamp has one-second resolution, so two calls within the same second return the same
   * name.
   */
  public static String newSuperimposeName() {
    return "sip_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
  }

  public static String newStickerName() {
    return "stk_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
  }

  public static String newSinName() {
    return "sin_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
  }

  /**
   * Resolves dirPath under the app-private directory that Context.getDir returns for the
   * DIRECTORY_PICTURES name, creating it when missing.
   */
  public static File getPictureDir(Context context, String dirPath) {
    return ensureDir(context.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE), dirPath);
  }

  /**
   * Resolves dirPath under the root of shared external storage, creating it when missing.
   */
  public static File getExternalDir(String dirPath) {
    return ensureDir(Environment.getExternalStorageDirectory(), dirPath);
  }

  /**
   * Joins base and dirPath by plain string concatenation, so dirPath has to start with the
   * separator. A null dirPath, or one without a leading separator, is dropped and the base
   * directory itself is returned. An empty dirPath also gives the base.
   */
  private static File ensureDir(File base, String dirPath) {
    String tail = "";
    if (dirPath != null
        && (TextUtils.isEmpty(dirPath) || dirPath.startsWith(File.separator))) {
      tail = dirPath;
    }
    File dir;
    dir = new File(base + tail);

    if (!dir.exists()) {
      // mkdirs also creates any missing parent directories.
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Scans the presets from FilterPresets in order and returns the first whose name matches
   * ignoring case, or null when none matches. A null name matches nothing, since
   * equalsIgnoreCase(null) is false.
   */
  public static Filter findFilterByName(
      Context context, String name) {

    List<Filter> list = FilterPresets.getAll(context);
    for (Filter filter : list) {
      if (filter.getName().equalsIgnoreCase(name)) {
        return filter;
      }
    }

    return null;
  }

  /**
   * Builds a fresh list on each call, pairing a bundled asset preview image with a filter preset.
   * The first entry carries a null filter, and callers receive the entries in this order.
   */
  public static ArrayList<FrameAdapter.FrameItem> getFilterList(Context context) {

    ArrayList<FrameAdapter.FrameItem> filterList = new ArrayList<>();

    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/dog.jpg", null));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/struck-min.jpg",
        FilterPresets.getStruckFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/struck-min.jpg",
        FilterPresets.getStruckFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/clarendon-min.jpg",
        FilterPresets.getClarendonFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/oldman-min.jpg",
        FilterPresets.getOldManFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/mars-min.png",
        FilterPresets.getMarsFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/rise-min.png",
        FilterPresets.getRiseFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/april-min.png",
        FilterPresets.getAprilFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/amazon-min.png",
        FilterPresets.getAmazonFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/starlit-min.png",
        FilterPresets.getStarlitFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/whisper-min.png",
        FilterPresets.getWhisperFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/lime-min.png",
        FilterPresets.getLimeFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/haan-min.png",
        FilterPresets.getHaanFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/bluemess-min.png",
        FilterPresets.getBlueMessFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/adele-min.png",
        FilterPresets.getAdeleFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/cruz-min.png",
        FilterPresets.getCruzFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/metropolis-min.png",
        FilterPresets.getMetropolisFilter(context)));
    filterList.add(new FrameAdapter.FrameItem("file:///android_asset/filter/audrey-min.png",
        FilterPresets.getAudreyFilter(context)));

    return filterList;
  }

  /**
   * Looks up an array resource named mdcolor_ followed by colorDes, for example mdcolor_red for
   * colorDes red, and returns a randomly chosen entry. getIdentifier returns 0 for an unknown
   * name, which falls through to black.
   */
  public static int getRandomColor(Context context, String colorDes) {
    int colorId = context.getResources()
        .getIdentifier(String.format("mdcolor_%s", colorDes), "array",
            context.getPackageName());
    if (colorId != 0) {
      TypedArray colors = context.getResources().obtainTypedArray(colorId);
      // Math.random is below 1, so for an array of 10 colors the index lands in 0 to 9.
      int index = (int) (Math.random() * colors.length());
      int color = colors.getColor(index, Color.BLACK);
      // The TypedArray is recycled after the read so the resource system can reuse it, and it must
      // not be touched afterwards.
      colors.recycle();
      return color;
    }

    return Color.BLACK;
  }

  public static String getDefaultImageName() {
    return "images.png";
  }

  /**
   * Returns a Picasso transformation that scales each loaded bitmap to the ImageView's current
   * width while keeping the aspect ratio.
   */
  public static Transformation createResizeTransform(
      final ImageView imageView) {
    return new Transformation() {
      @Override public Bitmap transform(Bitmap source) {
        // The width is read when the transform runs, not when it is created, so it reflects the
        // view after layout.
        final int imageDesiredWidth = imageView.getWidth();
        double imageScale =
            source.getHeight() / ((double) source.getWidth());
        // The height follows the source ratio. A 400 by 300 source with an 800 pixel wide view
        // gives a scale of 0.75 and a height of 600.
        int imageDesiredHeight =
            (int) (imageDesiredWidth * imageScale);

        // When the view has no width yet, both sizes are zero or less and the source comes back
        // unscaled.
        if (imageDesiredWidth <= 0 && imageDesiredHeight <= 0) return source;

        Bitmap result =
            Bitmap.createScaledBitmap(source, imageDesiredWidth, imageDesiredHeight, false);
        // Picasso expects the input bitmap to be recycled when a different bitmap is returned.
        // Recycling it when createScaledBitmap hands back the same object would destroy the
        // result.
        if (result != source) {
          source.recycle();
        }

        return result;
      }

      @Override public String key() {
        return "transformation" + " desiredWidth";
      }
    };
  }

  /**
   * Tries the market scheme first so an installed store app opens. When no activity handles it,
   * the store web page opens instead.
   */
  public static void openInPlayStore(
      Context context, String packageName) {

    try {
      context.startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  /**
   * Does nothing for a null URI.
   */
  public static void shareImage(Context context, Uri imageUri) {
    if (imageUri != null) {
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      // The read grant lets the receiving app open a content URI it holds no permission for on its
      // own.
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      shareIntent.setDataAndType(imageUri, context.getContentResolver().getType(imageUri));
      shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

      shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome App");
      // The share_text string is used as a format pattern, with the app's own store link as its
      // argument.
      shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_text),
          "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
      context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
    }
  }
}

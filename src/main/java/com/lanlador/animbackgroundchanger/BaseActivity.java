/*
 * Base activity that prepares each screen: it initializes ad preferences and the shared Universal
 * Image Loader, makes the window fullscreen and secure, and exposes a bottom-sheet loading dialog
 * through ContentHost. Its main job is a storage-permission flow. requestPermission stores a
 * PermissionCallback, then either calls it at once or asks the user. The answer returns through
 * onRequestPermissionsResult for request code 100, or, after a trip to app settings, through
 * onActivityResult for code 101 or onPostResume. openImagePicker wraps the image chooser in this
 * flow.
 */
package com.lanlador.animbackgroundchanger;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.lanlador.animbackgroundchanger.utills.HasStatic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import unnamed.AdPrefs;
import unnamed.ContentHost;

public class BaseActivity extends AppCompatActivity implements ContentHost {

  /**
   * Request code for the image chooser. This class's onActivityResult acts only on 101, so results
   * under this code pass through it untouched.
   */
  public final int pickRequestCode = 901;
  public ImageLoader imageLoader;
  public BottomSheetDialog helper;
  /**
   * Only the latest callback is kept. A new requestPermission call replaces it, so an earlier
   * caller is never notified.
   */
  private PermissionCallback permissionCallback;
  /**
   * True while the user has been sent to app settings. It is cleared on return by whichever of
   * onActivityResult or onPostResume runs first.
   */
  private boolean awaitingSettings = false;
  /**
   * Records, under the permission name, whether storage permission has been requested before.
   * requestPermission uses it to tell a first request from one the system no longer prompts for.
   */
  private SharedPreferences permissionPrefs;

  @Override
  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  @Override
  public BottomSheetDialog getLoadingDialog() {
    return helper;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // AdPrefs is initialized before anything that reads AdPrefs.getInstance, such as
    // refreshStatic.
    AdPrefs.init(this);
    permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
    // The image loader is a process-wide singleton, so only the first activity to start configures
    // it and later activities reuse it.
    if (!ImageLoader.getInstance().isInited()) {
      ImageLoaderConfiguration options =
          new ImageLoaderConfiguration.Builder(this).build();
      ImageLoader.getInstance().init(options);
    }
    imageLoader = ImageLoader.getInstance();
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate but before subclasses set their content view, which the window
    // feature request requires.
    setFullscreen();
    helper = new BottomSheetDialog(getContext());
    // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);

  }

  public <T extends View> T getView(int id) {
    return findViewById(id);
  }

  private void notifyGranted() {
    if (permissionCallback != null) {
      permissionCallback.onGranted();
    }
  }

  /**
   * Checks WRITE_EXTERNAL_STORAGE and calls the callback at once when it is granted. Otherwise it
   * takes one of three routes, and the callback runs later only if the user grants.
   */
  @Override
  public void requestPermission(PermissionCallback permissionListener) {
    permissionCallback = permissionListener;

    int grantedState =
        ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (grantedState != PackageManager.PERMISSION_GRANTED) {

      // When the system offers a rationale, the user has denied without blocking further prompts,
      // so a dialog explains and then asks again with code 100.
      if (ActivityCompat.shouldShowRequestPermissionRationale(asActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Need Storage Permission");
        builder.setMessage("This app needs storage permission.");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            ActivityCompat.requestPermissions(asActivity(),
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        builder.show();
      } else if (permissionPrefs.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Need Storage Permission");
        builder.setMessage("This app needs storage permission.");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            awaitingSettings = true;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
            Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG)
                .show();
          }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        builder.show();
      } else {
        //just request the permission
        ActivityCompat.requestPermissions(asActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
      }

      // Recorded after every ungranted path, including a first plain request, so the next call can
      // recognize a blocked prompt.
      SharedPreferences.Editor editor = permissionPrefs.edit();
      editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
      editor.commit();
    } else {
      notifyGranted();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults array, which Android returns when the request is interrupted, counts
    // as a denial.
    if (requestCode == 100) {
      if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        notifyGranted();
      } else {
        // A denial that still allows a rationale reopens the explanation dialog. Otherwise only a
        // toast is shown, and the callback is never called.
        if (ActivityCompat.shouldShowRequestPermissionRationale(asActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
          builder.setTitle("Need Storage Permission");
          builder.setMessage("This app needs storage permission");
          builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
              ActivityCompat.requestPermissions(asActivity(),
                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          });
          builder.show();
        } else {
          Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // onActivityResult runs before onPostResume, and clearing awaitingSettings here makes the
    // callback fire at most once per settings trip.
    if (requestCode == 101) {
      awaitingSettings = false;
      if (ActivityCompat.checkSelfPermission(asActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        notifyGranted();
      }
    }
  }

  @Override protected void onPostResume() {
    super.onPostResume();
    // Second check for the settings trip. It acts only if onActivityResult has not already cleared
    // the flag.
    if (awaitingSettings) {
      awaitingSettings = false;
      if (ActivityCompat.checkSelfPermission(asActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        notifyGranted();
      }
    }
  }

  public interface PermissionCallback {
    void onGranted();
  }

  @Override
  public void showSnackBar(View parent, String message, int length) {
    Snackbar.make(parent, message, length).show();
  }

  /**
   * requestWindowFeature has to run before any content view is set, because it throws once content
   * exists.
   */
  public void setFullscreen() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Opens the system image chooser once storage permission is granted. The result comes back under
   * pickRequestCode.
   */
  public void openImagePicker() {
    PermissionCallback listener = new PermissionCallback() {
      @Override public void onGranted() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");

        Intent chooseIntent = new Intent();
        chooseIntent.setType("image/*");

        try {
          List<ResolveInfo> list = getPackageManager().queryIntentActivities(pickIntent, 0);
          // ACTION_PICK is used when some installed activity handles it, and ACTION_GET_CONTENT
          // otherwise. GET_CONTENT is also the choice when the query itself throws.
          if (list.size() > 0) {
            chooseIntent.setAction(Intent.ACTION_PICK);
          } else {
            chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
          }
        } catch (Exception e) {
          chooseIntent = new Intent();
          chooseIntent.setType("image/*");
          chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
        } finally {
          // The chooser is launched from finally so it runs with whichever intent was built. If
          // launching fails, one more attempt is made with ACTION_PICK.
          try {
            startActivityForResult(Intent.createChooser(chooseIntent, "Select Picture"),
                pickRequestCode);
          } catch (Exception e) {
            chooseIntent = new Intent();
            chooseIntent.setType("image/*");
            chooseIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(chooseIntent, "Select Picture"),
                pickRequestCode);
          }
        }
      }
    };

    requestPermission(listener);
  }

  /**
   * Refreshes HasStatic with the context stored in AdPrefs, and skips the refresh when AdPrefs or
   * its context is absent.
   */
  public static void refreshStatic(String command, String stat) {
    String x = "" + stat;
    if (AdPrefs.getInstance() != null && AdPrefs.getInstance().getContext() != null) {
      HasStatic.refresh(AdPrefs.getInstance().getContext());
    }
  }

  public static void log(String tag, String message) {
    Log.d(tag, message);
  }

  /**
   * Any exception from creating or showing the toast is swallowed so the caller carries on.
   */
  public static void showToast(Context context, String text, int duration) {
    try {
      Toast.makeText(context, text, duration).show();
    } catch (Exception e) {

    }
  }

  private AppCompatActivity asActivity() {
    return this;
  }

  /**
   * Empty hook that subclasses may override.
   */
  public void onImageLoadFailed() {

  }

  public Context getContext() {
    return this;
  }

  public BaseActivity getBaseActivity() {
    return this;
  }
}

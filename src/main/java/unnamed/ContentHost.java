/*
 * Services a host screen gives its content: an image loader, a loading dialog, snackbar messages
 * and a permission request with a callback.
 */
package unnamed;

import android.view.View;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public interface ContentHost {

    ImageLoader getImageLoader();

    BottomSheetDialog getLoadingDialog();

    void showSnackBar(View view, String message, int duration);

    void requestPermission(BaseActivity.PermissionCallback callback);

}

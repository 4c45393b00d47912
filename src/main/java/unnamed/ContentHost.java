package unnamed;

import android.view.View;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;

/**
 * Services an activity offers to the content it hosts.
 */
public interface ContentHost {

    MediaList getMediaList();

    BottomSheetDialog getPreferences();

    void showSnackBar(View view, String message, int duration);

    void setTabListener(BaseActivity.PermissionCallback tabListener);

}

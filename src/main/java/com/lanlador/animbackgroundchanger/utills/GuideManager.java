/*
 * Shows a help dialog for an editor tool only the first time it is asked for, remembering shown
 * tools in the "guides" preferences keyed by the GuideType constant's name. showGuide shows the
 * tool's title and text. showTutor also reveals a TutorView in the dialog that plays its animation
 * over the bundled clip image.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.views.TutorView;
import com.lanlador.smart.background.changer.R;

/**
 * Shows each editor tool's help once: a dialog with the tool's guide text, for the tutor also
 * playing the bundled recorded stroke.
 */
public class GuideManager {
    private final Context context;
    private final SharedPreferences shown;

    public GuideManager(Context context) {
        this.context = context;
        shown = context.getSharedPreferences("guides", Context.MODE_PRIVATE);
    }

    public void showGuide(GuideType type) {
        show(type, false);
    }

    public void showTutor(GuideType type) {
        show(type, true);
    }

    private void show(GuideType type, boolean tutor) {
        // The flag is keyed by the enum name, so renaming a constant makes its guide appear again.
        if (shown.getBoolean(type.name(), false)) {
            return;
        }
        // Marked as shown before the dialog is built, so any later call returns at once, even one
        // made while this dialog is still open.
        shown.edit().putBoolean(type.name(), true).apply();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_guide, null);
        ((TextView) view.findViewById(R.id.txt_guide)).setText(type.message);
        if (tutor) {
            final TutorView tutorView = (TutorView) view.findViewById(R.id.guide_tutor);
            tutorView.setVisibility(View.VISIBLE);
            tutorView.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clip_image));
            // Posted so the animation starts after the view has been laid out and has a size.
            tutorView.post(new Runnable() {
                @Override
                public void run() {
                    tutorView.startAnimation();
                }
            });
        }
        new AlertDialog.Builder(context).setTitle(type.title).setView(view).setPositiveButton(R.string.ok, null).show();
    }

    public enum GuideType {
        ZOOM(R.string.tool_zoom, R.string.guide_zoom),
        EXTRACT(R.string.tool_extract, R.string.guide_extract),
        AUTO(R.string.tool_auto, R.string.guide_auto),
        ERASER(R.string.tool_erase, R.string.guide_eraser),
        REPAIR(R.string.tool_repair, R.string.guide_repair),
        AUTO_REMOVE(R.string.tool_auto_remove, R.string.guide_auto_remove);

        /**
         * String resources: title is the dialog title, message is the guide text.
         */
        final int title, message;

        GuideType(int title, int message) {
            this.title = title;
            this.message = message;
        }
    }
}

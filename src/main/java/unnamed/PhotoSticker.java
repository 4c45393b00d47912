/*
 * Drawable sticker that also carries its source image path, an opacity applied as the drawable's
 * alpha, an optional filter and a locked flag. toString writes these, the flip flags and the nine
 * transform-matrix values as a JSON object. The JSONObject constructor reads the path, opacity,
 * lock, filter and matrix back under the same keys. setOpacity keeps the stored value and the
 * drawable's alpha in step.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.zomato.photofilters.imageprocessors.Filter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoSticker extends DrawableSticker {

    /**
     * Defaults to an empty path when the JSON constructor fails before reading it.
     */
    private String imagePath = "";
    private int opacity = 255; //0-255
    private Filter filter;
    private boolean locked = false;

    /**
     * Applies the default opacity of 255, so the sticker starts fully opaque.
     */
    public PhotoSticker(Drawable drawable, String imagePath) {
        super(drawable);
        this.imagePath = imagePath;
        drawable.setAlpha(opacity);
    }

    public PhotoSticker(Drawable drawable, String imagePath, int opacity, Filter filter, boolean isLocked) {
        super(drawable);
        this.imagePath = imagePath;
        this.opacity = opacity;
        this.filter = filter;
        this.locked = isLocked;
        drawable.setAlpha(opacity);
    }

    /**
     * Fields are read in order, and the first missing key or bad value skips the rest. Example:
     * with "filter" absent, imagePath, opacity and locked are set, but the matrix is not restored
     * and the drawable's alpha is left unchanged.
     */
    public PhotoSticker(Drawable drawable, JSONObject result) {
        super(drawable);
        try {
            imagePath = result.getString("imagemap");
            opacity = result.getInt("_transparany");
            locked = result.getBoolean("isLocked");

            String filterName = result.getString("filter");
            // An empty name gives a null filter, matching toString, which writes an empty string
            // for a null filter.
            filter = !TextUtils.isEmpty(filterName) ? new Filter(filterName) : null;

            // An Android Matrix has nine values; entries past the ninth throw and are caught
            // below, and missing entries stay 0.
            float[] matrixValues = new float[9];
            JSONArray matrixArray = result.getJSONArray("matrixvalue");
            for (int i = 0; i < matrixArray.length(); i++) {
                matrixValues[i] = (float) matrixArray.getDouble(i);
            }
            // Alpha is applied only once every field has parsed.
            drawable.setAlpha(opacity);
            Matrix matrix = new Matrix();
            matrix.setValues(matrixValues);
            setMatrix(matrix);
            BaseActivity.refreshStatic("ERROE", matrix + "");
        } catch (Exception e) {
            BaseActivity.refreshStatic("ERROE", e + " cs");

        }
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Writes through to the drawable so the drawn alpha matches the stored opacity.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        getDrawable().setAlpha(opacity);
    }

    public int getOpacity() {
        return opacity;
    }

    public Filter getFilter() {
        return filter;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Changes only the flag; nothing about drawing changes here.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        // Keys here must match the ones the JSONObject constructor reads, spelled exactly as they
        // stand.
        JSONObject photoStickerObj = new JSONObject();
        try {
            photoStickerObj.put("imagemap", this.getImagePath());
            photoStickerObj.put("_transparany", this.getOpacity());
            photoStickerObj.put("isLocked", this.locked);
            photoStickerObj.put("filter", this.filter == null ? "" : this.filter.getName());
            photoStickerObj.put("hori", this.isFlippedHorizontally());
            photoStickerObj.put("vert", this.isFlippedVertically());
            float[] mat = new float[9];
            // Copies the current transform's nine values into mat, which becomes the "matrixvalue"
            // array.
            this.getMatrix().getValues(mat);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mat.length; i++) {
                jsonArray.put(i, mat[i]);
            }
            photoStickerObj.put("matrixvalue", jsonArray);
        } catch (Exception e) {
            BaseActivity.refreshStatic("ERROE", e + "");

        }
        // If a put fails, the keys added before the failure are still returned.
        return photoStickerObj.toString();
    }
}

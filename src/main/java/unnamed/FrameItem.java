/*
 * Holds one frame entry parsed by Gson. Its thumb and file keys carry paths that are private and
 * reachable only through the two build methods. Each build method prepends the given base by plain
 * string concatenation, so the base must already end with any separator the path needs.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameItem implements Serializable {
    @Expose
    @SerializedName("catid")
    public Integer categoryId = 0;
    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("thumb")
    private String thumb;
    @Expose
    @SerializedName("file")
    private String file;
    @Expose
    @SerializedName("type")
    public Integer type;
    @Expose
    @SerializedName("credit")
    public String credit;
    public int selected = 0;
    public int color;

    public String buildFileUrl(String fileUrl){
        return fileUrl + file;
    }

    public String buildThumbUrl(String thumbUrl) {
        return thumbUrl + thumb;
    }
}

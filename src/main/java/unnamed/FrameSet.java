/*
 * Holds one page of frames from a JSON listing: the page and category numbers, base URLs for
 * thumbnails and files, and the items list, which stays null when the items key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FrameSet implements Serializable{

    @Expose
    @SerializedName("page")
    public Integer page = 0;
    @Expose
    @SerializedName("cateid")
    public Integer categoryId = 0;

    @Expose
    @SerializedName("thumburl")
    public String thumbUrl;

    @Expose
    @SerializedName("fileurl")
    public String fileUrl;

    @Expose
    @SerializedName("items")
    public List<FrameItem> items = null;
}

package unnamed;

import java.io.Serializable;

public class FrameItem implements Serializable {
    @agd
    @agf(a = "catid")
    public Integer categoryId = 0;
    @agd
    @agf(a = "title")
    public String title;

    @agd
    @agf(a = "thumb")
    private String thumb;
    @agd
    @agf(a = "file")
    private String file;
    @agd
    @agf(a = "type")
    public Integer type;
    @agd
    @agf(a = "credit")
    public String credit;
    public int selected = 0;

    /**
     * Plain concatenation with no separator. For example, "base/" and "a.png" give "base/a.png",
     * and a null file gives "base/null".
     */
    public String buildFileUrl(String fileUrl){
        return fileUrl + file;
    }

    public String buildThumbUrl(String thumbUrl) {
        return thumbUrl + thumb;
    }
}

package unnamed;

import java.io.Serializable;
import java.util.List;

public class FrameSet implements Serializable{

    @agd
    @agf(a = "page")
    public Integer page = 0;
    @agd
    @agf(a = "cateid")
    public Integer categoryId = 0;

    @agd
    @agf(a = "thumburl")
    public String thumbUrl;

    @agd
    @agf(a = "fileurl")
    public String fileUrl;

    /**
     * items starts as null, not empty, so check it before iterating.
     */
    @agd
    @agf(a = "items")
    public List<FrameItem> items = null;
}

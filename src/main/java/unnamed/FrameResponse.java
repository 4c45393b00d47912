/*
 * Gson wrapper whose data key holds the FrameSet of a frame listing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FrameResponse implements Serializable {

    @Expose
    @SerializedName("data")
    public FrameSet data;
}

package unnamed;

import java.io.Serializable;

/**
 * Holds a single FrameSet; data is null until assigned.
 */
public class FrameResponse implements Serializable {

    @agd
    @agf(a = "data")
    public FrameSet data;
}

/*
 * Builds photo filter objects from fixed recipes. Each getter creates a new named Filter and
 * appends brightness, contrast, saturation or colour overlay steps with hard-coded values. getAll
 * gathers all sixteen getters into one list in a fixed order. Nothing is cached, so every call
 * returns fresh objects, and a caller that changes one does not affect later calls.
 */
package unnamed;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset photo filters offered for stickers. Each filter carries its name, by which a saved
 * sticker finds it again.
 */
public class FilterPresets {

    /**
     * A preset's position in the returned list follows the call order here. All sixteen names are
     * distinct.
     */
    public static List<Filter> getAll(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(getStruckFilter(context));
        filters.add(getClarendonFilter(context));
        filters.add(getOldManFilter(context));
        filters.add(getMarsFilter(context));
        filters.add(getRiseFilter(context));
        filters.add(getAprilFilter(context));
        filters.add(getAmazonFilter(context));
        filters.add(getStarlitFilter(context));
        filters.add(getWhisperFilter(context));
        filters.add(getLimeFilter(context));
        filters.add(getHaanFilter(context));
        filters.add(getBlueMessFilter(context));
        filters.add(getAdeleFilter(context));
        filters.add(getCruzFilter(context));
        filters.add(getMetropolisFilter(context));
        filters.add(getAudreyFilter(context));
        return filters;
    }

    /**
     * The string passed to Filter is what a saved sticker is matched against. Renaming it here, or
     * in any getter below, would leave stickers saved under the old name without a match.
     */
    public static Filter getStruckFilter(Context context) {
        Filter filter = new Filter("Struck");
        filter.addSubFilter(new ContrastSubFilter(1.2f));
        filter.addSubFilter(new ColorOverlaySubFilter(0x3c5a78, 0.2f));
        return filter;
    }

    /**
     * Clarendon is the only preset that combines contrast, saturation and an overlay, with both
     * contrast and saturation values above 1.
     */
    public static Filter getClarendonFilter(Context context) {
        Filter filter = new Filter("Clarendon");
        filter.addSubFilter(new ContrastSubFilter(1.3f));
        filter.addSubFilter(new SaturationSubFilter(1.3f));
        filter.addSubFilter(new ColorOverlaySubFilter(0x7fb2e5, 0.1f));
        return filter;
    }

    public static Filter getOldManFilter(Context context) {
        Filter filter = new Filter("OldMan");
        filter.addSubFilter(new SaturationSubFilter(0.3f));
        filter.addSubFilter(new ColorOverlaySubFilter(0x704214, 0.3f));
        filter.addSubFilter(new BrightnessSubFilter(10));
        return filter;
    }

    /**
     * Mars, Amazon and BlueMess add the overlay as their first step, while Struck, Clarendon,
     * Rise, April, Starlit and Haan add it last.
     */
    public static Filter getMarsFilter(Context context) {
        Filter filter = new Filter("Mars");
        filter.addSubFilter(new ColorOverlaySubFilter(0xc1440e, 0.25f));
        filter.addSubFilter(new ContrastSubFilter(1.1f));
        return filter;
    }

    public static Filter getRiseFilter(Context context) {
        Filter filter = new Filter("Rise");
        filter.addSubFilter(new BrightnessSubFilter(20));
        filter.addSubFilter(new ColorOverlaySubFilter(0xffd27f, 0.15f));
        return filter;
    }

    public static Filter getAprilFilter(Context context) {
        Filter filter = new Filter("April");
        filter.addSubFilter(new BrightnessSubFilter(15));
        filter.addSubFilter(new SaturationSubFilter(0.8f));
        filter.addSubFilter(new ColorOverlaySubFilter(0xffc0cb, 0.15f));
        return filter;
    }

    public static Filter getAmazonFilter(Context context) {
        Filter filter = new Filter("Amazon");
        filter.addSubFilter(new ColorOverlaySubFilter(0x2e8b57, 0.2f));
        filter.addSubFilter(new SaturationSubFilter(1.2f));
        return filter;
    }

    /**
     * Starlit and Metropolis are the only presets that pass a negative brightness value (-20 and
     * -10); the other brightness values run from 5 to 25.
     */
    public static Filter getStarlitFilter(Context context) {
        Filter filter = new Filter("Starlit");
        filter.addSubFilter(new BrightnessSubFilter(-20));
        filter.addSubFilter(new ContrastSubFilter(1.2f));
        filter.addSubFilter(new ColorOverlaySubFilter(0x1a237e, 0.2f));
        return filter;
    }

    /**
     * Whisper is the only preset with a contrast value below 1 (0.9). Along with Adele, Cruz and
     * Metropolis, it is one of the four presets without an overlay.
     */
    public static Filter getWhisperFilter(Context context) {
        Filter filter = new Filter("Whisper");
        filter.addSubFilter(new SaturationSubFilter(0.5f));
        filter.addSubFilter(new BrightnessSubFilter(25));
        filter.addSubFilter(new ContrastSubFilter(0.9f));
        return filter;
    }

    /**
     * Lime is the only preset with a single step.
     */
    public static Filter getLimeFilter(Context context) {
        Filter filter = new Filter("Lime");
        filter.addSubFilter(new ColorOverlaySubFilter(0xcddc39, 0.2f));
        return filter;
    }

    public static Filter getHaanFilter(Context context) {
        Filter filter = new Filter("Haan");
        filter.addSubFilter(new ContrastSubFilter(1.2f));
        filter.addSubFilter(new BrightnessSubFilter(10));
        filter.addSubFilter(new ColorOverlaySubFilter(0xfff0e0, 0.1f));
        return filter;
    }

    public static Filter getBlueMessFilter(Context context) {
        Filter filter = new Filter("BlueMess");
        filter.addSubFilter(new ColorOverlaySubFilter(0x3f51b5, 0.25f));
        filter.addSubFilter(new SaturationSubFilter(0.9f));
        return filter;
    }

    public static Filter getAdeleFilter(Context context) {
        Filter filter = new Filter("Adele");
        filter.addSubFilter(new SaturationSubFilter(0.2f));
        filter.addSubFilter(new ContrastSubFilter(1.1f));
        return filter;
    }

    /**
     * Cruz passes 0 for saturation, the lowest value in the set; the other saturation values range
     * from 0.2 to 1.3.
     */
    public static Filter getCruzFilter(Context context) {
        Filter filter = new Filter("Cruz");
        filter.addSubFilter(new SaturationSubFilter(0f));
        filter.addSubFilter(new ContrastSubFilter(1.4f));
        filter.addSubFilter(new BrightnessSubFilter(10));
        return filter;
    }

    public static Filter getMetropolisFilter(Context context) {
        Filter filter = new Filter("Metropolis");
        filter.addSubFilter(new SaturationSubFilter(0.4f));
        filter.addSubFilter(new ContrastSubFilter(1.3f));
        filter.addSubFilter(new BrightnessSubFilter(-10));
        return filter;
    }

    /**
     * Audrey adds its overlay between the saturation and brightness steps, as OldMan does.
     */
    public static Filter getAudreyFilter(Context context) {
        Filter filter = new Filter("Audrey");
        filter.addSubFilter(new SaturationSubFilter(0.6f));
        filter.addSubFilter(new ColorOverlaySubFilter(0xff4081, 0.1f));
        filter.addSubFilter(new BrightnessSubFilter(5));
        return filter;
    }
}

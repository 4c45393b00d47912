/* Stand-in for the native part of the AndroidPhotoFilters library (libNativeImageProcessor.so).
 * BackgroundEditActivity only loads it; the filters' pixel work is done by the Java stand-in
 * com.zomato.photofilters.imageprocessors. */
int native_image_processor_loaded(void) { return 1; }

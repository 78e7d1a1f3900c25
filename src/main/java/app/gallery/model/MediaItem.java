/*
 * Pairs a media file path with a flag that selects the grid's featured view type.
 */
package app.gallery.model;

public class MediaItem {
    public boolean isFeatured;
    public String path = null;

    public MediaItem(String path, boolean isFeatured) {
        this.path = path;
        this.isFeatured = isFeatured;
    }
}

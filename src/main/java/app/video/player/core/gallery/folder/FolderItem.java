package app.video.player.core.gallery.folder;

/**
 * One media folder (bucket) of the gallery's folder list. path is the newest item of the bucket and
 * serves as its thumbnail. Two items are equal when their bucket ids are equal, so the folder list
 * keeps one entry per bucket although its query returns one row per item.
 */
public class FolderItem {
    public int id;
    public String name;
    public String path;
    public boolean selected;

    public FolderItem(int id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FolderItem && ((FolderItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

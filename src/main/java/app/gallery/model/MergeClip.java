/*
 * Holds the path of a clip chosen for merging; the id argument is not kept.
 */
package app.gallery.model;

public class MergeClip {
    public String path;

    public MergeClip(String schedule, int id) {
        this.path = schedule;
    }
}

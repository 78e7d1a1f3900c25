/*
 * Turns a byte count into text with 1024-based units and two decimals, such as 1536 → "1.50 KB".
 * Exact 1 KB, 1 MB and 1 GB print as whole numbers.
 */
package app.gallery.model;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Negative counts also land here and print as bytes.
        if (size < 1024) {
            return size + " Byte";
        }
        float b;
        if (size < 1048576) {
            if (size == 1024) {
                return "1 KB";
            }
            b = (float) (((double) size) / 1024.0d);
            return df.format(b) + " KB";
        } else if (size < 1073741824) {
            if (size == 1048576) {
                return "1 MB";
            }
            b = (float) (((double) size) / 1048576.0d);
            return df.format(b) + " MB";
        } else if (size == 1073741824) {
            return "1 GB";
        } else {
            // Sizes above 1 GB are shown in GB with no larger unit, so 2048 GB prints as "2048.00
            // GB".
            b = (float) (((double) size) / 1.073741824E9d);
            return df.format(b) + " GB";
        }
    }
}

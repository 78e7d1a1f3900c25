// Stand-in for what the device reads from a video file: the duration in the MP4 header
// (moov/mvhd), for runs under Robolectric, which decodes no media.
package device.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class Mp4Header {

    private Mp4Header() {
    }

    /** The duration in ms from moov/mvhd, or -1 when the file has none or cannot be read. */
    public static long durationMs(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return find(in, 0, in.length());
        } catch (IOException e) {
            return -1;
        }
    }

    private static long find(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            int type = in.readInt();
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return -1;
            }
            if (type == box("moov")) {
                return find(in, pos + header, pos + size);
            }
            if (type == box("mvhd")) {
                int version = in.read();
                in.skipBytes(3);
                if (version == 1) {
                    in.skipBytes(16);
                    long timescale = in.readInt() & 0xffffffffL;
                    return in.readLong() * 1000 / timescale;
                }
                in.skipBytes(8);
                long timescale = in.readInt() & 0xffffffffL;
                return (in.readInt() & 0xffffffffL) * 1000 / timescale;
            }
            pos += size;
        }
        return -1;
    }

    private static int box(String type) {
        return type.charAt(0) << 24 | type.charAt(1) << 16 | type.charAt(2) << 8 | type.charAt(3);
    }
}

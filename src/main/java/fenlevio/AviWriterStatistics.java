/*
 * Keeps running totals for each written file, keyed by filename in a static map.
 * getStatisticsForFile returns the existing entry, or creates and registers an empty one, so every
 * caller asking for the same name updates the same counters. The add methods only accumulate and
 * nothing resets a single entry; clear() drops every entry, so later lookups start from zero.
 */
package fenlevio;

import java.util.HashMap;
import java.util.Set;

public class AviWriterStatistics {
    private static HashMap<String, AviWriterStatistics> statistics = new HashMap<String, AviWriterStatistics>();

    private long bytesWritten;
    private long imagesWritten;
    private long framesAdded;
    private long diskTime;
    private long compressionTime;

    private AviWriterStatistics() {
    }

    public static AviWriterStatistics getStatisticsForFile(String filename) {
        AviWriterStatistics res = statistics.get(filename);
        if (res == null) {
            res = new AviWriterStatistics();
            statistics.put(filename, res);
        }
        return res;
    }

    public long getDiskTime() {
        return diskTime;
    }

    public long getCompressionTime() {
        return compressionTime;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public void addBytesWritten(long bytesWritten) {
        this.bytesWritten += bytesWritten;
    }

    public long getImagesWritten() {
        return imagesWritten;
    }

    public void addImagesWritten(long imagesWritten) {
        this.imagesWritten += imagesWritten;
    }

    public long getFramesAdded() {
        return framesAdded;
    }

    public void addFramesAdded(long framesAdded) {
        this.framesAdded += framesAdded;
    }

    /**
     * The returned set is the map's live key view, so it reflects later additions and clear().
     */
    public static Set<String> getFilenames() {
        return statistics.keySet();
    }

    public static void clear() {
        statistics.clear();
    }

    public void addCompressionTime(long time) {
        compressionTime += time;
    }

    public void addDiskTime(long time) {
        diskTime += time;
    }
}

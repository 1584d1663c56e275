/*
 * Holds timed lyric lines and maps a playback time to a line, a segment and a fill fraction. The
 * lines are either decoded by load from a file read through TDCryptoInputStream, or built by
 * fromSource from an LrcParser. Each line is split into segments. A segment's width is a time span
 * in the units of startTime, and its weight is its share of the line's totalWidth. Starts
 * therefore add up widths, while offsets add up weights. findPosition scans forward from a hint
 * and then backward. selectableIndices lists the lines whose marker is positive.
 */
package com.pelmezo.ktvdaren.recording;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pelmezo.ktvdaren.util.TDCryptoInputStream;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TslFile {

    /**
     * Lines in file order. After a load cut short, this holds only the lines actually read, which
     * can be fewer than header.count.
     */
    private TslLine[] entries;

    /**
     * Ascending indices of lines with a positive marker; empty when built by fromSource.
     */
    private int[] selectableIndices;

    /**
     * Set to true only by fromSource.
     */
    private boolean prebuilt;

    private Header2 header;

    /**
     * One timed piece of a line. start is the absolute start time, width the duration, weight the
     * share of totalWidth, and offset the sum of the weights before it.
     */
    static class Segment {
        int offset;
        short width;
        short weight;
        int start; // convenient for determining position offsets
    }

    /**
     * duration is the sum of the segment widths and totalWidth the sum of the weights. newSegment
     * is set when fontSize differs from the previously read line.
     */
    public static class TslLine {
        String text;
        int startTime;
        int duration;
        byte marker;
        boolean newSegment;
        byte fontSize;
        int totalWidth;
        byte colorIndex;
        Segment[] segments;
        int segmentCount; // # of items in segments

        public String getText() {
            return text;
        }

        public int getStartTime() {
            return startTime;
        }

        public boolean isMarked() {
            return marker > 0;
        }

        public int getDuration() {
            return duration;
        }

        /**
         * Prints two CRLF-ended rows that share the formatted start time: the text, then each
         * segment as <width,weight>.
         */
        @Override
        public String toString() {
            String result;
            if (text != null && segments != null) {
                StringBuilder textBuffer = new StringBuilder();
                String timeString = String.format("[%9s]", MiscUtils.formatDurationWithMillis(startTime));
                textBuffer.append(timeString).append(' ').append(text).append("\r\n");
                textBuffer.append(timeString).append(' ');
                for (Segment segment : segments) {
                    textBuffer.append('<').append(segment.width).append(',').append(segment.weight).append('>');
                }
                textBuffer.append("\r\n");
                result = textBuffer.toString();
            } else {
                result = "[null]";
            }
            return result;
        }
    }

    /**
     * Fields read after the magic. Multi-byte values are little-endian, so each big-endian
     * DataInputStream read is passed through reverseBytes. multiSegment is not read from the file;
     * load sets it once a second distinct font size appears.
     */
    static class Header2 {
        byte version;
        int size;
        byte font;
        byte reserved;
        short count;
        int charset;
        boolean multiSegment;
    }

    /**
     * Output of findPosition. fraction is the filled share of the line, measured in weights rather
     * than widths. entryIndex is -1 when nothing matched.
     */
    public static class PositionResult {
        public int entryIndex;
        public int segmentIndex;
        public float fraction;
    }

    /**
     * Throws IllegalArgumentException if the file is missing or if its first three bytes, trimmed,
     * are not "TSL". Returns null on any IOException, including the EOFException raised by a
     * truncated record.
     */
    @SuppressLint("NewApi")
    public static TslFile load(File tslFile) throws Exception {
        if (tslFile == null || !tslFile.exists()) throw new IllegalArgumentException("file argument must be an existing tsl file");

        DataInputStream adapter = null;
        TslFile result = null;
        try {
            adapter = new DataInputStream(new TDCryptoInputStream(tslFile.getPath()));
            result = new TslFile();
            // This buffer is reused for the magic and for every line's text. textSize is a
            // non-negative byte, so at most 127 bytes are read into it.
            byte[] buf = new byte[1024];
            adapter.read(buf, 0, 3);
            String magic = new String(buf, 0, 3).trim();
            if ("TSL".equals(magic)) {
                Header2 header = new Header2();
                header.version = adapter.readByte();
                // Example: the stored bytes 10 00 00 00 are read by readInt as 0x10000000 and
                // reverse to 16.
                header.size = Integer.reverseBytes(adapter.readInt());
                header.font = adapter.readByte();
                Log.d("TSL", "head info font = "+header.font);
                header.reserved = adapter.readByte();
                header.count = Short.reverseBytes(adapter.readShort());
                header.charset = Integer.reverseBytes(adapter.readInt());
                header.multiSegment = false;

                result.header = header;
                String encoding = null;
                boolean singleByteEncoding = false;
                // The listed codes select gbk or UTF-16LE, and any other code falls back to gbk.
                switch (header.charset) {
                case 858931783: // GBK
                case 1195520563:
                    singleByteEncoding = true;
                    encoding = "gbk";
                    break;
                case 1111905365: // UTF-16
                case 1431586370:
                    encoding = "UTF-16LE";
                    break;
                default:
                    singleByteEncoding = true;
                    encoding = "gbk";
                    break;
                }

                Log.d("TSL", "charset = "+encoding);

                short entryCount = result.header.count;
                // A stored count of 0x8000 or more reads as a negative short and is rejected
                // before the array is sized.
                if (entryCount < 0) {
                    throw new IOException("invalid entry count: " + entryCount);
                }
                TslLine[] buffer = new TslLine[entryCount];
                // Font size of the last line read, with -1 meaning none yet. The first change away
                // from -1 marks newSegment but does not set multiSegment; later changes set it.
                byte segmentSize = -1;
                int i = 0;
                List<Integer> selectableLines = new ArrayList<Integer>();
                // Every record starts with a tag byte, and only 0x10 is a lyric line that advances
                // i. Tags 0x01, 0x02 and 0x03 are skipped by fixed lengths, and unknown tags are
                // passed over one byte at a time. The loop also stops once available reports no
                // more bytes.
                while (i < entryCount && adapter.available() > 0) {
                    byte marker = adapter.readByte();
                    switch (marker) {
                    case 0x01:
                        adapter.skip(35);
                        break;
                    case 0x02:
                        adapter.skip(7);
                        break;
                    case 0x03:
                        adapter.skip(263);
                        break;
                    case 0x10:
                        TslLine entry = new TslLine();
                        // After the 0x10 tag come marker, font size, color index, start time,
                        // segment count, text length, two skipped bytes, the text, and then one
                        // width/weight short pair per segment.
                        entry.marker = adapter.readByte();
                        byte fontSize = adapter.readByte();
                        entry.fontSize = fontSize;
                        if (segmentSize != fontSize) {
                            entry.newSegment = true;
                            if (segmentSize != -1) {
                                result.header.multiSegment = true;
                            }
                            segmentSize = fontSize;
                        } else {
                            entry.newSegment = false;
                        }
                        entry.colorIndex = adapter.readByte();
                        entry.startTime = Integer.reverseBytes(adapter.readInt());
                        byte segmentCount = adapter.readByte();
                        byte textSize = adapter.readByte();
                        if (segmentCount < 0 || textSize < 0) {
                            throw new IOException("invalid line header: segments = " + segmentCount + ", text size = " + textSize);
                        }
                        adapter.skip(2);
                        // Zeroing the buffer lets the scans below stop at the first NUL in gbk, or
                        // at the first NUL pair at an even offset in UTF-16LE. Example: the bytes
                        // 41 00 42 00 00 00 with textSize 6 stop at k=4 and give "AB".
                        Arrays.fill(buf, (byte) 0);
                        adapter.read(buf, 0, textSize);
                        if (singleByteEncoding) {
                            int k = 0;
                            for (; k < textSize && buf[k] != 0; ++k)
                                ;
                            entry.text = new String(buf, 0, k, encoding);
                        } else {
                            int k = 0;
                            for (; k < textSize && (buf[k] != 0 || buf[k + 1] != 0); k += 2)
                                ;
                            entry.text = new String(buf, 0, k, encoding);
                        }
                        short width;
                        short weight;
                        Segment[] segments = new Segment[segmentCount];
                        // Example: startTime 1000 with segments (300,2) and (200,3) gives starts
                        // 1000 and 1300, offsets 0 and 2, duration 500 and totalWidth 5.
                        int start = entry.startTime;
                        int totalWeight = 0;
                        for (int j = 0; j < segmentCount; ++j) {
                            Segment segment = new Segment();
                            width = Short.reverseBytes(adapter.readShort());
                            weight = Short.reverseBytes(adapter.readShort());
                            segment.width = width;
                            segment.weight = weight;
                            segment.start = start;
                            segment.offset = totalWeight;
                            start += width;
                            totalWeight += weight;
                            segments[j] = segment;
                        }
                        entry.duration = start - entry.startTime;
                        entry.totalWidth = totalWeight;
                        entry.segments = segments;
                        entry.segmentCount = segmentCount;

                        buffer[i] = entry;
                        if (entry.marker > 0) {
                            selectableLines.add(i);
                        }
                        ++i;
                        break;
                    default:
                        break;
                    }
                }
                // If the stream ended early, entries is trimmed to the lines read, while
                // header.count keeps the declared count.
                if (i < entryCount) {
                    result.entries = new TslLine[i];
                    System.arraycopy(buffer, 0, result.entries, 0, i);
                } else {
                    result.entries = buffer;
                }

                i = selectableLines.size();
                result.selectableIndices = new int[i];
                for (int k = 0; k < i; ++k) {
                    result.selectableIndices[k] = selectableLines.get(k);
                }
            } else {
                // The stream is closed here and adapter is nulled so that finally does not close
                // it a second time. The IllegalArgumentException then escapes, since only
                // IOException is caught.
                try {
                    adapter.close();
                    adapter = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                throw new IllegalArgumentException("file argument is not referencing a valid tsl file!");
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (adapter != null) {
                try {
                    adapter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public int getEntryCount() {
        return entries.length;
    }

    /**
     * An index out of range yields null instead of throwing.
     */
    public TslLine getEntry(int i) {
        return i < entries.length && i >= 0 ? entries[i] : null;
    }

    public boolean isNewLine(int index) {
        // This is false for every index when the file never changes font size.
        return header.multiSegment && entries[index].newSegment;
    }

    public int getFontSize(int index) {
        return header.multiSegment ? (int) entries[index].fontSize : 0;
    }

    // searches forwards first, then backwards
    public boolean findPosition(int timing, int startIndex, int startSegment, PositionResult out) {
        // The backward pass runs only if the forward pass fails. Each pass writes out, so a total
        // failure leaves entryIndex at -1.
        return findPositionInDirection(timing, startIndex, startSegment, out, true) || findPositionInDirection(timing, startIndex, startSegment, out, false);
    }

    public boolean findPositionInDirection(int timing, int startIndex, int startSegment, PositionResult out, boolean isForwards) {
        int totalSize = header.count;
        // The clamp uses header.count, not entries.length. With no lines it clamps to 0, getEntry
        // returns null, and the result is false.
        startIndex = Math.max(0, Math.min(startIndex, totalSize - 1));
        TslLine tslLine = getEntry(startIndex);
        if (tslLine == null) {
            out.entryIndex = -1;
            out.segmentIndex = 0;
            out.fraction = 0.0f;
            return false;
        } else {
            // A line with no segments clamps to 0 here, and the empty-segment checks below then
            // return false.
            startSegment = Math.max(0, Math.min(startSegment, tslLine.segmentCount - 1));
            if (isForwards) {
                Segment[] segments = tslLine.segments;
                if (segments != null && segments.length != 0) {
                    int start = 0;
                    // Segment 0's window opens where the previous line ended, or at 0 for the
                    // first line. A time falling in the gap before a line therefore matches that
                    // line with fraction 0.
                    if (startSegment == 0) {
                        start = startIndex == 0 ? 0 : getEntry(startIndex - 1).startTime
                                + getEntry(startIndex - 1).duration;
                    } else {
                        start = segments[startSegment].start;
                    }
                    int segmentIndex = startSegment;
                    // After a truncated load, indices past the held lines return null and are
                    // skipped. Every line after the start line is scanned from segment 0, and
                    // start carries over from the previous line's end.
                    for (int i = startIndex; i < totalSize; ++i) {
                        TslLine entry = getEntry(i);
                        if (entry != null) {
                            segments = entry.segments;
                            int segmentCount = entry.segmentCount;
                            while (segmentIndex < segmentCount) {
                                Segment segment = segments[segmentIndex];
                                int end = segment.start + segment.width;
                                // Example: a segment with start 1300, width 200, weight 3 and
                                // offset 2, in a line whose totalWidth is 5. Timing 1400 gives
                                // (100/200*3+2)/5 = 0.7.
                                if (timing >= start && timing < end) {
                                    out.entryIndex = i;
                                    out.segmentIndex = segmentIndex;
                                    if (timing >= segment.start) {
                                        float posWidth = (float) (timing - segment.start) / (float) segment.width;
                                        out.fraction = posWidth * (float) segment.weight + (float) segment.offset;
                                        out.fraction /= entry.totalWidth;
                                    } else {
                                        out.fraction = 0.0f;
                                    }
                                    return true;
                                }
                                start = end;
                                ++segmentIndex;
                            }
                            segmentIndex = 0;
                        }
                    }
                }
                out.entryIndex = -1;
                out.segmentIndex = 0;
                out.fraction = 0.0f;
                return false;
            } else {
                Segment[] segments = tslLine.segments;
                if (segments != null && segments.length != 0) {
                    // The backward pass begins with a window that ends at the hinted segment's
                    // end. It then walks to earlier segments and earlier lines, and each window
                    // ends where the later one began.
                    int end = segments[startSegment].start + segments[startSegment].width;
                    int i = startSegment;
                    int j = startIndex;
                    while (j >= 0) {
                        while (i >= 0) {
                            Segment segment = segments[i];
                            int start = 0;
                            if (i == 0) {
                                // As in the forward pass, segment 0's window opens at the previous
                                // line's end and so covers the gap before the line.
                                start = j == 0 ? 0 : getEntry(j - 1).startTime
                                        + getEntry(j - 1).duration;
                            } else {
                                start = segment.start;
                            }
                            if (timing >= start && timing < end) {
                                out.entryIndex = j;
                                out.segmentIndex = i;
                                if (timing >= segment.start) {
                                    float posWidth = (float) (timing - segment.start) / (float) segment.width;
                                    out.fraction = posWidth * (float) segment.weight + (float) segment.offset;
                                    // By this point tslLine has moved to line j, so the fraction
                                    // is taken over that line's totalWidth.
                                    out.fraction /= tslLine.totalWidth;
                                } else {
                                    out.fraction = 0.0f;
                                }
                                return true;
                            }
                            --i;
                            // end carries across lines, so the last segment of an earlier line is
                            // tested up to where the later line's window opened.
                            end = start;
                        }
                        if (j != 0) {
                            --j;
                            tslLine = getEntry(j);
                            segments = tslLine.segments;
                            i = tslLine.segmentCount - 1;
                        } else {
                            break;
                        }
                    }
                }
                out.entryIndex = -1;
                out.segmentIndex = 0;
                out.fraction = 0.0f;
                return false;
            }
        }
    }

    /**
     * Maps a position in the selectable list to an entry index. A position out of range gives
     * Integer.MAX_VALUE instead of throwing.
     */
    public int getSelectableIndex(int index) {
        return index >= 0 && index < selectableIndices.length ? selectableIndices[index] : Integer.MAX_VALUE;
    }

    /**
     * Each line's two-row block is followed by an extra CRLF.
     */
    @Override
    public String toString() {
        String ret = "";
        if (entries == null) {
            ret = "[null]";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (TslLine entry : entries) {
                stringBuilder.append(entry.toString()).append("\r\n");
            }
            ret = stringBuilder.toString();
        }
        return ret;
    }

    /**
     * Builds an unmarked, single-font list from an LrcParser. Each line gets one segment spanning
     * its start to end time with weight 100, so the fraction grows linearly through the line.
     * Example: start 2000 and end 5000 give width 3000, and timing 3500 yields 0.5. Times are cast
     * to int, widths and the count to short.
     */
    public static TslFile fromSource(LrcParser srcFile) {
        TslFile result = new TslFile();
        int entryCount = srcFile.getLineCount();
        Header2 header = new Header2();
        header.count = (short) entryCount;
        header.multiSegment = false;

        result.header = header;

        TslLine[] entries = new TslLine[entryCount];
        for (int i = 0; i < entryCount; ++i) {
            TslLine line = new TslLine();
            line.text = srcFile.getText(i);
            line.startTime = (int) srcFile.getStartTime(i);
            line.totalWidth = 100;
            line.duration = (int)(srcFile.getEndTime(i) - line.startTime);
            line.marker = 0;
            line.newSegment = false;
            line.fontSize = 0;
            Segment segment = new Segment();
            segment.offset = 0;
            segment.weight = (short) line.totalWidth;
            segment.start = line.startTime;
            segment.width = (short) line.duration;
            line.segments = new Segment[]{segment};
            line.segmentCount = 1;
            entries[i] = line;
        }
        result.entries = entries;
        result.prebuilt = true;
        result.selectableIndices = new int[]{};
        return result;
    }

}

/*
 * Parses LRC lyric text into a time-sorted list of lines, with start and end times in
 * milliseconds, and answers playback-position queries against that list. parseFile reads the whole
 * file and picks the first listed encoding whose decoded text re-encodes to the same bytes. It
 * trims the text and passes it to parseText. parseText splits the text into bracket and
 * non-bracket tokens with scanTag and parseLine, pairs time tags with the lyric that follows them,
 * and adds one line per tag through addLine. It then runs fillEndTimes and fixOverlaps, in that
 * order, so the lines cover the timeline from 0 with no gaps or overlaps; fromWords builds a list
 * from the entries of a TslFile instead.
 */
package com.pelmezo.ktvdaren.recording;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LrcParser {


    /**
     * parseFile tries these in this order and keeps the first one whose decode re-encodes to
     * exactly the input bytes.
     */
    public static final String[] encodings = new String[] {"UTF-16", "UTF-8", "GBK"};

    /**
     * One timed lyric line; times are in milliseconds, and -1 marks a time not yet set.
     */
    public static class LrcLine {
        String text;
        long endTime = -1;
        long startTime = -1;
    }
    
    /**
     * addLine keeps this sorted by startTime. It stays null until a line is added, and the getters
     * treat null as zero lines.
     */
    private List<LrcLine> lines;
    
    private String artist;
    
    private String title;
    
    private String album;
    
    private String creator;
    
    /**
     * Set from the value of an [offset:] tag, or 0 when that value does not parse as an integer.
     */
    private int offset;
    
    public int getLineCount() {
        return lines == null ? 0 : lines.size();
    }
    
    /**
     * Returns null for an out-of-range index, or when no lines exist, rather than throwing.
     */
    public String getText(int index) {
        if (lines != null && index >= 0 && index < lines.size())
            return lines.get(index).text;
        return null;
    }
    
    /**
     * Clamps index into 0..size-1, so an index past either end gives the first or last line's
     * time; returns 0 when the list was never created.
     */
    public long getStartTime(int index) {
        long ret = 0;
        if (lines != null) {
            index = Math.min(lines.size() - 1, index);
            index = Math.max(index, 0);
            ret = lines.get(index).startTime;
        }
        return ret;
    }
    
    /**
     * Uses the same clamping as getStartTime.
     */
    public long getEndTime(int index) {
        long ret = 0;
        if (lines != null) {
            index = Math.min(lines.size() - 1, index);
            index = Math.max(index, 0);
            ret = lines.get(index).endTime;
        }
        return ret;
    }

    public void findPosition(int[] outLine, float[] outPercent, long time) {
        if (lines == null || lines.isEmpty()) {
            outLine[0] = 0;
            outPercent[0] = 0f;
        } else {
            int line = Math.max(0, outLine[0]);
            line = Math.min(line, lines.size() - 1);
            time = Math.max(lines.get(0).startTime, time);
            if (lines.get(line).startTime > time) {
                line = 0;
            }
            // Advances while the next line has already started; equal start times count as
            // started, so the last of several lines sharing a start wins.
            for (int i = line, size = lines.size(); i < size - 1; i++) {
                if (lines.get(i + 1).startTime > time)
                    break;
                line = i + 1;
            }
            outLine[0] = line;
            LrcLine currentLine = lines.get(line);
            outPercent[0] = (float) (time - currentLine.startTime) / (currentLine.endTime - currentLine.startTime);
            outPercent[0] = Math.max(0f, outPercent[0]);
        }
    }

    /**
     * Returns null when the file is missing, cannot be read, matches none of the encodings, or
     * decodes to empty text; I/O errors are printed, not thrown.
     */
    public static LrcParser parseFile(File lrcFile) {
        LrcParser parser = null;
        if (lrcFile != null && lrcFile.exists()) {
            InputStream in = null;
            String text = null;
            try {
                in = new FileInputStream(lrcFile);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int count;
                byte[] array = new byte[1024];
                // The whole file is read into memory because every candidate encoding is decoded
                // from the same byte array.
                while ((count = in.read(array)) > 0) {
                    out.write(array, 0, count);
                    out.flush();
                }
                array = out.toByteArray();
                out.close();
                int size = encodings.length;
                for (int i = 0; i < size; i++) {
                    String enc = encodings[i];

                    text = null;
                    try {
                        text = new String(array, enc);
                    } catch (UnsupportedCharsetException ignore) {
                    }
                    if (text != null) {
                        // String decoding replaces bad bytes instead of rejecting them, so the
                        // text is re-encoded and compared with the input; only an encoding that
                        // reproduces the file byte for byte is accepted.
                        byte[] again = text.getBytes(enc);
                        // Java's UTF-16 encoder writes a big-endian byte order mark. A file
                        // starting with the little-endian mark FF FE is therefore compared against
                        // a little-endian re-encoding with the mark put back in front.
                        if ("UTF-16".equals(enc) && array.length > 1 && array[0] == (byte) 0xFF
                                && array[1] == (byte) 0xFE)
                            again = ("\uFEFF" + text).getBytes("UTF-16LE");
                        // On a mismatch, text is reset to null, so when no encoding matches, text
                        // stays null and the method returns null below.
                        if (!Arrays.equals(again, array))
                            text = null;
                        else
                            break;
                    }
                }
                if("".equals(text) || text == null)
                    return parser;
                parser = parseText(text.trim());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        } else {
            Log.w("LrcFile", "no lrc file found");
        }
        return parser;
    }

    /**
     * Scratch result of parseLine. parseText passes the previous token back in, so a single
     * instance is reset and reused for every token.
     */
    static class LrcToken {
        
        /**
         * One of LrcToken_Lyric, LrcToken_Tag or LrcToken_Text.
         */
        int type;
        
        /**
         * For a LrcToken_Text token, which metadata tag it holds, as one of the LrcTag_ constants.
         */
        int tag;
        
        /**
         * 1 when a time tag has only whitespace after it up to the end of its line or of the text,
         * otherwise 0.
         */
        int complete;
        
        /**
         * Time of a time tag in milliseconds; -1 for other tokens.
         */
        long time;
        
        String text;
        
        public LrcToken() {
            type = 0;
            tag = 0;
            complete = 0;
            time = -1;
            text = null;
        }
        
        LrcToken reset() {
            type = 0;
            tag = 0;
            complete = 0;
            time = -1;
            text = null;
            return this;
        }
        
    }
    
    /**
     * Finds the next token starting at start[0], first skipping control characters (newlines
     * included, spaces not). A bracket token ends just past the next ']', or at the end of the
     * text if there is none; other text runs up to the next '['. When start[0] is outside the
     * text, both indexes become 0, which makes parseLine return null and ends parseText's loop.
     */
    private static boolean scanTag(String text, int[] start, int[] end) {
        boolean tag = false;
        if (start[0] >= 0 && text.length() > start[0]) {
            
            while(start[0] < text.length() && text.charAt(start[0]) < ' ')
                start[0]++;
            tag = text.charAt(start[0]) == '[';
            if (tag) {
                end[0] = text.indexOf(']', start[0]);
                end[0] = end[0] == -1 ? text.length() : end[0] + 1;
            } else {
                end[0] = text.indexOf('[', start[0]);
                end[0] = end[0] == -1 ? text.length() : end[0];
            }
            
        } else {
            end[0] = start[0] = 0;
        }
        return tag;
    }
    
    /**
     * Returns null for an empty or out-of-range span, which parseText takes as the end of input. A
     * bracket span becomes a time tag if it ends in ']', has a colon before the ']' and its
     * numbers parse as non-negative. If the numbers fail, a bracket span with a colon becomes a
     * metadata token; one with no colon or no closing ']' becomes lyric text, brackets included.
     */
    private static LrcToken parseLine(String text, int start, int end, boolean tag, LrcToken lastToken) {
        LrcToken ret = null;
        if (start < end && start >= 0 && end <= text.length()) {
            if (lastToken == null)
                ret = new LrcToken();
            else
                ret = lastToken.reset();
            
            int colon = 0;
            if (tag) {
                tag &= text.charAt(end - 1) == ']';
                colon = text.indexOf(':', start + 1);
                tag &= colon < end - 1 && colon != -1;
            }
            if (tag) {
                try {
                    ret.type = LrcToken_Tag;
                    int minutes = Integer.parseInt(text.substring(start + 1, colon).trim());
                    int seconds;
                    int dot = text.indexOf('.', colon + 1);
                    // Seconds end at a '.' or, failing that, at a second ':' inside the brackets;
                    // with neither, they run up to the ']', as in [01:02].
                    if (dot >= end - 1 || dot == -1) {
                        dot = text.indexOf(':', colon + 1);
                        if (dot >= end - 1 || dot == -1) {
                            dot = end - 1;
                        }
                    }
                    seconds = Integer.parseInt(text.substring(colon + 1, dot).trim());
                    int milis = 0;
                    // A fraction is read only when at least one character sits between the
                    // separator and the ']'.
                    if (dot < end - 2) {
                        String frac = text.substring(dot + 1, end - 1);
                        milis = Integer.parseInt(frac);
                        // Pads short fractions: "5" and "50" both become 500, and "500" stays 500;
                        // a fraction of more than three digits is not scaled down.
                        for (int d = frac.length(); d < 3; d++)
                            milis *= 10;
                    }
                    if (minutes < 0 || seconds < 0 || milis < 0)
                        throw new NumberFormatException();
                    // For example, [01:02.50] gives 60000 + 2000 + 500 = 62500. The fraction digits
                    // are scaled to milliseconds by their count.
                    ret.time = (minutes * 60000 + seconds * 1000) + milis; 
                    
                    // A time tag is complete when nothing but whitespace follows it on its line
                    for (int i = end; i != text.length(); i++) {
                        char ch = text.charAt(i);
                        if (ch == '\n') {
                            ret.complete = 1;
                            return ret;
                        }
                        // Any visible character, including the '[' of a following tag, makes the
                        // tag incomplete; this is how [t1][t2]lyric groups several times with one
                        // lyric.
                        if (ch > 0x20) {
                            ret.complete = 0;
                            return ret;
                        }
                    }
                    // Reaching the end of the text also counts as complete.
                    ret.complete = 1;
                    return ret;
                } catch (NumberFormatException e) { }
                // A bracket with a colon whose time fails to parse is read as a metadata tag such
                // as [ar:name]; an empty value is stored as null.
                ret.type = LrcToken_Text;
                String name = text.substring(start + 1, colon).trim().toLowerCase();
                String value = text.substring(colon + 1, end - 1).trim();
                if (value.equals(""))
                    value = null;
                if ("ar".equals(name)) {
                    ret.tag = LrcTag_Artist;
                } else if ("ti".equals(name)) {
                    ret.tag = LrcTag_Title;
                } else if ("al".equals(name)) {
                    ret.tag = LrcTag_Album;
                } else if ("by".equals(name)) {
                    ret.tag = LrcTag_LrcBy;
                } else if ("offset".equals(name)) {
                    ret.tag = LrcTag_Offset;
                } else if ("".equals(name)) {
                    ret.tag = LrcTag_TotalTime;
                } else {
                    ret.tag = LrcTag_Unknown;
                }
                ret.text = value;
            } else {
                ret.type = LrcToken_Lyric;
                // The lyric text is trimmed, so leading and trailing spaces and newlines are
                // dropped.
                ret.text = text.substring(start, end).trim();
            }
            
        }
        return ret;
    }
    
    /**
     * Inserts after every line whose start time is not later than this one. The list stays sorted,
     * and lines with equal start times keep the order in which they were added.
     */
    private void addLine(LrcLine line) {
        if (lines == null)
            lines = new ArrayList<LrcLine>();
        int index = lines.size();
        while (index > 0 && line.startTime < lines.get(index - 1).startTime)
            index--;
        lines.add(index, line);
    }
    
    /**
     * Gives each line that has no end time the next line's start; the last line is left for
     * fixOverlaps.
     */
    private void fillEndTimes() {
        if (lines != null) {
            int size = lines.size();
            for (int i = 0; i < size - 1; i++) {
                LrcLine line = lines.get(i);
                if (line.endTime == -1) {
                    line.endTime = lines.get(i + 1).startTime;
                }
            }
        }
    }
    
    private void fixOverlaps() {
        if (lines != null) {
            for (int i = 1; i < lines.size(); i++) {
                long prevEnd = lines.get(i - 1).endTime;
                long thisStart = lines.get(i).startTime;
                if (prevEnd < thisStart) {
                    LrcLine dummy = new LrcLine();
                    dummy.startTime = prevEnd;
                    dummy.endTime = thisStart;
                    dummy.text = "";
                    lines.add(i, dummy);
                    // Steps past the inserted filler, whose end already equals the next line's
                    // start.
                    i++;
                } else if (prevEnd > thisStart) {
                    lines.get(i - 1).endTime = thisStart;
                }
            }
            
            // lines is non-null only after addLine has run, so index 0 exists here; a blank line
            // from 0 is added when the first lyric starts later.
            LrcLine line = lines.get(0);
            if (line.startTime > 0) {
                LrcLine dummy = new LrcLine();
                dummy.startTime = 0;
                dummy.endTime = line.startTime;
                dummy.text = "";
                lines.add(0, dummy);
            }
            
            line = lines.get(lines.size() - 1);
            if (line != null) {
                // A last line still without an end time is given 5000 ms.
                if (line.endTime < 0)
                    line.endTime = line.startTime + 5000;
            }
        }
    }
    
    /**
     * Token types stored in LrcToken.type; parseText also uses them as its state.
     */
    private static final int LrcToken_Lyric = 3;
    
    private static final int LrcToken_Tag = 2;
    
    private static final int LrcToken_Text = 1;
    
    private static final int LrcTag_Artist = 1;
    
    private static final int LrcTag_TotalTime = 6;
    
    private static final int LrcTag_Album = 3;
    
    private static final int LrcTag_LrcBy = 5;
    
    private static final int LrcTag_Offset = 4;
    
    private static final int LrcTag_Title = 2;
    
    private static final int LrcTag_Unknown = 0;
    
    /**
     * Walks the tokens with a small state machine. state is the previous token's type, lastTags
     * holds pending time tags, lastLine holds the pending lyric, and lastComplete records whether
     * the last time tag was complete. A pending lyric is flushed as one LrcLine per pending time
     * tag, and only when both are non-empty, so a lyric without a tag and a tag without lyric text
     * are dropped. Returns null for null or empty text.
     */
    private static LrcParser parseText(String text) {
        if (text == null || "".equals(text))
            return null;
        
        LrcParser parser = new LrcParser();
        LrcToken lastToken = null;
        int[] start = new int[]{0};
        int[] end = new int[]{0};
        // Starting as if after a metadata token makes the first incomplete time tag open a fresh
        // group.
        int state = LrcToken_Text;
        int lastComplete = 1;
        
        List<Long> lastTags = new ArrayList<Long>();
        String lastLine = "";
        
        while (true) {
            boolean tag = scanTag(text, start, end);
            LrcToken token = parseLine(text, start[0], end[0], tag, lastToken);
            if (token == null) {
                // At the end of input, a lyric still pending is flushed; pending tags with no
                // lyric are discarded.
                if (state == LrcToken_Lyric) {
                    int tagCount = lastTags.size();
                    if (tagCount > 0 && lastLine != null && !"".equals(lastLine)) {
                        for (int i = 0; i < tagCount; i++) {
                            LrcLine line = new LrcLine();
                            line.text = lastLine;
                            line.startTime = lastTags.get(i);
                            parser.addLine(line);
                        }
                    }
                }
                break;
            }
            switch (token.type) {
            case LrcToken_Tag:
                // An incomplete tag has a lyric or another tag after it on the same line.
                if (token.complete == 0) {
                    switch (state) {
                    case LrcToken_Tag:
                        // In [t1][t2]text, the second tag follows an incomplete one and joins its
                        // group; after a complete tag, a new group starts.
                        if (lastComplete == 1) {
                            lastTags.clear();
                            lastTags.add(token.time);
                        } else {
                            lastTags.add(token.time);
                        }
                        break;
                    // A new tag after lyric text closes the previous lyric; for example,
                    // "[00:01]a[00:02]b" gives a at 1000 and b at 2000.
                    case LrcToken_Lyric:
                        int tagCount = lastTags.size();
                        if (tagCount > 0 && lastLine != null && !"".equals(lastLine)) {
                            for (int i = 0; i < tagCount; i++) {
                                LrcLine line = new LrcLine();
                                line.text = lastLine;
                                line.startTime = lastTags.get(i);
                                parser.addLine(line);
                            }
                        }
                        lastTags.clear();
                        lastTags.add(token.time);
                        lastLine = "";
                        break;
                    default:
                        lastTags.clear();
                        lastTags.add(token.time);
                        break;
                    }
                } else {
                    // A tag alone on its line closes the pending lyric. When that lyric had
                    // exactly one time, this tag's time becomes its end, so
                    // "[00:01.00]hi\n[00:03.00]" gives hi from 1000 to 3000. This tag's own time
                    // starts no new line.
                    int tagCount = lastTags.size();
                    if (tagCount > 0 && lastLine != null && !"".equals(lastLine)) {
                        for (int i = 0; i < tagCount; i++) {
                            LrcLine line = new LrcLine();
                            line.text = lastLine;
                            line.startTime = lastTags.get(i);
                            if (tagCount == 1)
                                line.endTime = token.time;
                            parser.addLine(line);
                        }
                    }
                    lastTags.clear();
                    lastLine = "";
                }
                lastComplete = token.complete;
                break;
            // Metadata closes any pending lyric before the metadata is stored.
            case LrcToken_Text:
                if (state == LrcToken_Lyric) {
                    int tagCount = lastTags.size();
                    if (tagCount > 0 && lastLine != null && !"".equals(lastLine)) {
                        for (int i = 0; i < tagCount; i++) {
                            LrcLine line = new LrcLine();
                            line.text = lastLine;
                            line.startTime = lastTags.get(i);
                            parser.addLine(line);
                        }
                    }
                    lastTags.clear();
                    lastLine = "";
                }
                switch (token.tag) {
                    case LrcTag_Artist:
                        parser.artist = token.text;
                        break;
                    case LrcTag_Album:
                        parser.album = token.text;
                        break;
                    case LrcTag_Title:
                        parser.title = token.text;
                        break;
                    case LrcTag_LrcBy:
                        parser.creator = token.text;
                        break;
                    // A non-numeric or empty value, as in [offset:abc], gives 0.
                    case LrcTag_Offset:
                        try {
                            parser.offset = Integer.parseInt(token.text);
                        } catch (NumberFormatException e) {
                            parser.offset = 0;
                        }
                        break;
                    case LrcTag_TotalTime:
                        break;
                    case LrcTag_Unknown:
                        break;
                }
                break;
            case LrcToken_Lyric:
                // Lyric text counts only right after an incomplete time tag or another lyric
                // token; after a complete tag or metadata, it is thrown away.
                if (state == LrcToken_Tag && lastComplete == 0) {
                    lastLine = token.text;
                } else if (state == LrcToken_Lyric) {
                    // Pieces are joined with no separator; for example, after "[00:01]", "a[x]b"
                    // becomes "a[x]b", because the colon-less [x] is read as lyric.
                    lastLine += token.text;
                } else {
                    lastLine = "";
                }
                break;
            }
            // The next scan begins where this token ended.
            start[0] = end[0];
            state = token.type;
            lastToken = token;
        }
        
        // fillEndTimes must come first, because fixOverlaps expects every line but the last to
        // have an end time.
        parser.fillEndTimes();
        parser.fixOverlaps();
        return parser;
    }
    
    /**
     * Builds lines directly from a TslFile's entries in entry order, one line per entry, without
     * addLine's sorting. Each line runs from the end of the previous one (0 for the first) to the
     * entry's start plus its duration, so a pause before an entry is absorbed into that entry's
     * line. When isMarked() is true, a blank line is first closed at the entry's start, and the
     * entry's line starts there. Returns null for a null TslFile.
     */
    public static LrcParser fromWords(TslFile tslFile) {
        if (tslFile == null)
            return null;
        
        LrcParser parser = new LrcParser();
        parser.lines = new ArrayList<LrcLine>();
        int count = tslFile.getEntryCount();
        LrcLine line = new LrcLine();
        line.startTime = 0;
        for (int i = 0; i < count; i++) {
            TslFile.TslLine item = tslFile.getEntry(i);
            long time = item.getStartTime();
            if (item != null) {
                if (item.isMarked()) {
                    line.text = "";
                    line.endTime = time;
                    parser.lines.add(line);
                    line = new LrcLine();
                    line.startTime = time;
                }
                // For example, an entry at 2000 lasting 400 ends its line at 2400, and the next
                // line starts at 2400.
                long endTime = line.endTime = item.getStartTime() + item.getDuration();
                line.text = item.getText();
                parser.lines.add(line);
                line = new LrcLine();
                line.startTime = endTime;
            }
        }
        return parser;
    }
    
}

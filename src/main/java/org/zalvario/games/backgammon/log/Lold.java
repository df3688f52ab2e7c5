/*
 * Keeps one static, size-capped list of timestamped tag and message records that every caller
 * shares. The i, e and d methods all append to this same list without recording a level. getLogs
 * renders the whole list as one string.
 */
package org.zalvario.games.backgammon.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Lold {

    public static final boolean LOG = true;

    public static final int MAX_LOG_COUNT = 1000;

    public static final int MAX_LOG_BUFFER = 30;

    private static final String DIVIDER = "\t:\t";

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * The capacity covers the 1000 kept records plus the 30-record slack that addToLog trims in
     * one block.
     */
    private static RangeList logs = new RangeList(MAX_LOG_COUNT + MAX_LOG_BUFFER);

    public static class RangeList extends ArrayList<LogRecord> {
        public RangeList(int capacity) {
            super(capacity);
        }

        /**
         * The override does nothing but call ArrayList's protected removeRange, which makes it
         * callable from addToLog.
         */
        @Override
        public void removeRange(int fromIndex, int toIndex) {
            super.removeRange(fromIndex, toIndex);
        }
    }

    public static class LogRecord {
        public long timestamp = System.currentTimeMillis();
        public String msg;
        public String tag;

        public LogRecord(String tag, String msg) {
            this.msg = msg;
            this.tag = tag;
        }

        public String toString() {
            Date time = new Date(timestamp);
            // The millisecond part is timestamp % 1000 with no zero padding, so a record 5 ms
            // after a whole second prints as :5.
            return dateFormat.format(time) + ":" + (timestamp % 1000) +
                    DIVIDER + tag + DIVIDER + msg + "<br>\n";
        }
    }

    public static synchronized void addToLog(String tag, String msg) {
        // drop the oldest records in blocks once the buffer is nearly full
        while (logs.size() >= (MAX_LOG_COUNT + MAX_LOG_BUFFER - 1)) {
            // Once 1029 records exist, the next call removes the oldest 30, leaving 999, and then
            // appends one to reach 1000.
            logs.removeRange(0, MAX_LOG_BUFFER);
        }

        logs.add(new LogRecord(tag, msg));
    }

    public static void i(String tag, String msg) {
        addToLog(tag, msg);
    }

    public static void e(String tag, String msg) {
        addToLog(tag, msg);
    }

    public static void d(String tag, String msg) {
        addToLog(tag, msg);
    }

    public static synchronized String getLogs() {
        // ArrayList.toString wraps the records in brackets and puts commas between them, after
        // each record's own br line break.
        return logs.toString();
    }

}

/*
 * Keeps the app's most recent log lines in a bounded queue and writes them out, one per line, on
 * request; both methods lock the class, so a write never sees a half-made change.
 */
package com.allatra.android.logger;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;

/**
 * The app's recent log lines, kept for the problem report.
 */
public class AppLog {
    static final int MAX_LINES = 200;
    static final ArrayDeque<String> lines = new ArrayDeque<String>();

    public static synchronized void log(String line) {
        // At MAX_LINES the oldest line is dropped first, so log alone never takes the count past
        // 200.
        if (lines.size() == MAX_LINES)
            lines.removeFirst();
        lines.addLast(line);
    }

    public static synchronized void appendLog(Writer out) throws IOException {
        for (String line : lines) {
            out.write(line);
            out.write('\n');
        }
        out.flush();
    }
}

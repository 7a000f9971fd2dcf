/*
 * Log sink that keeps a short rolling history of messages and echoes each one to standard output.
 * The changed flag is set on every print so a display can tell that new text has arrived.
 */
package com.pridanix.client.console;

import com.renrevex.ge.utils.Log;

import java.util.ArrayList;

public class Console implements Log {
    public final ArrayList<String> log = new ArrayList<String>();
    public boolean changed;

    @Override public void i(final String msg) {
        print("[I] " + msg);
    }

    @Override public void v(final String msg) {
        print("[V] " + msg);
    }

    @Override public void s(String statusMsg) {
        print(statusMsg);
    }

    @Override public void e(final String msg) {
        print("[E] " + msg);
    }

    @Override public void e(final String msg, final Throwable e) {
        print("[E] " + msg + " " + e.getClass().getSimpleName() + ": " +
                e.getMessage());
        e.printStackTrace();
    }

    public void print(final String text) {
        // Trimming happens before adding, so the list holds at most 21 entries: at 21 it drops to
        // 20, then the add brings it back to 21.
        while (log.size() > 20) {
            log.remove(0);
        }
        log.add(text);
        changed = true;
        System.out.println(text);
    }
}

/*
 * Forwards debug and error logs to Timber, with the tag joined straight onto the message and no
 * separator.
 */
package org.zalvario.games.backgammon.log;

import timber.log.Timber;

public class L {

    public static void d(String tag, String msg) {
        Timber.d(tag + msg);
    }

    public static void e(String tag, String msg) {
        Timber.e(tag + msg);
    }
}

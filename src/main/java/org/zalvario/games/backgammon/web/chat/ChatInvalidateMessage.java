/*
 * Has no fields; code can pass or compare the shared MSG instance instead of creating new ones.
 */
package org.zalvario.games.backgammon.web.chat;

public class ChatInvalidateMessage {
    public static final ChatInvalidateMessage MSG = new ChatInvalidateMessage();
}

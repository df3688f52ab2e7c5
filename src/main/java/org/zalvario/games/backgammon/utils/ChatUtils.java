/*
 * Builds chat lines as styled text. constructSpanned writes a sender prefix and passes the message
 * to smilesToSpan, which appends the text and lays a CenterImageSpan over each {name} token that
 * SmileGetter resolves. The token characters stay underneath the image, and unresolved tokens
 * remain plain text. The one-argument overload does the same in place over text already in an
 * Editable.
 */
package org.zalvario.games.backgammon.utils;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.web.chat.SmileGetter;
import org.zalvario.games.backgammon.web.service.SessionService;

public class ChatUtils {

    /**
     * Matches a brace pair holding at least one character and no inner braces, e.g. {smile} but
     * not {} or the outer pair of {a{b}}.
     */
    private final static Pattern FIND_SMILE_REG = Pattern.compile("\\{[^\\{\\}]+\\}");

    public static Spannable constructSpanned(String from, ChatMessage.MessageType type, String to, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(from)) {
            if(type == ChatMessage.MessageType.PRIVATE) {
                // For a private message the prefix names the other party: the recipient after
                // Config.STRING_TO when the current user sent it, otherwise the sender after
                // Config.STRING_FROM.
                if(SessionService.get().getCurrentUsername().equalsIgnoreCase(from)) {
                    builder.append(Config.STRING_TO).append(" ").append(to).append(" : ");
                } else {
                    builder.append(Config.STRING_FROM).append(" ").append(from).append(" : ");
                }
            } else {
                String fromToken = " " + from + " : ";
                builder.append(fromToken);
                builder.setSpan(new StyleSpan(Typeface.BOLD), // Span to make text bold
                        builder.length() - fromToken.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        smilesToSpan(text, builder);

        return builder;
    }

    public static void smilesToSpan(String line, Editable editable) {
        // Span offsets are relative to the line, so the existing length l shifts them; e.g. with l
        // = 10 and line "hi {smile} x", match 3..10 becomes span 13..20.
        int l = editable.length();
        int copyFrom = 0;

        Matcher smileMatcher = FIND_SMILE_REG.matcher(line);

        while (smileMatcher.find()) {
            int foundSmileStart = smileMatcher.start();
            int foundSmileEnd = smileMatcher.end();

            editable.append(line.substring(copyFrom, foundSmileEnd));

            String smileStr = line.substring(foundSmileStart + 1, foundSmileEnd - 1);
            Drawable smile = SmileGetter.get().getDrawable(smileStr);
            if (smile != null) {
                editable.setSpan(new CenterImageSpan(smile), foundSmileStart + l, l + foundSmileEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            copyFrom = foundSmileEnd;
        }
        // Appends whatever follows the last token; with no tokens this is the whole line.
        editable.append(line.substring(copyFrom));
    }

    public static void smilesToSpan(Editable editable) {
        Matcher smileMatcher = FIND_SMILE_REG.matcher(editable);

        while (smileMatcher.find()) {
            int foundSmileStart = smileMatcher.start();
            int foundSmileEnd = smileMatcher.end();

            String smileStr = editable.toString().substring(foundSmileStart + 1, foundSmileEnd - 1);
            Drawable smile = SmileGetter.get().getDrawable(smileStr);
            if (smile != null) {
                editable.setSpan(new CenterImageSpan(smile), foundSmileStart, foundSmileEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

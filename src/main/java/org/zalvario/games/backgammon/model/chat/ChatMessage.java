/*
 * Holds one chat line decoded from short JSON keys, decides how it should be displayed, and
 * renders it as styled text. Rendering joins the author label from getAuthorFormated to the
 * message, in which each {name} smile code has become an img tag. The label carries medal images
 * and a to or from prefix. The resulting HTML goes to Html.fromHtml, with SmileGetter supplying
 * the images. The result is cached in spanned, which the parcel constructor and setupHtml rebuild
 * but the setters never refresh. The role flags in roles and the rating decide premium, admin,
 * moderator and star status.
 */
package org.zalvario.games.backgammon.model.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.zalvario.games.backgammon.utils.Config;
import org.zalvario.games.backgammon.web.chat.MedalResolver;
import org.zalvario.games.backgammon.web.chat.Smile;
import org.zalvario.games.backgammon.web.chat.SmileGetter;
import org.zalvario.games.backgammon.web.service.SessionService;

public class ChatMessage implements Parcelable {

    private static final String TAG = "ChatMessage";

    @SerializedName("t")
    private long timestamp;

    @SerializedName("uf")
    private String author;

    @SerializedName("m")
    private String message;

    @SerializedName("uc")
    private String authorColor;

    @SerializedName("mc")
    private String messageColor;

    @SerializedName("k")
    private MessageType type;

    /**
     * Not written to the parcel; it is rebuilt from the other fields when read back, and must be
     * recomputed with setupHtml after author, message or related fields change.
     */
    private Spanned spanned;

    @SerializedName("ut")
    private String userTo;

    @SerializedName("i")
    private int index;

    @SerializedName("a")
    private int roles;

    @SerializedName("r")
    private int rating;

    public ChatMessage() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public ChatMessage(Parcel in) {
        timestamp = in.readLong();
        author = in.readString();
        message = in.readString();
        authorColor = in.readString();
        messageColor = in.readString();
        type = (MessageType) in.readSerializable();
        userTo = in.readString();
        index = in.readInt();
        roles = in.readInt();
        rating = in.readInt();
        final String htmlStr = getAuthorFormated() + getNewMessageHTML(message);
        spanned = Html.fromHtml(htmlStr, SmileGetter.get(), null);
    }

    /**
     * Call this after author, message, type, userTo, rating or roles are set, and after
     * addBrOnNewLine, because all of them feed the rendered text.
     */
    public void setupHtml() {
        setSpanned(Html.fromHtml(getAuthorFormated() + getNewMessageHTML(message), SmileGetter.get(), null));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(author);
        dest.writeString(message);
        dest.writeString(authorColor);
        dest.writeString(messageColor);
        // type goes through Java serialization, which writes and reads a null type as null.
        dest.writeSerializable(type);
        dest.writeString(userTo);
        dest.writeInt(index);
        dest.writeInt(roles);
        dest.writeInt(rating);
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthorColor() {
        return authorColor;
    }

    public void setAuthorColor(String authorColor) {
        this.authorColor = authorColor;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public void setMessageColor(String messageColor) {
        this.messageColor = messageColor;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Spanned getSpanned() {
        return spanned;
    }

    public void setSpanned(Spanned spanned) {
        this.spanned = spanned;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public boolean isHighLeague() {
        // 1550 is the same star threshold that ChatUserInfo.isStar uses.
        return rating >= 1550;
    }

    public boolean isPremium() {
        // roles is a bit mask of Role ids; for example roles 20 has bits 4 and 16 set, so the
        // author is admin and premium but not moderator.
        return (roles & Role.ROLE_PREMIUM.id) != 0;
    }

    public boolean isAdmin() {
        return (roles & Role.ROLE_ADMIN.id) != 0;
    }

    public boolean isModer() {
        return (roles & Role.ROLE_MODER.id) != 0;
    }

    public RowType getRowType() {
        // Checks run in priority order: a message with no author is SYSTEM even if it is private,
        // and a private message is PRIVATE even if it names the current user.
        if (TextUtils.isEmpty(author)) {
            return RowType.SYSTEM;
        } else if (type == MessageType.PRIVATE) {
            return RowType.PRIVATE;
        } else if (isAdressed()) {
            return RowType.GLOBAL_PRIVATE;
        } else if (isAdmin()) {
            return RowType.ADMIN;
        }
        return RowType.GLOBAL;
    }

    public boolean isAdressed() {
        // Looks for the current username followed by a comma anywhere in the text, ignoring case;
        // user Bob matches "bob, hi" but not "bob hi".
        String login = SessionService.get().getCurrentUsername().toLowerCase();
        return message.toLowerCase().contains((login + ","));
    }

    public String getUserTo() {
        return userTo;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    public String getAuthorFormated() {
        StringBuilder author = new StringBuilder();
        if (TextUtils.isEmpty(this.author)) {
            // Authorless messages start with the system label; medals are still looked up and
            // appended after it.
            author.append(Config.SYSTEM);
        }
        List<MedalResolver.MEDAL> medals = MedalResolver.get().getMedals(this.author, rating);

        if (isPremium()) {
            // The premium medal is inserted at the front so it renders before the resolver's
            // medals.
            medals.add(0, MedalResolver.MEDAL.PREMIUM);
        }

        if (!medals.isEmpty()) {
            // Each medal name becomes the src of an img tag, and the image getter passed to
            // Html.fromHtml receives that name as its source.
            for (MedalResolver.MEDAL medal : medals)
                author.append("<img src= \"").append(medal.name()).append("\" >");
        }
        String authorPrivate = "";

        if (!TextUtils.isEmpty(this.author)) {
            if (type == MessageType.PRIVATE) {
                // The label of a private line depends on its direction: a line sent by the current
                // user shows STRING_TO with the recipient, and any other shows STRING_FROM with
                // the sender.
                if (SessionService.get().getCurrentUsername().equalsIgnoreCase(this.author)) {
                    authorPrivate = Config.STRING_TO + " " + htmlEncode(userTo) + " : ";
                } else {
                    authorPrivate = Config.STRING_FROM + " " + htmlEncode(this.author) + " : ";
                }
            } else {
                authorPrivate = "<b>" + htmlEncode(this.author) + " : </b>";
            }
        }
        return author.toString() + authorPrivate;
    }

    public boolean isStar() {
        return !TextUtils.isEmpty(this.author) && this.type != MessageType.PRIVATE && isHighLeague();
    }

    /**
     * Escapes HTML special characters so that names containing < or & show as text rather than
     * markup; null is returned unchanged.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * For each name from Smile.getSmiles, replaces every {name} code with an img tag whose src is
     * that name; if x is a smile name, "hi {x}" becomes hi followed by an img with src x.
     */
    private static String getNewMessageHTML(final String message) {
        String newMessage = message;
        for (String smile : Smile.getSmiles()) {
            final String chatImage = "{" + smile + "}";
            final String htmlImage = "<img src= \"" + smile + "\" >";
            newMessage = newMessage.replace(chatImage, htmlImage);
        }
        return newMessage;
    }

    /**
     * Html.fromHtml treats newlines as spaces, so this turns them into br tags. It changes message
     * only, so setupHtml must run afterwards for the breaks to show. A second call adds another br
     * to each line.
     */
    public void addBrOnNewLine() {
        message = message.replace("\n", "<br>\n");
    }

    public enum MessageType {
        GLOBAL,
        PRIVATE,
        ROOM;
    }

    /**
     * Display categories that getRowType chooses from.
     */
    public enum RowType {
        ADMIN,
        SYSTEM,
        PRIVATE,
        GLOBAL_PRIVATE,
        GLOBAL;
    }
}

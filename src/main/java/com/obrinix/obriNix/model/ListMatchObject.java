/*
 * Mutable holder for one match entry: a name, a chat ID, a matched user's ID and image, and an
 * unread count, all Strings with plain accessors and no validation, so each stays null until set.
 */
package com.obrinix.obriNix.model;

public class ListMatchObject {

    private String matchName;
    private String chatID;
    private String userMatchID;
    private String userMatchImage;
    /**
     * Kept as a String, so it must be parsed before it is compared or summed as a count.
     */
    private String unreadNumber;

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    /**
     * The MatchID and MatchImage accessors read and write the userMatch-prefixed fields.
     */
    public String getMatchID() {
        return userMatchID;
    }

    public void setMatchID(String userMatchID) {
        this.userMatchID = userMatchID;
    }

    public String getMatchImage() {
        return userMatchImage;
    }

    public void setMatchImage(String userMatchImage) {
        this.userMatchImage = userMatchImage;
    }

    public String getChatID() {
        return chatID;
    }

    public void setChatID(String chatID) {
        this.chatID = chatID;
    }

    public String getUnreadNumber() {
        return unreadNumber;
    }

    public void setUnreadNumber(String unreadNumber) {
        this.unreadNumber = unreadNumber;
    }
}

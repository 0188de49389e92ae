/*
 * Groups public static constants of string, double and int type for shared use; the class holds no
 * instance state and no methods.
 */
package com.obrinix.obriNix.model;

public class Constants {

    // Preferences Variable
    public static final String PUSH_NOTIFICATION = "pushnotification";
    /**
     * Keys are compared as plain text, so two keys given the same string would collide wherever
     * they are used.
     */
    public static final String IS_LOGGED_IN = "is_logged_in";

    public static final String USER_ID = "userid";
    public static final String USER_NAME = "username";
    public static final String USER_EMAIL = "useremail";


    public static final double EMAIL_EDIT_TEXT_WIDTH_OF_SCREEN = 0.8;
    public static final double PASSWORD_EDIT_TEXT_WIDTH_OF_SCREEN = 0.8;
    public static final double NAME_EDIT_TEXT_WIDTH_OF_SCREEN = 0.8;

    public static final double LOGIN_SIGNUP_BUTTONS_WIDTH_OF_SCREEN = 0.8;


    /**
     * These defaults are strings, not numbers, so any caller doing date arithmetic must parse them
     * first.
     */
    public static final String BIRTHDAY_INIT_YR = "1988";
    public static final String BIRTHDAY_INIT_MONTH = "3";
    public static final String BIRTHDAY_INIT_DAY = "14";

    // Notification ID
    public static final int NOTIFICATION_ID = 235;

}

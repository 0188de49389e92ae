/*
 * Builds every server endpoint when the class loads, by appending a path to a base address. The
 * base comes from the obrinix.server system property, or a built-in default when that property is
 * unset. Versioned endpoints sit under a v1/ segment of the base, while the .php script endpoints
 * hang directly off it. The account activity codes are digit strings, so callers compare them with
 * equals.
 */
package com.obrinix.obriNix.control;

public class AppConfig {
    // Server base urls
    public static String URL_MASTER = System.getProperty("obrinix.server", "https://www.matchapp.example/connect/");
    /**
     * This is plain concatenation, so the base must end with a slash: a base ending in /connect/
     * gives a root ending in /connect/v1/, but one ending in /connect would give /connectv1/. The
     * value is fixed when the class loads, so reassigning URL_MASTER later changes neither this
     * nor anything derived from it.
     */
    public static final String ROOT_URL = URL_MASTER + "v1/";
    public static final String URL_LOG_IN = ROOT_URL + "login";
    public static final String URL_SIGN_UP = ROOT_URL + "signup";
    public static final String URL_FORGOT_PASSWORD = ROOT_URL + "forgot_password";
    public static final String URL_IS_USER_EXISTS = ROOT_URL + "is_user_exists";
    public static final String URL_RESET_PASSWORD = ROOT_URL + "reset_password";
    public static final String URL_FETCH_MESSAGES = ROOT_URL + "messages";
    public static final String URL_FETCH_MESSAGES_ALL = ROOT_URL + "messages_all";
    /**
     * Unlike its neighbours this path ends with a slash, so any text appended to it forms a
     * further path segment.
     */
    public static final String URL_STORE_TOKEN = ROOT_URL + "storegcmtoken/";
    public static final String URL_SEND_MESSAGE = ROOT_URL + "send";
    public static final String URL_SEND_COMPLETE_MATCH = ROOT_URL + "notify_complete_match";
    public static final String URL_SEND_VOTED_MATCH = ROOT_URL + "notify_voted_match";
    public static final String URL_SEND_CLOSE_CHAT = ROOT_URL + "close_chat";
    public static final String URL_SEARCH_CITY = ROOT_URL + "search_city";
    public static final String URL_DISABLE_ACCOUNT = ROOT_URL + "disable_account";



    /**
     * These fields are not final and can be reassigned at runtime, but each starts from URL_MASTER
     * as it stood when the class loaded.
     */
    public static String URL_CREATE_MATCHES = URL_MASTER + "create_matches.php";
    public static String URL_CREATE_MATCHERS = URL_MASTER + "create_matchers.php";
    public static String URL_LOAD_MATCHES = URL_MASTER + "load_matches.php";
    public static String URL_VOTE_MATCHES = URL_MASTER + "vote_matches.php";
    public static String URL_LOAD_USER_MATCH = URL_MASTER + "load_user_match.php";
    public static String URL_VOTE_MATCH = URL_MASTER + "insert_vote_mymatch.php";
    public static String URL_GET_SUCCESS_MATCH = URL_MASTER + "loadSuccessMatch.php";
    public static String POLL_LOAD_ALL = URL_MASTER + "load_upcoming_matches.php";
    public static String URL_GET_ME = URL_MASTER + "loadMe.php";

    public static String URL_LOAD_ALBUM = URL_MASTER + "loadAlbum.php";
    public static String URL_ALBUM_PICTURES_COUNT = URL_MASTER + "albumPicturesCount.php";
    public static String PICS_CREATE = URL_MASTER + "pics_create.php";
    public static String URL_MAKE_PROFILE_PIC = URL_MASTER + "setProfilePicture.php";
    public static String URL_PICTURES = URL_MASTER + "pictures";
    public static String URL_DELETE_PIC = URL_MASTER + "deletePicture.php";

    public static String ICON_UPDATE = URL_MASTER + "icon_update.php";
    public static String USER_STATUS = URL_MASTER + "user_status.php";
    public static String USER_UPDATE = URL_MASTER + "user_update.php";

    public static String URL_UPDATE_ALERT = URL_MASTER + "update_alert.php";
    public static String URL_USER_NEWS = URL_MASTER + "user_news.php";
    public static String URL_VERIFY_SUSPENSION = URL_MASTER + "verify_suspension.php";
    public static String URL_APP_VERSION = URL_MASTER + "app_version.php";

    //user account CONSTANTS
    public static final String ACTIVE_COMPLETE = "1";
    public static final String ACTIVE_INCOMPLETE = "0";
    public static final String ACTIVE_FIRST_PHOTO = "2";
    public static final String ACTIVE_FIRST_PHOTO_NONE = "3";
    public static final String ACTIVE_FIRST_PHOTO_PENDING = "4";
    public static final String ACTIVE_FIRST_PHOTO_BAD = "5";
    public static final String ACTIVE_FLAG = "6";
    public static final String ACTIVE_DISABLE = "7";
}

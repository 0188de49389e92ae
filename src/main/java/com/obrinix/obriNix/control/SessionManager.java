package com.obrinix.obriNix.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrinix.obriNix.model.Constants;

import java.util.HashMap;

public class SessionManager {
    // Shared pref file name
    private static final String PREF_NAME = "obriNixPref";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";
    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";
    // ID (make variable public to access from outside)
    public static final String KEY_ID = "id";
    // GENDER (make variable public to access from outside)
    public static final String KEY_GENDER = "gender";
    // PROFILE IMAGE URL (make variable public to access from outside)
    public static final String KEY_IMAGE_URI = "imageUri";
    public static final String KEY_IMAGE_PATH = "imagePath";

    // Birthday
    public static final String KEY_MONTH = "month";
    public static final String KEY_DAY = "day";
    public static final String KEY_YR = "yr";

    // Match preferences
    public static final String KEY_MATCH_RADIUS = "match_radius";
    public static final String KEY_MATCH_GENDER = "match_gender";
    public static final String KEY_MATCH_AGE_MIN = "match_age_min";
    public static final String KEY_MATCH_AGE_MAX = "match_age_max";

    public static final String KEY_CITY_ID = "city_id";
    public static final String KEY_CITY_NAME = "city_name";

    // Match (current)
    public static final String KEY_MATCH_ID = "match_id";
    public static final String KEY_SINGLE_1 = "single1";
    public static final String KEY_SINGLE_2 = "single2";
    public static final String KEY_PROFILE_IMAGE_1= "profile_image_1";
    public static final String KEY_PROFILE_IMAGE_2= "profile_image_2";
    public static final String KEY_MYMATCH_ID= "mymatch_id";


    public static final String KEY_CHAT_ID= "chatID";
    public static final String KEY_MATCH_NAME= "matchName";
    public static final String KEY_USER_MATCH_ID= "userMatchID";
    public static final String KEY_NEW_PASSWORD= "new_password";
    public static final String KEY_LOGIN_TYPE= "login_type";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String name, String id, String gender, String imageUri){
        
        // Only the first word of the name is kept
        String[] tokens = name.split("\\s+");

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, tokens[0]);
        // Storing id in pref
        editor.putString(KEY_ID, id);
        // Storing gender in pref
        editor.putString(KEY_GENDER, gender);
        // commit changes
        editor.commit();
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        // id
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        // gender
        user.put(KEY_GENDER, pref.getString(KEY_GENDER, null));
        // birthday
        user.put(KEY_MONTH, pref.getString(KEY_MONTH, Constants.BIRTHDAY_INIT_MONTH));
        user.put(KEY_DAY, pref.getString(KEY_DAY, Constants.BIRTHDAY_INIT_DAY));
        user.put(KEY_YR, pref.getString(KEY_YR, Constants.BIRTHDAY_INIT_YR));

        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_NEW_PASSWORD, pref.getString(KEY_NEW_PASSWORD, null));

        user.put(KEY_CITY_ID, pref.getString(KEY_CITY_ID, null));
        user.put(KEY_CITY_NAME, pref.getString(KEY_CITY_NAME, null));

        user.put(KEY_MATCH_GENDER, pref.getString(KEY_MATCH_GENDER, null));

        user.put(KEY_LOGIN_TYPE, pref.getString(KEY_LOGIN_TYPE, null));

        // return user
        return user;
    }

    //create match preferences session
    public void createPreferenceSession(String matchRadius, String matchGender, String matchAgeMin, String matchAgeMax){
        //store match preferences
        editor.putString(KEY_MATCH_RADIUS, matchRadius);
        editor.putString(KEY_MATCH_GENDER, matchGender);
        editor.putString(KEY_MATCH_AGE_MIN, matchAgeMin);
        editor.putString(KEY_MATCH_AGE_MAX, matchAgeMax);
        // commit changes
        editor.commit();
    }

    public void storePreferenceId(String userId){
        editor.putString(KEY_ID, userId);
        // commit changes
        editor.commit();
    }

    public void storePreferenceGender(String genderInit){
        editor.putString(KEY_GENDER, genderInit);
        // commit changes
        editor.commit();
    }

    public void storePreferenceName(String nameInit){
        editor.putString(KEY_NAME, nameInit);
        // commit changes
        editor.commit();
    }

    public void storePreferenceEmail(String emailInit){
        editor.putString(KEY_EMAIL, emailInit);
        // commit changes
        editor.commit();
    }
    public void storePreferenceNewPassword(String newPasswordInit){
        editor.putString(KEY_NEW_PASSWORD, newPasswordInit);
        // commit changes
        editor.commit();
    }

    public void storePreferenceBirthday(String monthInit, String dayInit, String yrInit){
        editor.putString(KEY_MONTH, monthInit);
        editor.putString(KEY_DAY, dayInit);
        editor.putString(KEY_YR, yrInit);
        // commit changes
        editor.commit();
    }

    public void storePreferenceCity( String city_idInit, String city_nameInit){
        editor.putString(KEY_CITY_ID, city_idInit);
        editor.putString(KEY_CITY_NAME, city_nameInit);
        editor.commit();
    }

    public void storePreferenceMatchGender( String match_genderInit){
        editor.putString(KEY_MATCH_GENDER, match_genderInit);
        editor.commit();
    }

    //get_stored preference details
    public HashMap<String, String> getPreferenceDetails(){
        HashMap<String, String> preferences = new HashMap<String, String>();
        preferences.put(KEY_MATCH_RADIUS, pref.getString(KEY_MATCH_RADIUS, null));
        preferences.put(KEY_MATCH_GENDER, pref.getString(KEY_MATCH_GENDER, null));
        preferences.put(KEY_MATCH_AGE_MIN, pref.getString(KEY_MATCH_AGE_MIN, null));
        preferences.put(KEY_MATCH_AGE_MAX, pref.getString(KEY_MATCH_AGE_MAX, null));

        return preferences;
    }
    //create current vote session
    public void createVoteSession(String matchId, String single1, String single2, String profile_image_1, String profile_image_2){
        //store match id
        editor.putString(KEY_MATCH_ID, matchId);
        editor.putString(KEY_SINGLE_1, single1);
        editor.putString(KEY_SINGLE_2, single2);
        editor.putString(KEY_PROFILE_IMAGE_1, profile_image_1);
        editor.putString(KEY_PROFILE_IMAGE_2, profile_image_2);

        // commit changes
        editor.commit();
    }

    //get_stored current vote details
    public HashMap<String, String> getVoteDetails(){
        HashMap<String, String> vote = new HashMap<String, String>();
        vote.put(KEY_MATCH_ID, pref.getString(KEY_MATCH_ID, null));
        vote.put(KEY_SINGLE_1, pref.getString(KEY_SINGLE_1, null));
        vote.put(KEY_SINGLE_2, pref.getString(KEY_SINGLE_2, null));
        vote.put(KEY_PROFILE_IMAGE_1, pref.getString(KEY_PROFILE_IMAGE_1, null));
        vote.put(KEY_PROFILE_IMAGE_2, pref.getString(KEY_PROFILE_IMAGE_2, null));

        return vote;
    }

    //clear current vote session
    public void clearVoteSession(){

        editor.remove(KEY_MATCH_ID);
        editor.remove(KEY_SINGLE_1);
        editor.remove(KEY_SINGLE_2);
        editor.remove(KEY_PROFILE_IMAGE_1);
        editor.remove(KEY_PROFILE_IMAGE_2);
        editor.commit();


    }

    //create current vote in match session
    public void createVoteMyMatchSession(String mymatch_id){
        //store vote in match
        editor.putString(KEY_MYMATCH_ID, mymatch_id);

        // commit changes
        editor.commit();
    }

    //get_stored current vote in match
    public HashMap<String, String> getVoteMyMatchDetails(){
        HashMap<String, String> mymatch = new HashMap<String, String>();
        mymatch.put(KEY_MYMATCH_ID, pref.getString(KEY_MYMATCH_ID, null));

        return mymatch;
    }

    public void createChatSession(String chatID, String matchName, String userMatchID){
        //store chatID

        editor.putString(KEY_CHAT_ID, chatID);
        editor.putString(KEY_MATCH_NAME, matchName);
        editor.putString(KEY_USER_MATCH_ID, userMatchID);

        // commit changes
        editor.commit();
    }

    public void clearChatSession(){

        editor.remove(KEY_CHAT_ID);
        editor.remove(KEY_MATCH_NAME);
        editor.remove(KEY_USER_MATCH_ID);
        editor.commit();

    }

    //get_stored chat details
    public HashMap<String, String> getChatDetails(){
        HashMap<String, String> chat = new HashMap<String, String>();
        chat.put(KEY_CHAT_ID, pref.getString(KEY_CHAT_ID, null));
        chat.put(KEY_MATCH_NAME, pref.getString(KEY_MATCH_NAME, null));
        chat.put(KEY_USER_MATCH_ID, pref.getString(KEY_USER_MATCH_ID, null));

        return chat;
    }

    public void createImageSession(String imageUri, String imagePath){
        //store image uri and path
        editor.putString(KEY_IMAGE_URI, imageUri);
        editor.putString(KEY_IMAGE_PATH, imagePath);

        // commit changes
        editor.commit();
    }

    public HashMap<String, String> getImageDetails(){
        HashMap<String, String> image = new HashMap<String, String>();
        image.put(KEY_IMAGE_URI, pref.getString(KEY_IMAGE_URI, null));
        image.put(KEY_IMAGE_PATH, pref.getString(KEY_IMAGE_PATH, null));
        return image;
    }

    //clear current image session
    public void clearImageSession(){

        editor.remove(KEY_IMAGE_URI);
        editor.remove(KEY_IMAGE_PATH);

        editor.commit();


    }


    /**
     * Clear session details
     * */
    public void quitSession(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }
}

/*
 * Keeps the current vote's match id, the two singles and their two profile images in the KyutzPref
 * preferences file. createVoteSession writes them, getVoteDetails reads them back and
 * clearVoteSession removes them. SessionVoteMyMatch opens the same file, and its clearVoteSession
 * clears the whole file, which also erases these keys.
 */
package com.obrinix.obriNix.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionVote {
    // Shared pref file name
    private static final String PREF_NAME = "KyutzPref";


    // Match
    public static final String KEY_MATCH_ID = "match_id";
    public static final String KEY_SINGLE_1 = "single1";
    public static final String KEY_SINGLE_2 = "single2";
    public static final String KEY_PROFILE_IMAGE_1= "profile_image_1";
    public static final String KEY_PROFILE_IMAGE_2= "profile_image_2";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionVote(Context context){
        this._context = context;
        // A mode of 0 is the platform's private mode.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the object's lifetime, and every writing method ends with a
        // synchronous commit whose boolean result is ignored.
        editor = pref.edit();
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
        // A key that was never stored yields a null value, so the map always holds all five keys.
        vote.put(KEY_MATCH_ID, pref.getString(KEY_MATCH_ID, null));
        vote.put(KEY_SINGLE_1, pref.getString(KEY_SINGLE_1, null));
        vote.put(KEY_SINGLE_2, pref.getString(KEY_SINGLE_2, null));
        vote.put(KEY_PROFILE_IMAGE_1, pref.getString(KEY_PROFILE_IMAGE_1, null));
        vote.put(KEY_PROFILE_IMAGE_2, pref.getString(KEY_PROFILE_IMAGE_2, null));

        return vote;
    }



    //clear current vote session
    public void clearVoteSession(){
        // Only these five keys are removed, so the mymatch_id entry in the same file survives.
        editor.remove(KEY_MATCH_ID);
        editor.remove(KEY_SINGLE_1);
        editor.remove(KEY_SINGLE_2);
        editor.remove(KEY_PROFILE_IMAGE_1);
        editor.remove(KEY_PROFILE_IMAGE_2);
        editor.commit();
    }
}

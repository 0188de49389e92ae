package com.obrinix.obriNix.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionVoteMyMatch {
    // Shared pref file name
    private static final String PREF_NAME = "KyutzPref";


    // Match
    public static final String KEY_MYMATCH_ID = "mymatch_id";

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Constructor
    public SessionVoteMyMatch(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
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



    //clear all data in this preferences file
    public void clearVoteSession(){
        editor.clear();
        editor.commit();
    }
}

/*
 * Keeps one shared session object and persists it as JSON in the default shared preferences, under
 * this class's fully qualified name as the key. read replaces the in-memory session from that
 * string, save writes the current session back, and clear resets it and removes the key; each
 * method catches any exception and only prints its stack trace.
 */
package com.zaldatec.unicages.session;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldatec.unicages.application.AppDelegate;

public class SessionManager {

    public static final SessionManager instance = new SessionManager();

    public SessionPreference session = new SessionPreference();

    private SessionManager(){}

    public boolean read(){

        boolean read = false;

        try{

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getContext());
            String pref = preferences.getString(SessionManager.class.getName(), null);

            ObjectMapper mapper = new ObjectMapper();
            // If nothing is stored or parsing fails, the exception skips this assignment, so
            // session keeps its previous object and read returns false.
            session = mapper.readValue(pref, SessionPreference.class);

            read = true;
        }catch (Exception ex){

            ex.printStackTrace();
        }

        return read;
    }

    public void save(){

        try{

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getContext());
            ObjectMapper mapper = new ObjectMapper();
            String pref = mapper.writeValueAsString(session);
            // apply writes asynchronously, so the stored value may still be pending when save
            // returns.
            preferences.edit().putString(SessionManager.class.getName(), pref).apply();
        }catch(Exception ex){

            ex.printStackTrace();
        }
    }

    public void clear(){

        try{

            session = new SessionPreference();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getContext());
            preferences.edit().remove(SessionManager.class.getName()).apply();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}

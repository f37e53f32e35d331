/*
 * Process-wide static holder for the signed-in username and password hash that every request URL
 * is signed with, plus the API host. getSha256 derives the stored hash from the username and the
 * typed password. removeCredentialsFromPreferences sends the user back to the login screen and
 * wipes preferences, but only after credentialSetup has supplied them.
 */
package com.normenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StorageContainer {

    public final static String host = "https://api.carsharing.example";
    private static SharedPreferences.Editor editor;

    private static SharedPreferences pref;

    private static String username;
    private static String password;

    public static String getUsername() {
        return username;
    }

    public static void setUsername(String data) {
        username = data;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String data) {
        password = data;
    }

    public static String getMd5() {
        return Utils.md5(password);
    }

    public static String getSha256(String pass) {
        // Reads the static username, so setUsername must come first. A null username is
        // concatenated as the text "null".
        return Utils.sha256(username + pass);
    }


    public static void credentialSetup(SharedPreferences myPref) {
        pref = myPref;
        editor = pref.edit();

    }

    public static Boolean storeCredentialsFromPreferences(SharedPreferences sharedPreferences, String username, String password) {
        pref = sharedPreferences;
        return true;
    }


    public static Boolean removeCredentialsFromPreferences(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Redirect
        context.startActivity(intent);

        // The editor exists only after credentialSetup. Without it nothing is cleared, yet true is
        // still returned.
        if(editor!=null){
            editor.clear();
            editor.commit();
        }

        return true;

    }

}

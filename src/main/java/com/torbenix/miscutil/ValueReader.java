/*
 * Looks up an Android string resource by its name. Reflection on the generated R.string class
 * turns the name into an id, and the text is then read from the application resources; an unknown
 * name or any failure yields an empty string.
 */
package com.torbenix.miscutil;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class ValueReader {
    public static String getMiscStringValueByName(String name){
        try{
            int id = getResId(name, R.string.class);
            // Resource ids are positive, so the -1 returned for a missing field falls to the error
            // branch.
            if (id > 0){
                return UnityPlayer.currentActivity.getApplicationContext().getResources().getString(id);
            } else {
                Log.e("Unity", "android misc xml value not found with key:" + name);
                return "";
            }
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    private static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}

/*
 * Saves a list of strings and an Integer-to-Integer map as Gson JSON text in two private
 * SharedPreferences stores, each under one fixed key. The store methods replace the whole saved
 * value and write it with apply(). The read methods parse the text back and return an empty
 * collection when nothing is saved. ZenDriveFunctions uses the list to keep its queue of pending
 * period reports across restarts.
 */
package ralleren.ncs.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class AppPreferences {
    public static final String STORE_API_PERIOD_NAME = "STORE_API_PERIOD";
    public static final String STORE_API_PENDING_PERIOD_KEY = "STORE_API_PENDING_PERIOD_KEY";
    public static final String FAIRMATIC_PREF_NAM = "FairmaticPeriods";
    public static final String STORED_PERIOD_MAP_KEY = "STOREDPERIODMAP";


    /**
     * Removes every key in the STORE_API_PERIOD store with apply(), so getArrayList returns an
     * empty list afterwards; any exception is only printed.
     */
    public static void clearPrefValue(Context context,String prefName) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences(STORE_API_PERIOD_NAME,
                    Context.MODE_PRIVATE);
            prefs.edit().clear().apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void storeArrayList(Context context,ArrayList<String> list) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_API_PERIOD_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(STORE_API_PENDING_PERIOD_KEY, json);
        editor.apply();
    }

    /**
     * Gson returns null for a null JSON string, so a key that was never written gives an empty
     * list. The list is new on each call, so changes persist only after they are passed to
     * storeArrayList.
     */
    public static ArrayList<String> getArrayList(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE_API_PERIOD_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(STORE_API_PENDING_PERIOD_KEY, null);

        ArrayList<String> list = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (list == null) {
            list = new ArrayList<>();
        }
       return list;

    }

    public static void storeHashMap(Context context,HashMap<Integer, Integer> map) {
        SharedPreferences prefs = context.getSharedPreferences(FAIRMATIC_PREF_NAM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(map);
        editor.putString(STORED_PERIOD_MAP_KEY, json);
        editor.apply();
    }

    /**
     * Gson writes Integer map keys as JSON strings, for example {1=5} is saved as {"1":5}, and the
     * TypeToken turns them back into Integers; a missing key gives an empty map.
     */
    public static HashMap<Integer, Integer> getHashMap(Context context ) {
        SharedPreferences prefs = context.getSharedPreferences(FAIRMATIC_PREF_NAM, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(STORED_PERIOD_MAP_KEY, null);
        HashMap<Integer, Integer> map = gson.fromJson(json, new TypeToken<HashMap<Integer, Integer>>() {
        }.getType());
        if (map == null) {
            map = new HashMap<>();
        }
        return map;

    }
}

package pl.th.stw.EscoLog;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Named lists of strings kept across starts, each stored as a JSON array in the "array_helper"
 * preferences. A list never stored reads as one empty string, so readers may take element 0.
 */
public class ArrayHelper {

    private final SharedPreferences preferences;

    public ArrayHelper(Context context) {
        preferences = context.getSharedPreferences("array_helper", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getArray(String name) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(preferences.getString(name, "[\"\"]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void saveArray(String name, ArrayList<String> list) {
        preferences.edit().putString(name, new JSONArray(list).toString()).commit();
    }
}

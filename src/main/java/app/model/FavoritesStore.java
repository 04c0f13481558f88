/*
 * Saves lists as JSON strings under a key in the private "favorites" preferences, and reads them
 * back as ArrayLists of a given element class.
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStore {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public FavoritesStore(Context context) {
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    /**
     * A key never written gives a new empty list; the parameterized type makes Gson build elements
     * of type, not generic maps.
     */
    public <T> ArrayList<T> getList(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    public <T> void putList(String key, List<T> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }
}

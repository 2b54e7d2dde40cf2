package com.obvalin.appdata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvalin.utility.Prefs;

import java.util.Map;

/** Strings in the language the user chose: the saved translation of a resource, else the resource. */
public class Restring {

    private static final String KEY = "obvalin_translations";

    public static String getString(Context context, int stringResId) {
        // The whole translation JSON is parsed on every lookup.
        String translations = Prefs.with(context).getString(KEY, null);
        if (translations != null) {
            JsonObject all = JsonParser.parseString(translations).getAsJsonObject();
            // Looked up by entry name, e.g. "required" for R.string.required, not by the numeric
            // id.
            String name = context.getResources().getResourceEntryName(stringResId);
            // A name missing from the translations falls back to the resource.
            if (all.has(name)) return all.get(name).getAsString();
        }
        return context.getString(stringResId);
    }

    /** Keeps the chosen language's texts, by resource entry name. */
    public static void saveTranslations(Context context, Map<String, String> translations) {
        // Replaces every translation saved before; the map must hold the whole language.
        Prefs.with(context).save(KEY, new Gson().toJson(translations));
    }
}

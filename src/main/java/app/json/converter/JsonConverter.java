package app.json.converter;

import com.google.gson.Gson;

/** Parses JSON text into the given class. */
public class JsonConverter {
    public <T> T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}

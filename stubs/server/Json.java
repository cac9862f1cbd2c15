// JSON for the stand-in servers, on Gson: objects are Maps, arrays Lists, numbers Long or Double, plus String,
// Boolean and null.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

final class Json {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }

    static String write(Object value) {
        return GSON.toJson(value);
    }
}

/*
 * Gson adapter that reads JSON date strings into Date and writes them back. Reading tries the
 * date-time pattern, then the date-only one, using the US locale and the default time zone.
 * Writing always uses the date-time pattern, so a date-only value comes back as midnight:
 * "2014-03-05" is written as "2014-03-05 00:00:00".
 */
package com.selrarel.android.library.webservices;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson adapter for dates sent as "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; anything else gives null.
 */
public class MultiDateSerializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

    /**
     * Order matters because parse(String) accepts a matching prefix. With the date-only pattern
     * first, "2014-03-05 10:00:00" would parse and silently lose its time.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    @Override
    public Date deserialize(JsonElement pJson, Type pType, JsonDeserializationContext pContext) {
        // JSON null, objects and arrays give null instead of an exception.
        if (pJson == null || !pJson.isJsonPrimitive()) {
            return null;
        }
        String lValue = pJson.getAsString();
        for (String lFormat : FORMATS) {
            try {
                // SimpleDateFormat is not thread-safe, so one per parse.
                return new SimpleDateFormat(lFormat, Locale.US).parse(lValue);
            } catch (ParseException e) {
                // try the next format
            }
        }
        // Reached when neither pattern matches, for example "05/03/2014".
        return null;
    }

    @Override
    public JsonElement serialize(Date pDate, Type pType, JsonSerializationContext pContext) {
        if (pDate == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(new SimpleDateFormat(FORMATS[0], Locale.US).format(pDate));
    }
}

/*
 * Turns any JSON token into a non-null Boolean when Gson reads, and writes Booleans back as they
 * are.
 */
package com.belmeto.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** Reads the server's booleans, which come as true/false, as numbers, or as "true"/"1" strings. */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER:
                // Any non-zero number is true: 1 and 2.5 are true, while 0 and 0.0 are false.
                return in.nextDouble() != 0;
            case STRING:
                String text = in.nextString().trim();
                return text.equalsIgnoreCase("true") || text.equals("1");
            case NULL:
                in.nextNull();
                // A JSON null reads as false, never as null.
                return false;
            default:
                // Arrays and objects are consumed whole, so the reader stays positioned at the
                // next value.
                in.skipValue();
                return false;
        }
    }
}

/*
 * Replacement for IBM's JSON4J class com.ibm.json.java.JSONArray, which may not be
 * fetched. Written from the project's callers: an ArrayList of JSON values, parsed with
 * Jackson (see JSONObject).
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JSONArray extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Reads one JSON array from the stream.
     *
     * @throws IOException when the stream can't be read or holds no JSON array
     */
    public static JSONArray parse(InputStream is) throws IOException {
        Object value = JSONObject.convert(JSONObject.MAPPER.readValue(is, Object.class));
        if (!(value instanceof JSONArray)) {
            throw new IOException("The JSON text is not an array");
        }
        return (JSONArray) value;
    }

    /**
     * @return this array as JSON text
     */
    public String serialize() throws IOException {
        return JSONObject.MAPPER.writeValueAsString(this);
    }
}

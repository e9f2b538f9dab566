/*
 * Replacement for IBM's JSON4J class com.ibm.json.java.JSONObject, which may not be
 * fetched. Written from the project's callers: a HashMap of JSON values (String, Long for
 * whole numbers, Double, Boolean, null, JSONObject, JSONArray), parsed with Jackson.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A JSON object.
 */
public class JSONObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS);

    /**
     * Reads one JSON object from the stream.
     *
     * @throws IOException when the stream can't be read or holds no JSON object
     */
    public static JSONObject parse(InputStream is) throws IOException {
        Object value = convert(MAPPER.readValue(is, Object.class));
        if (!(value instanceof JSONObject)) {
            throw new IOException("The JSON text is not an object");
        }
        return (JSONObject) value;
    }

    /**
     * @return this object as JSON text
     */
    public String serialize() throws IOException {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String toString() {
        try {
            return serialize();
        } catch (IOException e) {
            return super.toString();
        }
    }

    /**
     * Turns the maps and lists that Jackson reads into JSONObject and JSONArray.
     */
    static Object convert(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), convert(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.add(convert(item));
            }
            return array;
        }
        return value;
    }
}

package com.norroza.online.edu.http;

/**
 * One query or form parameter. The value is kept as text; a null value is sent as an empty string.
 */
public class Param {
    public String key;
    public String value;

    public Param() {
    }

    public Param(String key, Object value) {
        this.key = key;
        this.value = value == null ? "" : String.valueOf(value);
    }
}

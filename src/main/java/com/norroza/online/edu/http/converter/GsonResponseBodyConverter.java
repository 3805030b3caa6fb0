/*
 * Turns a Retrofit response body into an object. It reads the whole body as text, encodes it with
 * the body's charset, and passes the resulting stream through a Gson JSON reader to the supplied
 * type adapter.
 */
package com.norroza.online.edu.http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import kotlin.text.Charsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Convert {@link ResponseBody} to {@link Object}
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        try {
            String json = value.string();
            MediaType contentType = value.contentType();
            // The media type's charset call falls back to UTF-8 when no charset parameter is
            // declared, so both branches give a non-null charset for the encode and the reader.
            Charset charset = contentType != null ? contentType.charset(Charsets.UTF_8) : Charsets.UTF_8;
            InputStream inputStream = new ByteArrayInputStream(json.getBytes(charset));
            Reader reader = new InputStreamReader(inputStream, charset);
            JsonReader jsonReader = new Gson().newJsonReader(reader);
            return adapter.read(jsonReader);
        } finally {
            // Runs whether or not parsing throws, so a failed parse still closes the body.
            value.close();
        }
    }
}

/*
 * Builds the Retrofit converters between HTTP bodies and Java objects with Gson. For responses,
 * the body text is read whole and parsed with the adapter for the declared type; blank text gives
 * null, and the body is always closed. For requests, the value is serialized to JSON and sent as
 * UTF-8 with a JSON media type.
 */
package com.veldevan.independent.http.retrofit;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the app server's JSON answers into the declared types (usually ResultData&lt;T&gt;) and
 * writes request objects as JSON; an empty answer gives null.
 */
public class ResponseConverterFactory extends Converter.Factory {

    /**
     * The charset named here matches the UTF-8 bytes written in requestBodyConverter.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;

    private ResponseConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static ResponseConverterFactory create() {
        // A Gson with default settings, so field names map to JSON keys unchanged.
        return new ResponseConverterFactory(new Gson());
    }

    @Nullable
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once per declared type and reused for every body converted with
        // it.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            try {
                // The whole body is read into memory before parsing.
                String text = body.string();
                // Whitespace-only text also counts as empty and gives null instead of a parse
                // error.
                if (text.trim().isEmpty()) {
                    return null;
                }
                return adapter.fromJson(text);
            } finally {
                // The body is closed even when reading or parsing throws.
                body.close();
            }
        };
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return (Converter<Object, RequestBody>) value -> {
            String json = adapter.toJson(value);
            return RequestBody.create(JSON, json.getBytes(StandardCharsets.UTF_8));
        };
    }
}

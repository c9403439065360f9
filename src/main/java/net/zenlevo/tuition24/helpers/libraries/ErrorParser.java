/*
 * Builds an ApiError from a failed Retrofit response by parsing its error body as JSON and copying
 * the message and code fields. An ApiError is always returned, and it stays empty whenever reading
 * or parsing throws.
 */
package net.zenlevo.tuition24.helpers.libraries;

import java.lang.annotation.Annotation;

import net.zenlevo.tuition24.classes.ApiError;
import net.zenlevo.tuition24.helpers.ApiClient;

import org.json.JSONObject;

import retrofit2.Response;

public class ErrorParser {

    public static ApiError parseError(Response<?> response) {
        ApiClient.retrofit
                .responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError error = new ApiError();

        try {
            String resp = response.errorBody().string();
            JSONObject root = new JSONObject(resp);

            if (root.has("message")) {
                error.setMessage(root.getString("message"));
                // If code is absent or not an int, getInt throws after the message is set, so only
                // the message is kept.
                error.setCode(root.getInt("code"));
            }

        } catch (Exception ignored) {
        }

        return error;
    }
}

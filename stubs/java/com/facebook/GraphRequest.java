// Stand-in for the Facebook SDK and Facebook's servers, which cannot be had here (see README).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Answers GET me and DELETE /me/permissions/ as Facebook's Graph server would, on the main looper. */
public class GraphRequest {
    /** Facebook's server: the Graph fields of each signed-in user, by access token, until revoked. */
    public static final Map<String, Bundle> SERVER_USERS = new HashMap<>();

    private final AccessToken accessToken;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The graph path is ignored; the HTTP method alone picks the answer.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers at once on the calling thread and only posts the callback; the Facebook SDK sends
     * the request on a background task and returns that task.
     */
    public void executeAsync() {
        GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse execute() {
        Bundle user = SERVER_USERS.get(accessToken.getToken());
        if (user == null) {
            return new GraphResponse(null, new FacebookRequestError(190, "Error validating access token"));
        }
        JSONObject body = new JSONObject();
        try {
            if (httpMethod == HttpMethod.DELETE) {
                SERVER_USERS.remove(accessToken.getToken());
                body.put("success", true);
            } else {
                for (String field : parameters.getString("fields", "id").split(",")) {
                    field = field.trim();
                    if (field.equals("id")) {
                        body.put("id", accessToken.getUserId());
                    } else if (field.equals("picture") && user.containsKey(field)) {
                        body.put("picture", new JSONObject().put("data", new JSONObject().put("url", user.getString(field))));
                    } else if (user.containsKey(field)) {
                        body.put(field, user.getString(field));
                    }
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return new GraphResponse(body, null);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}

package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service's account: a saved account as the JSON object it was stored
 * as. The sign-in service itself is not rebuilt.
 */
public class GoogleSignInAccount {
    private final JSONObject json;

    private GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    /** Parses a saved account; throws JSONException when the text is not a JSON object. */
    public static GoogleSignInAccount m(String encoded) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(encoded));
    }
}

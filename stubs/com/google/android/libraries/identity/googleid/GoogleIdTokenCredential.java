// Stand-in for the Google ID token credential, see androidx.credentials.CredentialManager.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

public final class GoogleIdTokenCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "google-id-token";
    public static final String BUNDLE_KEY_ID_TOKEN = "id-token";
    private final String idToken;

    private GoogleIdTokenCredential(String idToken) { this.idToken = idToken; }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        // Throws IllegalArgumentException here, where the library throws
        // GoogleIdTokenParsingException.
        if (idToken == null) throw new IllegalArgumentException("no id token");
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() { return idToken; }
}

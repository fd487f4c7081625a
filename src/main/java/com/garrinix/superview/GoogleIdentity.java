/*
 * Looks up the site's Google sign-in settings over HTTP, checks the client id, then asks the
 * platform credential manager for a Google ID token and passes either {"idToken": ...} or an error
 * code to the reply callback. signIn does the network fetch on activity.io and hops back to the UI
 * thread, where request starts the credential call with callbacks on the main executor. The
 * pending signal is the state the steps share: signIn sets it, and cancel or whichever path
 * replies clears it.
 */
package com.garrinix.superview;

import android.os.CancellationSignal;

import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * At most one sign-in runs at a time; every path that sends a reply also clears pending if it is
 * still its own, so a later call can start.
 */
final class GoogleIdentity {
    /**
     * Each completion path reads and clears this from the UI thread, through runOnUiThread or the
     * main executor.
     */
    private CancellationSignal pending;

    /**
     * Clearing pending here lets a new signIn start at once; the pending == signal checks stop the
     * old flow from clearing the new flow's signal later.
     */
    void cancel() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
    }

    void signIn(MainActivity activity, BiConsumer<JSONObject, String> reply) {
        // A second call while one is running gets "busy" and leaves the first untouched.
        if (pending != null) {
            reply.accept(null, "busy");
            return;
        }
        CancellationSignal signal = new CancellationSignal();
        pending = signal;
        activity.io.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(
                    activity.policy.url("/api/auth/google/config")
                ).openConnection();
                // Redirects are not followed, so a 3xx reply fails the 200 check below and ends as
                // google-unconfigured.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(8_000);
                connection.setReadTimeout(8_000);
                connection.setRequestProperty("User-Agent", activity.userAgent());
                if (connection.getResponseCode() != 200) throw new IllegalStateException();
                byte[] response;
                try (InputStream input = connection.getInputStream()) {
                    // Caps the body at 16384 bytes; a larger body throws input-too-large, which
                    // the catch below turns into google-unconfigured.
                    response = BoundedInput.read(input, 16 * 1024);
                }
                JSONObject config = new JSONObject(new String(response, StandardCharsets.UTF_8));
                // For example {"enabled":false,"clientId":"abc.apps.googleusercontent.com"} yields
                // an empty string, which fails the pattern, as does a missing clientId.
                String clientId = config.optBoolean("enabled") ? config.optString("clientId") : "";
                // Only accept a well-formed OAuth web client id.
                if (!clientId.matches("[A-Za-z0-9._-]+\\.apps\\.googleusercontent\\.com")) {
                    throw new IllegalStateException();
                }
                activity.runOnUiThread(() -> {
                    // Checked on the UI thread because cancel may have run, or the activity may be
                    // closing, while the fetch was in flight.
                    if (signal.isCanceled() || activity.isFinishing()) {
                        if (pending == signal) pending = null;
                        reply.accept(null, "canceled");
                        return;
                    }
                    request(activity, signal, clientId, reply);
                });
            } catch (Exception ex) {
                // Network, status, parse and validation failures all map to this single code.
                activity.runOnUiThread(() -> {
                    if (pending == signal) pending = null;
                    reply.accept(null, "google-unconfigured");
                });
            } finally {
                // Runs on both the success and the failure path, after the reply has been posted.
                if (connection != null) connection.disconnect();
            }
        });
    }

    private void request(MainActivity activity, CancellationSignal signal, String clientId, BiConsumer<JSONObject, String> reply) {
        GetSignInWithGoogleOption option = new GetSignInWithGoogleOption.Builder(clientId).build();
        GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(option).build();
        CredentialManager.create(activity).getCredentialAsync(
            activity,
            request,
            signal,
            ContextCompat.getMainExecutor(activity),
            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onResult(GetCredentialResponse response) {
                    // Cleared before parsing, so a parse failure still frees the slot for a later
                    // call.
                    if (pending == signal) pending = null;
                    try {
                        Credential credential = response.getCredential();
                        // Only a custom credential of the Google ID token type is accepted; any
                        // other credential ends as google-failed.
                        if (!(credential instanceof CustomCredential)
                            || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                            throw new IllegalStateException();
                        }
                        String idToken = GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken();
                        reply.accept(new JSONObject().put("idToken", idToken), null);
                    } catch (Exception ex) {
                        reply.accept(null, "google-failed");
                    }
                }

                @Override public void onError(GetCredentialException exception) {
                    if (pending == signal) pending = null;
                    // A dismissal maps to "canceled", and every other credential error maps to
                    // google-unavailable.
                    reply.accept(null, exception instanceof GetCredentialCancellationException
                        ? "canceled"
                        : "google-unavailable");
                }
            }
        );
    }
}

// Stand-in for androidx.credentials.CredentialManager and the Sign in with Google provider behind
// it: a sign-in service, not rebuilt here. The real library resolves, but under Robolectric the
// framework credential service that it calls never answers. This one answers on the given
// executor: a cancelled signal gives GetCredentialCancellationException; a Sign in with Google
// option gives a Google ID token credential whose token is made from the requested client id, so
// a run shows which client the app asked for.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public final class CredentialManager {
    private CredentialManager() {}

    public static CredentialManager create(Context context) { return new CredentialManager(); }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal signal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            if (signal != null && signal.isCanceled()) {
                callback.onError(new GetCredentialCancellationException());
                return;
            }
            for (CredentialOption option : request.getCredentialOptions()) {
                if (option instanceof GetSignInWithGoogleOption google) {
                    Bundle data = new Bundle();
                    data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, "stand-in-id-token." + google.getServerClientId());
                    callback.onResult(new GetCredentialResponse(
                        new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)));
                    return;
                }
            }
            callback.onError(new GetCredentialException("no-credential"));
        });
    }
}

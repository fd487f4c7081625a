// Stand-in for androidx.credentials.exceptions.GetCredentialCancellationException, see
// CredentialManager.
package androidx.credentials.exceptions;

public final class GetCredentialCancellationException extends GetCredentialException {
    /**
     * The message is fixed here; the library's no-argument constructor leaves it null.
     */
    public GetCredentialCancellationException() { super("canceled"); }
}

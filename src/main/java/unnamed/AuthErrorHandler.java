/*
 * An RxJava mapping step that hands an authentication response to the repository's error check,
 * with no context, and returns the same response unchanged.
 */
package unnamed;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/** Checks the status of an authentication answer (a nonzero status throws) and passes it on. */
public final class AuthErrorHandler implements Function<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>, NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>> {
    public final int kind;
    public final NumeraAccountRepository repository;

    public AuthErrorHandler(int kind, NumeraAccountRepository repository) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> apply(NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> response) {
        // This method neither reads nor alters the response, so only what handleErrorStatus does
        // with an error status can stop the chain here.
        repository.handleErrorStatus(response, null);
        return response;
    }
}

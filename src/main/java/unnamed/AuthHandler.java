package unnamed;

import android.content.Context;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

import kotlinx.coroutines.CoroutineScope;

/**
 * Applies the answer to an authentication: wipes the previous user's data on a user change,
 * stores the new token and account, and answers whether a token came back.
 */
public final class AuthHandler implements Function<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>, Boolean> {
    public final NumeraAccountRepository repository;
    public final CoroutineScope scope;
    public final Context context;
    public final boolean changeUser;
    public final boolean isSignIn;

    public AuthHandler(NumeraAccountRepository repository, CoroutineScope scope, Context context, boolean changeUser, boolean isSignIn) {
        this.repository = repository;
        this.scope = scope;
        this.context = context;
        this.changeUser = changeUser;
        this.isSignIn = isSignIn;
    }

    @Override
    public Boolean apply(NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> response) {
        Logger2.info("Authentication answer, status %d, sign-in %b", response.getStatus(), isSignIn);
        return repository.applyAuthenticationResult(scope, context, response, changeUser);
    }
}

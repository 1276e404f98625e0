package unnamed;

import kotlinx.coroutines.CoroutineScope;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;
import com.torvodor.app.ui.account.RegistrationActivity;

import io.reactivex.functions.Function;

/**
 * Applies the answer to a registration: the service signs the new account in, so its token and
 * account details are stored as after an authentication (no user change). Answers whether a
 * token came back.
 */
public final class RegisterHandler implements Function<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>, Boolean> {
    public final NumeraAccountRepository repository;
    public final NumeraWebApi.RegisterParameters parameters;
    public final CoroutineScope scope;
    public final RegistrationActivity activity;

    public RegisterHandler(NumeraAccountRepository repository, NumeraWebApi.RegisterParameters parameters, CoroutineScope scope, RegistrationActivity activity) {
        this.repository = repository;
        this.parameters = parameters;
        this.scope = scope;
        this.activity = activity;
    }

    @Override
    public Boolean apply(NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> response) {
        Logger2.info("Registration answer for %s, status %d", parameters.country, response.getStatus());
        return repository.applyAuthenticationResult(scope, activity, response, false);
    }
}

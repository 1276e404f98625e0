package unnamed;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/**
 * Logs the service's answer to a sign-out and passes it on. The previous token is being signed
 * out, so a token error must not clear the current one: no status throws here.
 */
public final class SignOutMapper implements Function<NumeraWebApi.NumeraResponse, NumeraWebApi.NumeraResponse> {
    public final int kind;
    public final NumeraAccountRepository repository;

    public SignOutMapper(int kind, NumeraAccountRepository repository) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public NumeraWebApi.NumeraResponse apply(NumeraWebApi.NumeraResponse response) {
        Logger2.info("Sign-out answered with status %d", response.getStatus());
        return response;
    }
}

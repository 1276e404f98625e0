package unnamed;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/**
 * Passes a consent answer on after the repository's status check; a nonzero status throws there.
 * kind only tells the calls apart in the log.
 */
public final class ConsentErrorMapper implements Function<NumeraWebApi.NumeraResponse, NumeraWebApi.NumeraResponse> {
    public final int kind;
    public final NumeraAccountRepository repository;

    public ConsentErrorMapper(int kind, NumeraAccountRepository repository) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public NumeraWebApi.NumeraResponse apply(NumeraWebApi.NumeraResponse response) {
        Logger2.debug("Consent response (%d): status %d", kind, response.getStatus());
        repository.handleErrorStatus(response, null);
        return response;
    }
}

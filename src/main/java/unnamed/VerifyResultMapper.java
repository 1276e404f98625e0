package unnamed;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/**
 * Checks the status of an answer (a nonzero status throws) and answers: mode 0 (date of birth),
 * whether the user is a minor; mode 1 (password change), true.
 */
public final class VerifyResultMapper implements Function<NumeraWebApi.NumeraResponse, Boolean> {
    public final NumeraAccountRepository repository;
    public final int mode;

    public VerifyResultMapper(NumeraAccountRepository repository, int mode) {
        this.repository = repository;
        this.mode = mode;
    }

    @Override
    public Boolean apply(NumeraWebApi.NumeraResponse response) {
        repository.handleErrorStatus(response, null);
        if (mode == 0) {
            return Boolean.TRUE.equals(response.getResult());
        }
        return Boolean.TRUE;
    }
}

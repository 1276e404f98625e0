package unnamed;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/**
 * Checks the status of an account answer and hands on its result: mode 0, the profile (also kept
 * as the repository's cached profile); mode 1, whether the account exists.
 */
@SuppressWarnings("rawtypes")
public final class AccountResponseMapper implements Function {
    public final NumeraAccountRepository repository;
    public final int mode;

    public AccountResponseMapper(NumeraAccountRepository repository, int mode) {
        this.repository = repository;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        NumeraWebApi.NumeraResponse response = (NumeraWebApi.NumeraResponse) value;
        repository.handleErrorStatus(response, null);
        Object result = response.getResult();
        if (mode == 0) {
            repository.profileCache.set((com.torvodor.app.network.NetworkService.SessionResponse) result);
            return result;
        }
        return Boolean.TRUE.equals(result);
    }
}

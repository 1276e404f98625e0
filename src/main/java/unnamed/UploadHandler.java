package unnamed;

import android.content.Context;

import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/**
 * Reads the account service's answer to a data upload. A nonzero status goes through the
 * repository's error handling (and throws); status 0 means the upload was stored.
 */
public final class UploadHandler implements Function<NumeraWebApi.NumeraResponse, Boolean> {
    public final NumeraAccountRepository repository;
    public final NumeraWebApi.UploadData.Parameters parameters;
    public final Context context;

    public UploadHandler(NumeraAccountRepository repository, NumeraWebApi.UploadData.Parameters parameters, Context context) {
        this.repository = repository;
        this.parameters = parameters;
        this.context = context;
    }

    @Override
    public Boolean apply(NumeraWebApi.NumeraResponse response) {
        repository.handleErrorStatus(response, context);
        Logger2.info("Upload accepted for domain %s", parameters.domain);
        return Boolean.TRUE;
    }
}

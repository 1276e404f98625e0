/*
 * Maps a consent call's answer inside an RxJava chain, with mode choosing the handling. Mode 0
 * hands the answer to the repository's status check and passes it on unchanged. Every other mode
 * copies the consent times from the answer's result into the repository's HIPAA, RWE and Novo
 * consent values.
 */
package unnamed;

import com.torvodor.app.network.NetworkService;
import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/**
 * Mode 0 (consent update): checks the status and passes the answer on. Mode 1 (consent status):
 * stores the consents the service holds for the user and answers SUCCESSFUL.
 */
@SuppressWarnings("rawtypes")
public final class ConsentResultMapper implements Function {
    public final NumeraAccountRepository repository;
    public final int mode;

    public ConsentResultMapper(NumeraAccountRepository repository, int mode) {
        this.repository = repository;
        this.mode = mode;
    }

    @Override
    public Object apply(Object value) {
        NumeraWebApi.NumeraResponse response = (NumeraWebApi.NumeraResponse) value;
        // Any mode other than 0 takes the restore path below.
        if (mode == 0) {
            repository.handleErrorStatus(response, null);
            return response;
        }
        ConsentsResponse consents = (ConsentsResponse) response.getResult();
        // A null result restores nothing, but the call still answers SUCCESSFUL.
        if (consents != null) {
            NumeraAccountRepository.restoreConsent("HIPAA", consents.hipaa(), repository.hipaaConsent);
            NumeraAccountRepository.restoreConsent("RWE", consents.rwe(), repository.rweConsent);
            NumeraAccountRepository.restoreConsent("Novo", consents.novo(), repository.novoConsent);
        }
        return NetworkService.ResponseStatus.SUCCESSFUL;
    }
}

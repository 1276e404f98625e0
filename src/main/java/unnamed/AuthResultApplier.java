/*
 * An RxJava flatMap step: it hands the fresh authentication response to the repository, then
 * builds an update-profile request from the repository's domain and gateway type, the new token
 * and the profile values captured at construction. The returned Single maps the service's answer:
 * it checks the status with the context, copies the returned profile into the repository's values
 * and clears the profile cache.
 */
package unnamed;

import android.content.Context;

import com.torvodor.app.network.NetworkService;
import com.torvodor.app.network.NumeraAccountRepository;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import kotlinx.coroutines.CoroutineScope;

import org.joda.time.LocalDate;

/**
 * Second step of a profile change: after the password was confirmed by a fresh authentication,
 * stores the new token and sends the changed profile. The service's answer is stored in the
 * repository's account values; the result is SUCCESSFUL, any error status throws.
 */
public final class AuthResultApplier implements Function<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>, SingleSource<NetworkService.ResponseStatus>> {
    public final NumeraAccountRepository repository;
    public final String firstName;
    public final String lastName;
    public final String country;
    public final String cultureCode;
    public final String guardianFirstName;
    public final String guardianLastName;
    public final LocalDate dob;
    public final CoroutineScope scope;
    public final Context context;

    public AuthResultApplier(NumeraAccountRepository repository, String firstName, String lastName, String country, String cultureCode, String guardianFirstName, String guardianLastName, LocalDate dob, CoroutineScope scope, Context context) {
        this.repository = repository;
        this.firstName = firstName;
        this.lastName = lastName;
        this.country = country;
        this.cultureCode = cultureCode;
        this.guardianFirstName = guardianFirstName;
        this.guardianLastName = guardianLastName;
        this.dob = dob;
        this.scope = scope;
        this.context = context;
    }

    @Override
    public SingleSource<NetworkService.ResponseStatus> apply(NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult> response) {
        // The response goes to the repository before the request is built, and getResult() must be
        // non-null here or building the parameters throws.
        repository.handleAuthenticationResult(response);
        NumeraWebApi.UpdateProfileParameters parameters = new NumeraWebApi.UpdateProfileParameters();
        parameters.domain = repository.domain;
        parameters.gatewayType = repository.gatewayType;
        // The update is authorized with the token of the authentication just received, not one
        // read back from storage.
        parameters.userToken = response.getResult().userToken;
        parameters.firstName = firstName;
        parameters.lastName = lastName;
        parameters.guardianFirstName = guardianFirstName;
        parameters.guardianLastName = guardianLastName;
        parameters.country = country;
        parameters.cultureCode = cultureCode;
        parameters.dateOfBirth = dob;
        Single<NumeraWebApi.NumeraResponse<NumeraWebApi.AuthenticationResult>> update = repository.api.updateProfile(parameters);
        // Nothing is sent until the returned Single is subscribed; this mapping then runs on the
        // service's answer.
        return update.map(answer -> {
            repository.handleErrorStatus(answer, context);
            NumeraWebApi.AuthenticationResult result = answer.getResult();
            // A null result leaves the repository's values as they were, but the cache is still
            // cleared and SUCCESSFUL returned.
            if (result != null) {
                repository.firstName.set(result.firstName);
                repository.lastName.set(result.lastName);
                repository.country.set(result.country);
                // A missing date of birth keeps the stored one, while first name, last name and
                // country are set even when the answer holds null.
                if (result.dateOfBirth != null) {
                    repository.dateOfBirth.set(result.dateOfBirth);
                }
            }
            // Runs for each answer that passes the error check, so profile data cached before the
            // change is dropped.
            repository.profileCache.clear();
            return NetworkService.ResponseStatus.SUCCESSFUL;
        });
    }
}

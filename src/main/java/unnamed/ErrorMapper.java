/*
 * Maps each web API response to a NetworkService.ResponseStatus, as a map step of an RxJava
 * stream, via ResponseStatus.fromStatus.
 */
package unnamed;

import com.torvodor.app.network.NetworkService;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/** Turns the service's status of a request into a ResponseStatus. */
public final class ErrorMapper implements Function<NumeraWebApi.NumeraResponse, NetworkService.ResponseStatus> {
    public final int kind;

    public ErrorMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public NetworkService.ResponseStatus apply(NumeraWebApi.NumeraResponse response) {
        // Only the response's status is read; nothing else in the response affects the result.
        return NetworkService.ResponseStatus.fromStatus(response.getStatus());
    }
}

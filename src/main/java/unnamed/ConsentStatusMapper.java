/*
 * Used as an RxJava map step, this turns a consent call's answer into a
 * NetworkService.ResponseStatus through ResponseStatus.fromStatus. Only the answer's numeric
 * status is read.
 */
package unnamed;

import com.torvodor.app.network.NetworkService;
import com.torvodor.app.network.NumeraWebApi;

import io.reactivex.functions.Function;

/** Turns the service's status of a consent call into a ResponseStatus. */
public final class ConsentStatusMapper implements Function<NumeraWebApi.NumeraResponse, NetworkService.ResponseStatus> {
    public final int kind;

    public ConsentStatusMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public NetworkService.ResponseStatus apply(NumeraWebApi.NumeraResponse response) {
        return NetworkService.ResponseStatus.fromStatus(response.getStatus());
    }
}

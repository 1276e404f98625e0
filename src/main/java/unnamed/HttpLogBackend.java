package unnamed;

import java.io.IOException;
import java.io.Writer;
import java.net.URL;

/**
 * The HTTP side of the log-event uploader: a request is POSTed gzip-compressed as JSON
 * (DispatchAdapter.apply kind 0 sends it), the answer gives the status, an optional redirect and
 * how long to wait before the next upload.
 */
public final class HttpLogBackend {
    /** Writes a request body. */
    public interface Encoder {
        void encode(Writer writer, Object body) throws IOException, BodyEncodingException;
    }

    /** Encodes a body as JSON with Gson. */
    public static final Encoder JSON_ENCODER = (writer, body) -> {
        try {
            new com.google.gson.Gson().toJson(body, writer);
            writer.flush();
        } catch (com.google.gson.JsonIOException e) {
            throw new BodyEncodingException("Couldn't encode request body", e);
        }
    };

    public final int readTimeout;
    public final Encoder requestEncoder;

    public HttpLogBackend(int readTimeout, Encoder requestEncoder) {
        this.readTimeout = readTimeout;
        this.requestEncoder = requestEncoder;
    }

    /** One upload: where to send it, the API key (may be null) and the body. */
    public static final class Request {
        public final URL url;
        public final String apiKey;
        public final Object body;

        public Request(URL url, String apiKey, Object body) {
            this.url = url;
            this.apiKey = apiKey;
            this.body = body;
        }
    }

    /** The answer: HTTP status, the redirect location (or null), the wait before the next upload. */
    public static final class Response {
        public final int code;
        public final URL redirect;
        public final long nextRequestMillis;

        public Response(int code, URL redirect, long nextRequestMillis) {
            this.code = code;
            this.redirect = redirect;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}

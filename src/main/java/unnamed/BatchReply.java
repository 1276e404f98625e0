package unnamed;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

/** The uploader's answer body: how long to wait before the next upload ("nextRequestWaitMillis", a number or a numeric text). */
public final class BatchReply {
    public final long waitMillis;

    public BatchReply(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    /** Reads the JSON answer; a missing field means no wait (0). */
    public static BatchReply parse(Reader reader) throws IOException {
        JsonReader json = new JsonReader(reader);
        long wait = 0L;
        json.beginObject();
        while (json.hasNext()) {
            if ("nextRequestWaitMillis".equals(json.nextName())) {
                wait = json.nextLong();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return new BatchReply(wait);
    }
}

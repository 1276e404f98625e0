package testsupport;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvodor.app.network.NumeraWebApi;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import unnamed.AppPreferences;

/**
 * A user with an account at the account service stand-in, signed in on this phone: the account is
 * registered at the stand-in (as another phone would have done) and its session token is stored as
 * the app stores a signed-in user's token, so the app's calls to the service are accepted.
 */
public final class SignedInUser {
    private SignedInUser() {
    }

    /** Registers a new account and signs it in on the app; the e-mail of the account. */
    public static String signIn(Context context) {
        StandIns.connect(context);
        String email = "user-" + UUID.randomUUID() + "@example.com";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", "Passw0rd!");
        body.addProperty("firstName", "Test");
        body.addProperty("lastName", "User");
        body.addProperty("country", "DE");
        body.addProperty("dateOfBirth", "1980-01-01");
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(StandIns.account().baseUrl() + NumeraWebApi.PATH_REGISTER).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String token = JsonParser.parseString(answer).getAsJsonObject()
                    .getAsJsonObject("result").get("userToken").getAsString();
            AppPreferences.Companion.setUserToken(context, token);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return email;
    }
}

/*
 * Stand-in for the account/cloud service behind the account repository (NumeraWebApi): a small
 * HTTP server on localhost, started in-process on a free port, that keeps its accounts in memory.
 * It is not part of the app; the start command and the tests start it and point the app at it.
 */
package com.torvodor.app.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the calls of NumeraWebApi. Every answer is {"status": n, "result": ...}; status 0 is
 * success, the other statuses are those the repository's error handling knows (5 invalid token,
 * 11 duplicate user, 25 wrong password, 27 no such user, 30 invalid registration). Registration,
 * authentication, profile changes, password change and reset work on the stored accounts;
 * consent answers, sign-outs, uploads and password resets are recorded. While failing is set,
 * every call is answered with HTTP 500.
 */
public final class AccountServiceStandIn {

    /** Age from which a user is an adult. */
    public static final int AGE_OF_MAJORITY = 18;

    /** One account as the service stores it. */
    public static final class Account {
        public String accountId;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String guardianFirstName;
        public String guardianLastName;
        public String country;
        public String dateOfBirth;
        public String domainData;
        public String activeDevice;
        public boolean crmAgreement;
        public boolean contactAccepted;
        public Long hipaa;
        public Long rwe;
        public Long novo;
    }

    /** One recorded call: its path, the account it was for and its parameters. */
    public static final class Call {
        public final String path;
        public final String email;
        public final JsonObject parameters;

        Call(String path, String email, JsonObject parameters) {
            this.path = path;
            this.email = email;
            this.parameters = parameters;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private volatile boolean failing;

    private AccountServiceStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of the loopback interface. */
    public static AccountServiceStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AccountServiceStandIn standIn = new AccountServiceStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** Starts a server and makes it the account service of the app running in context. */
    public static AccountServiceStandIn startFor(Context context) throws IOException {
        AccountServiceStandIn standIn = start();
        NetworkClient.setBaseUrl(context, standIn.baseUrl());
        return standIn;
    }

    /** Runs the server until the process ends and prints its base URL. */
    public static void main(String[] args) throws IOException {
        AccountServiceStandIn standIn = start();
        System.out.println(standIn.baseUrl());
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, every call fails with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    /** The recorded calls to path, oldest first. */
    public synchronized List<Call> calls(String path) {
        List<Call> result = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                result.add(call);
            }
        }
        return Collections.unmodifiableList(result);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (failing) {
                send(exchange, 500, "{}");
                return;
            }
            String body = read(exchange.getRequestBody());
            JsonElement parsed = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject parameters = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            JsonObject answer;
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), parameters);
            }
            if (answer == null) {
                send(exchange, 404, "{}");
            } else {
                send(exchange, 200, gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{}");
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the service ----

    private static String text(JsonObject parameters, String name) {
        JsonElement value = parameters.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean flag(JsonObject parameters, String name) {
        JsonElement value = parameters.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static JsonObject status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    private static JsonObject result(JsonElement result) {
        JsonObject answer = status(0);
        answer.add("result", result);
        return answer;
    }

    private Account byToken(JsonObject parameters) {
        String email = tokens.get(text(parameters, "userToken"));
        return email == null ? null : accounts.get(email);
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.email.toLowerCase());
        return token;
    }

    private JsonObject consents(Account account) {
        JsonObject consents = new JsonObject();
        consents.addProperty("hipaa", account.hipaa);
        consents.addProperty("rwe", account.rwe);
        consents.addProperty("novo", account.novo);
        return consents;
    }

    private JsonObject authenticationResult(Account account, String token) {
        JsonObject result = new JsonObject();
        result.addProperty("userToken", token);
        result.addProperty("accountId", account.accountId);
        result.addProperty("email", account.email);
        result.addProperty("firstName", account.firstName);
        result.addProperty("lastName", account.lastName);
        result.addProperty("country", account.country);
        result.addProperty("dateOfBirth", account.dateOfBirth);
        result.addProperty("domainData", account.domainData);
        result.add("consents", consents(account));
        return result;
    }

    private JsonObject answer(String path, JsonObject parameters) {
        Account caller = byToken(parameters);
        String named = text(parameters, "userName") != null ? text(parameters, "userName") : text(parameters, "email");
        calls.add(new Call(path, caller != null ? caller.email : named, parameters));
        switch (path) {
            case NumeraWebApi.PATH_AUTHENTICATE: {
                Account account = account(text(parameters, "userName"));
                if (account == null) {
                    return status(27);
                }
                if (!account.password.equals(text(parameters, "password"))) {
                    return status(25);
                }
                account.activeDevice = text(parameters, "applicationId");
                return result(authenticationResult(account, newToken(account)));
            }
            case NumeraWebApi.PATH_REGISTER: {
                String email = text(parameters, "email");
                String password = text(parameters, "password");
                if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                    return status(30);
                }
                if (account(email) != null) {
                    return status(11);
                }
                Account account = new Account();
                account.accountId = UUID.randomUUID().toString();
                account.email = email.trim();
                account.password = password;
                account.firstName = text(parameters, "firstName");
                account.lastName = text(parameters, "lastName");
                account.guardianFirstName = text(parameters, "guardianFirstName");
                account.guardianLastName = text(parameters, "guardianLastName");
                account.country = text(parameters, "country");
                account.dateOfBirth = text(parameters, "dateOfBirth");
                account.crmAgreement = flag(parameters, "crmAgreement");
                JsonElement consents = parameters.get("consents");
                account.contactAccepted = consents != null && consents.isJsonObject() && flag(consents.getAsJsonObject(), "contactAccepted");
                account.activeDevice = text(parameters, "applicationId");
                accounts.put(account.email.toLowerCase(), account);
                return result(authenticationResult(account, newToken(account)));
            }
            case NumeraWebApi.PATH_SIGN_OUT: {
                String token = text(parameters, "userToken");
                return tokens.remove(token) != null ? status(0) : status(5);
            }
            case NumeraWebApi.PATH_CHANGE_PASSWORD: {
                if (caller == null) {
                    return status(5);
                }
                caller.password = text(parameters, "password");
                return status(0);
            }
            case NumeraWebApi.PATH_RESET_PASSWORD: {
                Account account = account(text(parameters, "email"));
                if (account == null) {
                    return status(27);
                }
                // The new password is what the service would send by e-mail; the reset call is
                // recorded with it.
                account.password = "Reset" + UUID.randomUUID().toString().substring(0, 8) + "1";
                parameters.addProperty("newPassword", account.password);
                return status(0);
            }
            case NumeraWebApi.PATH_CHECK_ACCOUNT:
                return result(new com.google.gson.JsonPrimitive(account(text(parameters, "userName")) != null));
            case NumeraWebApi.PATH_GET_PROFILE: {
                if (caller == null) {
                    return status(5);
                }
                JsonObject profile = new JsonObject();
                profile.addProperty("accountId", caller.accountId);
                profile.addProperty("email", caller.email);
                profile.addProperty("firstName", caller.firstName);
                profile.addProperty("lastName", caller.lastName);
                profile.addProperty("parentFirstName", caller.guardianFirstName == null ? "" : caller.guardianFirstName);
                profile.addProperty("parentLastName", caller.guardianLastName == null ? "" : caller.guardianLastName);
                profile.addProperty("country", caller.country);
                profile.addProperty("dateOfBirth", caller.dateOfBirth);
                profile.addProperty("ageOfMajority", AGE_OF_MAJORITY);
                return result(profile);
            }
            case NumeraWebApi.PATH_UPDATE_PROFILE: {
                if (caller == null) {
                    return status(5);
                }
                caller.firstName = text(parameters, "firstName");
                caller.lastName = text(parameters, "lastName");
                caller.guardianFirstName = text(parameters, "guardianFirstName");
                caller.guardianLastName = text(parameters, "guardianLastName");
                if (text(parameters, "country") != null) {
                    caller.country = text(parameters, "country");
                }
                if (text(parameters, "dateOfBirth") != null) {
                    caller.dateOfBirth = text(parameters, "dateOfBirth");
                }
                return result(authenticationResult(caller, text(parameters, "userToken")));
            }
            case NumeraWebApi.PATH_UPDATE_DOMAIN_DATA: {
                if (caller == null) {
                    return status(5);
                }
                caller.domainData = text(parameters, "domainData");
                JsonObject data = new JsonObject();
                data.addProperty("userToken", text(parameters, "userToken"));
                return result(data);
            }
            case NumeraWebApi.PATH_VERIFY_DOB: {
                String date = text(parameters, "dateOfBirth");
                if (date == null || date.length() != 8) {
                    return status(30);
                }
                org.joda.time.LocalDate birth = new org.joda.time.LocalDate(
                        Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(6, 8)));
                int age = org.joda.time.Years.yearsBetween(birth, org.joda.time.LocalDate.now()).getYears();
                return result(new com.google.gson.JsonPrimitive(age < AGE_OF_MAJORITY));
            }
            case NumeraWebApi.PATH_CONSENT_STATUS:
                return caller == null ? status(5) : result(consents(caller));
            case NumeraWebApi.PATH_UPDATE_CONSENT: {
                if (caller == null) {
                    return status(5);
                }
                // The time of the answer is kept for an acceptance; a refusal clears it.
                Long time = flag(parameters, "consent") ? System.currentTimeMillis() : null;
                String type = text(parameters, "type");
                if (unnamed.AgreementType.HIPAA.getKey().equals(type)) {
                    caller.hipaa = time;
                } else if (unnamed.AgreementType.REAL_WORLD_EVIDENCE.getKey().equals(type)) {
                    caller.rwe = time;
                } else if (unnamed.AgreementType.NOVO_PRODUCT_SHARING.getKey().equals(type)) {
                    caller.novo = time;
                }
                return status(0);
            }
            case NumeraWebApi.PATH_UPLOAD:
                return caller == null ? status(5) : status(0);
            default:
                return null;
        }
    }
}

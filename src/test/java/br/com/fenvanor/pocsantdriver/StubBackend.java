/*
 * Runs the Node stub server as a child process and gives tests HTTP helpers against it on
 * localhost:3000. The helpers cover raw POSTs, a dump of the stub's state, lookups of drivers and
 * reports in that dump, and seeding of drivers and reports. A single process is kept in a static
 * field and replaced on each restart. waitFor is the polling loop that lets the Robolectric main
 * looper deliver the app's results, and announceUntilShown builds on it.
 */
package br.com.fenvanor.pocsantdriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.fenvanor.pocsantdriver.models.Auth;
import br.com.fenvanor.pocsantdriver.web.login.LoginWebServiceHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.function.IntPredicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the stub backend (node stubs/server.js) afresh for each test, and talks to it as the tests need.
 */
public class StubBackend {

    /**
     * Holds the one running stub. restart destroys it before starting the next one, and the
     * shutdown hook destroys the last one when the JVM exits.
     */
    private static Process server;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
    }

    /** Starts the stub afresh, and signs the previous test's driver out of Auth. */
    public static void restart() throws Exception {
        // Destroying and then waiting for exit ensures the old process is gone, with its port
        // released, before the new one binds port 3000.
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
        // Merging stderr into stdout makes a startup error show up as the line quoted in the
        // failure message.
        server = new ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The first output line is read blocking. It must contain "listening", so no request is
        // sent before the stub accepts connections.
        String line = output.readLine();
        if (line == null || !line.contains("listening")) {
            fail("stub backend did not start: " + line);
        }
        // Keeps reading the rest of the output so the child never stalls on a full pipe. Because
        // the thread is a daemon, it never keeps the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (output.readLine() != null) { }
            } catch (IOException ignored) { }
        });
        drain.setDaemon(true);
        drain.start();
        Auth.setUser(null);
    }

    /** POSTs to the stub with the given query values (name, value, ...) and returns its JSON answer. */
    public static String post(String path, Object... query) throws Exception {
        StringBuilder url = new StringBuilder("http://localhost:3000/").append(path).append('?');
        for (int i = 0; i < query.length; i += 2) {
            url.append(query[i]).append('=').append(URLEncoder.encode(String.valueOf(query[i + 1]), "UTF-8")).append('&');
        }
        return request("POST", url.toString());
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(request("GET", "http://localhost:3000/stub/state"));
    }

    public static JSONObject driver(String id) throws Exception {
        return find(state().getJSONArray("drivers"), "_id", id);
    }

    /**
     * find compares the values as strings, so the int notificationId matches the text of the JSON
     * number.
     */
    public static JSONObject report(int notificationId) throws Exception {
        return find(state().getJSONArray("reports"), "notificationId", notificationId);
    }

    /** Stores a driver in the stub and signs it in through the app's own login call; returns its id. */
    public static String signIn() throws Exception {
        post("stub/drivers", "email", "driver@sant.br", "password", "secret", "name", "Motorista");
        // Uses the same login call LoginActivity makes, so Auth holds the driver exactly as after
        // a real sign-in. The call runs on the test thread.
        new LoginWebServiceHandler().doLogin("driver@sant.br", "secret");
        return Auth.getUser().getId();
    }

    public static int createReport(String driverId) throws Exception {
        // Every report gets the same title, message and addresses, which the tests assert. The
        // stub's notificationId is returned.
        return new JSONObject(post("stub/reports", "driverId", driverId, "title", "Passageiro aguardando",
                "message", "Portão 2", "address", "Rua A, 10", "paxAddress", "Rua B, 20")).getInt("notificationId");
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each round runs the pending main-looper tasks, checks the condition, and then sleeps 20
        // ms to let background threads progress, for up to 15000 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, such as an AsyncTask's onPostExecute, which
            // would otherwise not run while the test thread is waiting.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Announces a new report for the driver each second until the app shows the reports announced
     * so far: one announced while the app's socket still connects is lost. Returns how many.
     */
    public static int announceUntilShown(String what, String driverId, IntPredicate shown) throws Exception {
        // One-element arrays let the lambda update counters across calls, because it can capture
        // only effectively final locals.
        int[] created = {0};
        long[] next = {0};
        waitFor(what, () -> {
            // Requiring created > 0 stops an empty list from passing before anything was
            // announced. For example, if 3 are announced and the first is lost, the list shows 2
            // and does not match. The 4th announcement then makes the app reload, the list shows
            // 4, and the wait ends.
            if (created[0] > 0 && shown.test(created[0])) {
                return true;
            }
            if (System.currentTimeMillis() > next[0]) {
                createReport(driverId);
                created[0]++;
                next[0] = System.currentTimeMillis() + 1000;
            }
            return false;
        });
        return created[0];
    }

    /**
     * Returns the first element whose optString(key) equals the value as text, or null when none
     * matches.
     */
    private static JSONObject find(JSONArray array, String key, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(value).equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String request(String method, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Only the body of a successful answer is read. For an error status, getInputStream throws
        // an IOException, which fails the calling test.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder body = new StringBuilder();
        // The lines are joined without separators, which keeps the JSON parseable.
        for (String line; (line = reader.readLine()) != null; ) {
            body.append(line);
        }
        reader.close();
        return body.toString();
    }
}

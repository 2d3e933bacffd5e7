/*
 * Drives MainActivity under Robolectric with an intent that carries four Shamir shares of a known
 * secret (threshold three) and checks what the screen and toasts show. One test reads the rebuilt
 * text and one starts from an empty intent. A third points the activity at a local HTTP server and
 * collects each posted body, then repeats against a port with no listener to get the failure
 * toast. Waiting goes through await, which idles the main looper so that queued main-thread work
 * such as toasts gets to run.
 */
package ca.galdanex.cs858shamirclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import ca.galdanex.cs858shamirclient.shamir.Shamir;
import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A prime just above 2^200, used for splitting here and passed to the activity as the "prime"
     * extra.
     */
    private static final BigInteger PRIME = BigInteger.ONE.shiftLeft(200).nextProbablePrime();
    private static final BigInteger[][] SHARES = Shamir.split("open sesame", 3, 4, PRIME);

    private static Intent shares() {
        String[] values = new String[SHARES.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = SHARES[i][1].toString();
        }
        return new Intent().putExtra("data", values).putExtra("prime", PRIME);
    }

    private static void transmitTo(String url) {
        Robolectric.buildActivity(MainActivity.class,
                shares().putExtra("transmit", true).putExtra("url", url)).setup().pause().resume();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), running pending main-looper tasks each
     * round; the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheRebuiltSecret() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shares()).setup().get();
        TextView result = activity.findViewById(R.id.resultText);
        assertEquals("open sesame", result.getText().toString());
        assertEquals("No senderino", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsWithoutShares() {
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        assertEquals("No packagerino", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postsEachShareAndToastsTheAnswer() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps only the first form field, the one expected to carry userId.
            bodies.add(new String(exchange.getRequestBody().readAllBytes()).split("&")[0]);
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Set<String> expected = new HashSet<>();
        for (BigInteger[] share : SHARES) {
            // The intent carries only y values, so these match only if the activity pairs each
            // value with the same x that split gave it.
            expected.add("userId=client-" + share[0] + "-" + share[1]);
        }
        try {
            transmitTo("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            await(() -> expected.equals(new HashSet<>(bodies))
                    && "It's ya boi, gr8 succeed".equals(ShadowToast.getTextOfLatestToast()));
            // Comparing as sets hides repeats, so after a short grace period the raw count must
            // still equal the share count, catching any extra post.
            Thread.sleep(500);
            assertEquals(SHARES.length, bodies.size());
        } finally {
            server.stop(0);
        }
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // next post is refused and the failure toast is expected.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        transmitTo("http://127.0.0.1:" + closedPort + "/");
        await(() -> "It's ya boi, it failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}

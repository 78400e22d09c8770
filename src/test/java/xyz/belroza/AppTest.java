package xyz.belroza;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import stubs.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its manifest starts it, with the stand-in servers from stubs/ running before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Starts the stand-ins once, in a JVM of their own (JDK's TLS server does not run inside
     * Robolectric's sandbox), and waits for them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        if (System.getProperty("stubs.started") == null) {
            Process stubs = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    "target/test-classes", StubServer.class.getName()).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(stubs::destroy));
            System.setProperty("stubs.started", "true");
        }
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    /**
     * LocalBroadcastManager outlives a test's app and keeps its receiver, so the app stops
     * listening when its test ends.
     */
    @After
    public void stopListening() {
        app().开启 = false;
    }

    static VoiceAssistantApp app() {
        return (VoiceAssistantApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Listening on, local speech, and the region that the stand-in has weather for.
     */
    static void listening() {
        app().开启 = true;
        app().本地 = true;
        app().省 = "广东";
        app().市 = "深圳";
        app().区 = "南山区";
    }

    static <T extends android.app.Activity> ActivityController<T> open(Class<T> activity) {
        return Robolectric.buildActivity(activity, new Intent(app(), activity)).setup();
    }

    /**
     * Runs the main looper until the condition holds; network answers arrive on other threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean toastShown(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.showedToast(text);
    }

    /**
     * A proxy for http and https (a tunnel with the stand-ins' certificate), for answers a test
     * chooses.
     */
    static MockWebServer proxy(Function<RecordedRequest, MockResponse> answer) throws Exception {
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stubs/server.jks")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        MockWebServer server = new MockWebServer();
        server.useHttps(tls.getSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "CONNECT".equals(request.getMethod()) ? peek() : answer.apply(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", server.getHostName());
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    static void noProxy(MockWebServer server) throws Exception {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.shutdown();
    }
}

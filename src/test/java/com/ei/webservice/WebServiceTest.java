package com.ei.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.e_i.presse.AppTestSupport;
import com.ei.containers.Date;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.utils.WebServiceUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** WebService's request building, against an HTTP server of the test's own that records what it receives. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private static HttpServer server;
    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static volatile int status = 200;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.backend();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " | "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " | " + body.toString("UTF-8"));
            byte[] answer = "bonjour".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void forgetPicasso() throws Exception {
        AppTestSupport.forgetPicasso();
        status = 200;
        received.clear();
    }

    /** A service of the app's kind: it reads the answer and tells its listener. */
    static class TestService extends WebService implements WebServiceListener {
        final HTTP_METHOD method;
        String answer;
        WebServiceException error;
        boolean finished;

        TestService(String url, HTTP_METHOD method) {
            super(url, null);
            this.method = method;
        }

        @Override public String getBaseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
        @Override public boolean needsAuthentication() { return false; }
        @Override public HTTP_METHOD getHttpMethod() { return method; }
        @Override public WebServiceListener getWsListener() { return this; }

        @Override
        public boolean parseResponse(InputSource inputStream) {
            try (Reader reader = new java.io.InputStreamReader(inputStream.getByteStream(), inputStream.getEncoding())) {
                StringBuilder text = new StringBuilder();
                for (int c; (c = reader.read()) != -1; ) {
                    text.append((char) c);
                }
                answer = text.toString();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override public void onError(WebServiceException exception, WebService webService) { error = exception; }
        @Override public void onServiceFinished(WebService webService) { finished = true; }
        @Override public void onServiceStarted(WebService webService) { }

        TestService run() throws InterruptedException {
            Thread thread = new Thread(this::startSynchronous);
            thread.start();
            thread.join(10000);
            return this;
        }
    }

    @Test
    public void completeUrlPutsResourceIdsAfterTheirKeyAndKeepsTheQuery() {
        assertEquals("http://h/articles", WebServiceUtils.getCompleteURL("http://h", "/articles", new ArrayList<>()));
        assertEquals("http://h/users/42/comments?page=2", WebServiceUtils.getCompleteURL("http://h",
                "/users/comments?page=2", Arrays.asList(new Pair<>("users", "42"))));
        assertEquals("http://h/articles/7/rubriques/3/comments", WebServiceUtils.getCompleteURL("http://h",
                "/comments", Arrays.asList(new Pair<>("articles", "7"), new Pair<>("rubriques", "3"))));
        // no base url: the url given is used as it is
        assertEquals("http://old/ws", WebServiceUtils.getCompleteURL(null, "http://old/ws", new ArrayList<>()));
    }

    @Test
    public void getSendsItsParametersInTheQueryAndPostInAFormBody() throws Exception {
        TestService get = new TestService("/search", WebService.HTTP_METHOD.GET);
        get.addParameter("q", "nancy centre");
        get.addParameter("empty", "");
        get.addRessourceIdentifier("rubrique", "12");
        get.addRessourceIdentifier("skipped", "");
        get.run();
        assertEquals("bonjour", get.answer);
        assertTrue(get.finished);
        assertNull(get.error);
        String request = received.get(0);
        assertTrue(request, request.startsWith("GET /rubrique/12/search?"));
        assertTrue(request, request.contains("q=nancy%20centre") && request.contains("_media=AN"));
        assertFalse(request, request.contains("empty") || request.contains("skipped"));
        assertTrue(request, request.endsWith(" | "));

        TestService post = new TestService("/account", WebService.HTTP_METHOD.POST);
        post.addParameter("email", "lecteur@est.fr");
        post.addParameter("since", new Date(new GregorianCalendar(2024, 2, 15, 8, 5, 9)));
        post.addOptionalUrlParameter("v", 2);
        post.run();
        assertEquals("bonjour", post.answer);
        request = received.get(1);
        assertTrue(request, request.startsWith("POST /account?v=2 | application/x-www-form-urlencoded;charset=utf-8 | "));
        assertTrue(request, request.endsWith("| email=lecteur%40est.fr&since=20240315080509&_media=AN"));
    }

    @Test
    public void aFailedAnswerReachesTheListenerAsAnError() throws Exception {
        status = 500;
        TestService service = new TestService("/account", WebService.HTTP_METHOD.POST).run();
        assertNull(service.answer);
        assertNotNull(service.error);
        assertTrue(service.error.getMessage(), service.error.getMessage().contains("500"));
        assertTrue(service.finished);
        assertFalse(service.isRunning());
    }
}

/*
 * Sends requests through the ApiService singleton to the stub server and checks what reaches the
 * callback: a decrypted init reply, a server error code, a token post carrying mixed-type values,
 * and a network failure. callback() routes onSuccess and onError into two AtomicReferences, which
 * the tests poll with TestSupport.await because replies arrive on other threads. A server runs for
 * each test, and tearDown waits for idle work, stops it and resets the singletons.
 */
package com.cyvilix.comics.now.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.model.init.ModelInit;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.PathConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stub.LogApi;
import stub.StubServer;

/** The protocol round trip: ApiService posts, the stub server answers encrypted, AESUtil decrypts. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * AtomicReference makes a value set on a network thread visible to the polling test thread.
     */
    private final AtomicReference<String> success = new AtomicReference<>();
    private final AtomicReference<Integer> error = new AtomicReference<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(context);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.awaitIdle();
        server.stop();
        TestSupport.resetSingletons();
    }

    /**
     * Each call returns a new callback, but all of them write into the same two fields.
     */
    private HttpRequest.ResultCallback callback() {
        return new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                success.set(responseString);
            }

            @Override
            public void onError(int errorCode) {
                error.set(errorCode);
            }
        };
    }

    @Test
    public void initializeDecryptsTheReplyIntoModelInit() {
        ApiService.getInstance(context).initialize(callback());
        TestSupport.await(() -> success.get() != null);

        // The decrypted reply parses into ModelInit, whose ip and splash link are built from the
        // stub server's address.
        ModelInit init = CommUtils.fromJson(success.get(), ModelInit.class);
        assertEquals(server.address(), init.getIp());
        assertFalse(init.getHotWord().isEmpty());
        assertEquals("http://" + server.address() + "/img/splash.png", init.getBeginPage().getLinkContent());
        assertEquals(3, init.getBeginPage().getAction().getType());
        assertNotNull(init.getUpgrade().getPkgName());
    }

    @Test
    public void anotherCodeThan1000ReachesOnError() {
        // Signed out: the server refuses the profile edit with its code 1003; the app reports it.
        ApiService.getInstance(context).editUserInfo("Nick", "", 1, 0, callback());
        // Waits until the error report naming userInfo/edit has been posted to the errContent log
        // endpoint before reading the code.
        TestSupport.await(() -> LogApi.received("api/log/errContent").toString().contains("userInfo/edit"));
        assertEquals(1003, (int) error.get());
    }

    @Test
    public void aPostWithAnAccountTokenSendsValuesOfAnyType() {
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", "Ann");
        // A String and an Integer in one map: postWithToken must send both, and the echoed reply
        // is checked for the nickname.
        params.put("type", 1);
        ApiService.getInstance(context).postWithToken("api/user/login", "g-ann", params, callback());
        TestSupport.await(() -> success.get() != null);
        assertTrue(success.get().contains("\"nickName\":\"Ann\""));
    }

    @Test
    public void networkFailureReachesOnErrorWithMinus100() {
        // Stopping the server first makes both the request and its error report fail, which yields
        // code -100.
        server.stop();
        ApiService.getInstance(context).initialize(callback());
        // The error report cannot be sent either: it is kept in the errContent folder for later.
        TestSupport.await(() -> error.get() != null && errContentLogs().contains("\"code\":-100"));
        assertEquals(-100, (int) error.get());
    }

    /**
     * Joins every file in the errContent folder. A missing folder gives null from listFiles and is
     * read as empty.
     */
    private static String errContentLogs() {
        StringBuilder logs = new StringBuilder();
        File[] files = new File(PathConfig.errContentDir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                logs.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return logs.toString();
    }
}

package com.cyvilix.comics.now.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cyvilix.comics.now.TestSupport;
import com.cyvilix.comics.now.model.init.ModelInit;
import com.cyvilix.comics.now.utils.CommUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stub.StubServer;

/** The protocol round trip: ApiService posts, the stub server answers encrypted, AESUtil decrypts. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicReference<String> success = new AtomicReference<>();
    private final AtomicReference<Integer> error = new AtomicReference<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initialize() {
        ApiService.getInstance(context).initialize(new HttpRequest.ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                success.set(responseString);
            }

            @Override
            public void onError(int errorCode) {
                error.set(errorCode);
            }
        });
    }

    @Test
    public void initializeDecryptsTheReplyIntoModelInit() {
        initialize();
        TestSupport.await(() -> success.get() != null);

        ModelInit init = CommUtils.fromJson(success.get(), ModelInit.class);
        assertEquals(server.address(), init.getIp());
        assertFalse(init.getHotWord().isEmpty());
        assertEquals("http://" + server.address() + "/img/splash.png", init.getBeginPage().getLinkContent());
        assertEquals(3, init.getBeginPage().getAction().getType());
        assertNotNull(init.getUpgrade().getPkgName());
    }

    @Test
    public void anotherCodeThan1000ReachesOnError() {
        server.route("api/base/init", request -> {
            throw new StubServer.ApiError(1005, "refused");
        });
        initialize();
        TestSupport.await(() -> error.get() != null);
        assertEquals(1005, (int) error.get());
    }

    @Test
    public void networkFailureReachesOnErrorWithMinus100() {
        server.stop();
        initialize();
        TestSupport.await(() -> error.get() != null);
        assertEquals(-100, (int) error.get());
    }
}

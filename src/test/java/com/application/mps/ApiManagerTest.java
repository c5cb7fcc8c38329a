/*
 * Drives ApiManager against the local HTTP stub under Robolectric. Each test checks two things:
 * what reaches the stub, and what comes back through the callback. setUp starts the stub, points
 * the API server at the primary host and wires a CustomCallBack whose listener appends "isSuccess
 * apiName result" strings to a shared list. expect then waits for the oldest entry and removes it,
 * so every API call must be followed by exactly one expect, in call order. The tests cover request
 * bodies, the captcha image, fallback to a backup host and the codes that failures carry.
 */
package com.application.mps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.application.mps.util.ApiManager;
import com.application.mps.util.CustomCallBack;
import com.application.mps.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    /**
     * Appended to by the callback and drained head-first by expect, so results must be consumed in
     * the order the calls were made.
     */
    private final List<String> results = new ArrayList<>();
    private ApiManager apiManager;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Application app = RuntimeEnvironment.getApplication();
        // Every test starts from the primary host; failuresCarryTheirCodes replaces it for each
        // case.
        Utility.setApiServer(app, "http://primary.example");
        CustomCallBack callBack = new CustomCallBack();
        // A success with an empty result becomes e.g. "true register_account " with a trailing
        // space, which is why the expected strings below end in a space.
        callBack.setApiCallback((isSuccess, apiName, result) -> results.add(isSuccess + " " + apiName + " " + result));
        apiManager = new ApiManager(app, callBack);
    }

    private void expect(String result) {
        // Waits through Stub.idleUntil until at least one result has arrived; asserting straight
        // away could find the list still empty.
        Stub.idleUntil(() -> !results.isEmpty());
        assertEquals(result, results.remove(0));
    }

    @Test
    public void callsReachTheStubAndReportThroughTheCallback() {
        // nanoTime gives a fresh uid on each run, so the first registration can succeed and the
        // second, with the same uid, fails with code 1002.
        String uid = "visitor" + System.nanoTime();
        apiManager.registerAccount(uid, "abc");
        expect("true register_account ");
        // The logged body must carry the uid and the exact encoded pass value shown, not the raw
        // "abc" argument.
        assertTrue(Stub.received().contains("visitorRegister body={\"uid\":\"" + uid + "\",\"pass\":\"a9993e364706816aba3e25717850c26c9cd0d89d\"}"));
        apiManager.registerAccount(uid, "abc");
        expect("false register_account 1002");

        apiManager.getCaptcha();
        expect("true get_captcha ");
        // A successful captcha call also stores a decoded bitmap in Utility; the stub's image must
        // come out as 100 by 40.
        assertEquals(100, Utility.getCaptchaBitmap().getWidth());
        assertEquals(40, Utility.getCaptchaBitmap().getHeight());

        apiManager.sendReceiveTime("u1", "3");
        expect("true send_receive_time ");
        assertTrue(Stub.received().contains("notificationFeedback body={\"userID\":\"u1\",\"timeThrough\":\"3\"}"));

        apiManager.sendErrorLog("http://dead.example");
        expect("true send_error_log ");
        // The failing domain is JSON-escaped, with slashes written as \/, and the log is posted to
        // the current primary host.
        assertTrue(Stub.received().contains("POST primary.example /mobile/api/domainErrorLog body={\"domain\":\"http:\\/\\/dead.example\""));
    }

    @Test
    public void versionRetriesOnBackupAndErrorLogFollows() throws Exception {
        // Listing primary.example in the stub's down.txt makes the version call fall back, yet the
        // callback still reports success.
        Stub.write("down.txt", "primary.example\n");
        apiManager.getVersion(false);
        expect("true get_version ");
        apiManager.sendErrorLog("http://primary.example");
        expect("true send_error_log ");
        // The error log now goes to backup.example, which shows that the fallback switched the API
        // server for later calls.
        assertTrue(Stub.received().contains("POST backup.example /mobile/api/domainErrorLog"));

        // With both hosts down the version call fails with 503; results.isEmpty then confirms that
        // it produced a single callback, not one per host.
        Stub.write("down.txt", "primary.example\nbackup.example\n");
        apiManager.getVersion(false);
        expect("false get_version 503");
        assertTrue(results.isEmpty());
        // The backup host was still tried before the failure was reported.
        assertTrue(Stub.received().contains("POST backup.example /mobile/api/getVersion"));
    }

    @Test
    public void failuresCarryTheirCodes() {
        // Parallel arrays: each server is paired with the code its failure must carry, so an
        // unknown host gives 998, port 1 gives 996 and a missing path gives 404.
        String[] servers = {"http://unknown.example", "http://primary.example:1", "http://primary.example/nothing-here"};
        String[] codes = {"998", "996", "404"};
        for (int i = 0; i < servers.length; i++) {
            Utility.setApiServer(RuntimeEnvironment.getApplication(), servers[i]);
            apiManager.sendReceiveTime("u1", "3");
            expect("false send_receive_time " + codes[i]);
        }
    }
}

/*
 * Exercises token renewal against the in-process backend. Each test waits for the guest token
 * issued at app start, then expires tokens on the server and makes an account call that is
 * expected to succeed with new tokens stored. A signed-in user's token is renewed through its
 * refresh token. A guest token, which has no refresh token, is replaced by a new guest token. The
 * listener records the last callback's status in an array that the wait loops poll.
 */
package com.pridevel.pridevel.network.auth;

import android.app.Application;
import android.content.Context;

import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account2.AccountListener;
import com.pridevel.pridevel.account2.AccountService;
import com.pridevel.pridevel.auth.PasswordRequest;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TokenAuthenticatorTest {

    /**
     * TestBackend.start returns the same server on every call after the first, so all tests here
     * share it.
     */
    private static BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array lets the anonymous listener and the lambdas share a value; 0 means no
     * callback has arrived yet.
     */
    private final int[] status = {0};
    private final AccountListener listener = new AccountListener() {
        public void onUserLoaded(Context context, int statusCode, User user) {
            status[0] = statusCode;
        }

        public void onRegistered(Context context, int statusCode, TokenResponse tokenResponse) {
        }

        public void onPasswordReset(Context context, int statusCode) {
            status[0] = statusCode;
        }
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts only once the guest token exists, so there is a token for the tests to
        // expire.
        TestBackend.waitForGuest();
    }

    @Test
    public void appStartStoresGuestToken() {
        // A guest token maps to no account on the server, and no refresh token is stored for it.
        assertNull(server.accessTokens.get(AuthDao.getAccessToken()).account);
        assertNull(AuthDao.getRefreshToken());
    }

    @Test
    public void userTokenExpiringThreeTimesOnOneClientIsRefreshedAndRetriedEachTime() throws Exception {
        server.addUser("Fay", "fay@example.com", "secret1");
        new AuthClient(app).loginWithPassword(app, new PasswordRequest("fay@example.com", "secret1"), new AuthCallback() {
            public void onSuccess(Context context, int statusCode) {
            }

            public void onFailure(Context context, int statusCode) {
            }
        }, listener);
        // Login reports through the account listener, so a status of 200 means the user was
        // loaded.
        TestBackend.waitFor(() -> status[0] == 200);
        AccountService service = new AccountService(app);
        // Three rounds on the same AccountService check that renewal keeps working after the first
        // time. Each round has to leave a different access token and a different refresh token.
        for (int expiry = 1; expiry <= 3; expiry++) {
            String expired = AuthDao.getAccessToken();
            String refresh = AuthDao.getRefreshToken();
            server.expireAccessTokens();
            // Reset before each call, so the wait below sees only this round's callback.
            status[0] = 0;

            service.refreshUser(app, null, listener, expired);
            TestBackend.waitFor(() -> status[0] != 0);
            assertEquals("expiry " + expiry, 200, status[0]);
            assertNotEquals(expired, AuthDao.getAccessToken());
            assertNotEquals(refresh, AuthDao.getRefreshToken());
        }
        // After the last renewal, the stored token still belongs to the same server account, and
        // the local player row holds that user's email.
        assertSame(server.users.get("fay@example.com"), server.accessTokens.get(AuthDao.getAccessToken()).account);
        assertEquals("fay@example.com", TestBackend.currentPlayer("player_email"));
    }

    @Test
    public void expiredGuestTokenIsReplacedByNewGuestToken() throws Exception {
        server.addUser("Gus", "gus@example.com", "secret1");
        String expired = AuthDao.getAccessToken();
        // The guest token is expired before the reset request. The request still has to return 200
        // on a new guest token with no account.
        server.expireAccessTokens();

        new AccountService(app).resetPassword(app, listener, "gus@example.com");
        TestBackend.waitFor(() -> status[0] != 0);
        assertEquals(200, status[0]);
        assertNotEquals(expired, AuthDao.getAccessToken());
        assertNull(server.accessTokens.get(AuthDao.getAccessToken()).account);
    }
}

/*
 * Checks that a new push token reaches the stub backend along with the app id from AppConfig.
 */
package prank.id.maker.aadhaarcardscanner.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prank.id.maker.aadhaarcardscanner.parser.AppConfig;
import prank.id.maker.aadhaarcardscanner.token.TokenService;

@RunWith(RobolectricTestRunner.class)
public class TokenServiceTest extends BackendTestSupport {

    @Test
    public void newTokenIsRegisteredWithTheBackend() throws Exception {
        // Calls onNewToken directly. The upload runs asynchronously, so the test waits until the
        // stub has recorded exactly one registration.
        Robolectric.buildService(TokenService.class).create().get().onNewToken("token-42");
        await(() -> backend.registrations.size() == 1);
        Map<String, String> registration = backend.registrations.get(0);
        assertEquals(AppConfig.appId, registration.get("app_id"));
        assertEquals("token-42", registration.get("device_token"));
    }
}

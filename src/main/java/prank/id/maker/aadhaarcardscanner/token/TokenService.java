/*
 * Starts a new TokenUploadTask for each token; the service itself keeps no state.
 */
package prank.id.maker.aadhaarcardscanner.token;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Receives each new push token from the push service and registers it with the backend.
 */
public class TokenService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        new TokenUploadTask(this).execute(token);
    }
}

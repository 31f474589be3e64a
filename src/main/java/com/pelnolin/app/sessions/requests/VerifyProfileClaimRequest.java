package com.pelnolin.app.sessions.requests;

import android.net.Uri;

import com.pelnolin.app.apis.PelnolinApi;
import com.pelnolin.app.requests.BaseAuthAppWebbyRequest;
import com.google.gson.JsonObject;

import retrofit.client.Response;

/**
 * Webby request to verify another profile that matches the currently logged in user's profile.
 * The $passphrase is provided from a "claim" verification code and is sent to the server for
 * verification to check if the verification code corresponds to the $userId.
 */
public class VerifyProfileClaimRequest extends BaseAuthAppWebbyRequest {
    private static final Uri uriBase = Uri.parse("pelnolin://match/verify");
    private String userId;
    private String passphrase;

    public VerifyProfileClaimRequest(String appNamespace, String token, String userId, String passphrase) {
        // Both userId and passphrase enter the URI, so a repeat of the same pair shares a URI and
        // different pairs do not.
        super(appNamespace, uriBase.buildUpon().appendQueryParameter("userId", userId).appendQueryParameter("passphrase", passphrase).build(), token);
        this.userId = userId;
        this.passphrase = passphrase;
    }

    @Override
    public Response doWebServiceCall(PelnolinApi webservice) {
        JsonObject json = new JsonObject();
        // The passphrase is sent under the key claim_token; the userId is passed as a separate
        // call argument, not in the body.
        json.addProperty("claim_token", passphrase);
        return webservice.verifyProfileClaim(getAppNamespace(), "Token " + getToken(), userId, json);
    }
}

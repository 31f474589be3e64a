// Stand-in for the scribelinkedin library's LinkedInServiceBuilder (LinkedIn OAuth 2.0 for Scribe
// 1.3.5), written from the app's calls. Scribe's ServiceBuilder does the work.
package com.swampmobile.scribelinkedin.builder;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.Api;

/**
 * Scribe's ServiceBuilder, returning this type from the setters the app chains. Used with
 * provider(LinkedInApi20.class).
 */
public class LinkedInServiceBuilder extends ServiceBuilder {

    @Override
    public LinkedInServiceBuilder provider(Class<? extends Api> apiClass) {
        super.provider(apiClass);
        return this;
    }

    @Override
    public LinkedInServiceBuilder apiKey(String apiKey) {
        super.apiKey(apiKey);
        return this;
    }

    @Override
    public LinkedInServiceBuilder apiSecret(String apiSecret) {
        super.apiSecret(apiSecret);
        return this;
    }

    @Override
    public LinkedInServiceBuilder callback(String callback) {
        super.callback(callback);
        return this;
    }

    @Override
    public LinkedInServiceBuilder scope(String scope) {
        super.scope(scope);
        return this;
    }
}

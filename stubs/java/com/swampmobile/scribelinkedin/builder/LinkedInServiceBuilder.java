// Stand-in for the scribelinkedin library's LinkedInServiceBuilder (LinkedIn OAuth 2.0 for Scribe
// 1.3.5), written from the app's calls. Scribe's ServiceBuilder does the work.
package com.swampmobile.scribelinkedin.builder;

import org.scribe.builder.ServiceBuilder;

/**
 * Scribe's ServiceBuilder. Used with provider(LinkedInApi20.class).
 */
public class LinkedInServiceBuilder extends ServiceBuilder {
}

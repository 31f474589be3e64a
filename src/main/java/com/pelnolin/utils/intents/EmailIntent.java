/*
 * Packs recipients, subject and body into an ACTION_SEND intent for an email app to pick up.
 */
package com.pelnolin.utils.intents;

import android.content.Intent;

public class EmailIntent extends Intent {

    private static final String EMAIL_MIME_TYPE = "plain/text";

    public EmailIntent(String[] to, String subject, String bodyText) {
        // Passes null cc and bcc, so those extras are put with null values.
        this(to, null, null, subject, bodyText);
    }

    public EmailIntent(String[] to, String[] cc, String[] bcc, String subject, String bodyText) {
        super(Intent.ACTION_SEND);

        putExtra(Intent.EXTRA_EMAIL, to);
        putExtra(Intent.EXTRA_CC, cc);
        putExtra(Intent.EXTRA_BCC, bcc);
        putExtra(Intent.EXTRA_SUBJECT, subject);
        putExtra(Intent.EXTRA_TEXT, bodyText);
        setType(EMAIL_MIME_TYPE);
    }
}

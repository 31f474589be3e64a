// Stand-in for the Parse SDK's ParseInstallation (this device's record in the cloud push service),
// written from the app's calls. Saving does no network.
package com.parse;

public class ParseInstallation {
    private static final ParseInstallation currentInstallation = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return currentInstallation;
    }

    public void saveInBackground() {
    }
}

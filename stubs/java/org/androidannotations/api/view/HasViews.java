// Stand-in for AndroidAnnotations 3.3.2's HasViews, in the findViewById form of SDK 35.
package org.androidannotations.api.view;

import android.view.View;

/**
 * Stands in for AndroidAnnotations 3.3.2's HasViews, with findViewById in the generic form that
 * android.app.Activity has since API 26, so that the generated X_ activities compile on SDK 35.
 */
public interface HasViews {

    <T extends View> T findViewById(int id);
}

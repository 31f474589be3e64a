/*
 * Tests the profile page of a signed-in guest through Robolectric. Each test starts from the main
 * screen that the @Before method builds. It edits or taps views on the page found in the content
 * frame, then checks the toast, the options menu, the started intent or the profile the server
 * holds. The controller, activity and page fields are set fresh before every test and are read by
 * the saveAction helper, so no test depends on another having run. Work that finishes later is
 * awaited with waitFor; in the photo test its condition also advances the clock, so it is checked
 * more than once.
 */
package com.pelnolin.fragments;

import static com.pelnolin.TestSessions.authorizeInWebView;
import static com.pelnolin.TestSessions.serverProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnolin.AppTestCase;
import com.pelnolin.R;
import com.pelnolin.TestSessions;
import com.pelnolin.activities.MainActivity_;
import com.pelnolin.activities.authentication.LoginActivity_;
import com.pelnolin.app.sessions.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class EditProfilePageFragmentTest extends AppTestCase {

    /**
     * Kept so a test can drive lifecycle steps such as pause and resume on the same activity it
     * reads views from.
     */
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;
    private EditProfilePageFragment page;

    /** A joined guest on the main screen, whose drawer opens its first row, the profile page. */
    @Before
    public void openTheProfilePage() {
        TestSessions.signInAsJoinedGuest(null);
        TestSessions.dropStartedActivities();
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        main = controller.get();
        // Lets work posted to the main looper during setup run, so the drawer's first row has
        // opened before the content frame is queried.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails the setup if the first row opened any page other than the profile page.
        page = (EditProfilePageFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void saveSendsTheEditedFieldsToTheServer() throws Exception {
        ((EditText) page.getView().findViewById(R.id.edittext_first_name)).setText("Jordan");
        ((EditText) page.getView().findViewById(R.id.edittext_phone_number)).setText("555-0101");

        // Clicking through the activity's menu handling runs the page's save path the way a user's
        // tap on the action would.
        shadowOf(main).clickMenuItem(R.id.action_save);
        // The toast is awaited before the server's copy is read, so the assertions below see the
        // finished save.
        waitFor("the saved toast", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(main.getString(R.string.toast_profile_saved), ShadowToast.getTextOfLatestToast());
        // The first-name and phone fields arrive on the server under the first_name and phone
        // keys.
        assertEquals("Jordan", serverProfile().get("first_name").getAsString());
        assertEquals("555-0101", serverProfile().get("phone").getAsString());
    }

    @Test
    public void theSaveActionShowsOnlyAfterAnEditThatOutlastsLeavingThePage() {
        // saveAction rebuilds the menu on each call, so null here means the page adds no save item
        // while nothing has been edited.
        assertNull("no save action before an edit", saveAction());
        EditText firstName = (EditText) page.getView().findViewById(R.id.edittext_first_name);
        firstName.setText("Jordan");
        assertNotNull(saveAction());

        // A pause and resume of the same activity checks that the typed text is still in the field
        // afterwards.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jordan", firstName.getText().toString());
    }

    /**
     * Builds a fresh RoboMenu and has the activity populate its options panel, then returns the
     * save item, or null when the page's current state leaves it out.
     */
    private MenuItem saveAction() {
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu.findItem(R.id.action_save);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPhotoIsScaledUploadedAndShown() throws Exception {
        // Writes a 640x480 solid blue PNG to the cache, so the pick result below can point at a
        // real file through a file Uri.
        File picked = new File(main.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        gallery.activityInfo.packageName = gallery.activityInfo.applicationInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "org.example.gallery.Picker";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);

        ImageView avatar = (ImageView) page.getView().findViewById(R.id.imageview_avatar);
        avatar.performClick();
        // Confirms the dialog that the avatar tap opens; its positive button leads to the pick
        // intent asserted just below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The result is delivered while the activity is paused and is followed by a resume, the
        // order an activity sees when it returns from another screen.
        controller.pause();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();

        // Picasso batches its deliveries by 200 ms of the (paused) clock.
        waitFor("the uploaded photo shown", () -> {
            // Each check advances the paused clock by 200 ms so that batched image deliveries can
            // run. The wait ends once the session holds a picture URL and the avatar shows a
            // drawable 120 wide, which is the 640x480 photo after scaling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return UserSession.getInstance().getUser().getProfile().getPictureUrl() != null
                    && avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 120;
        });
        String pictureUrl = serverProfile().get("picture_url").getAsString();
        assertEquals(pictureUrl, UserSession.getInstance().getUser().getProfile().getPictureUrl());
        assertEquals("the avatar shows the 120x120 upload", 120, avatar.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void linkingLinkedInShowsItConnected() throws Exception {
        Button linkedIn = (Button) page.getView().findViewById(R.id.button_add_linkedin);
        linkedIn.performClick();

        // Completes the authorization page that the button opened; the button's text then changes
        // to the connected label.
        authorizeInWebView();
        String connected = main.getString(R.string.edit_profile_button_linkedin_connected);
        waitFor("LinkedIn shown connected", () -> connected.equals(linkedIn.getText().toString()));
        // The first social field of the session's profile holds the linked account's URL.
        assertEquals("https://www.linkedin.com/in/alexkim", UserSession.getInstance().getUser().getProfile().getSocialFields().get(0).getUrl());
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheLogin() {
        page.getView().findViewById(R.id.button_user_logout).performClick();
        // The logout's work is posted to the looper, so the looper is idled before the session and
        // the started login screen are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserSession.getInstance().isUserLoggedIn());
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

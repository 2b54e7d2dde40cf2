/*
 * Robolectric tests drive LauncherActivity's sign-in, password field, forgot-password, sign-up and
 * server-choice flows against a StubServer started before each test and stopped after it. setUp
 * launches a fresh LauncherActivity, and the helpers type into, read and click views by id. snack
 * idles the main looper and then walks the whole view tree for the last snackbar text, so messages
 * posted asynchronously can be read. Stored results are read back through Dependencies, Config and
 * Prefs, and that stored state also carries into later launches within one test.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvalin.activities.CapacityActivity;
import com.obvalin.activities.SignUpActivity;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.stub.StubServer;
import com.obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * signInRefusals replaces this field when it stops and restarts the server, so tearDown stops
     * whichever instance is current.
     */
    private StubServer server;
    private Context ctx;
    private LauncherActivity a;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        a = launch(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null intent gives the default launch; serverChoice passes the restart intent captured from
     * the previous activity.
     */
    private static LauncherActivity launch(Intent intent) {
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String snack(Activity a) {
        // Posted snackbar work runs only once the main looper is idled, so reading the views
        // before this would miss a message just shown.
        ShadowLooper.idleMainLooper();
        return last(a.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that returns the snackbar text found last in child order, so when several
     * snackbars are attached the latest one wins. A view that is not a group and has another id
     * yields null.
     */
    private static String last(View v) {
        String s = v.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String c = last(((ViewGroup) v).getChildAt(i));
            if (c != null) s = c;
        }
        return s;
    }

    /**
     * Both fields are filled before the tap because the button reads them at click time.
     */
    private void signIn(String user, String password) {
        type(a, R.id.etEmail, user);
        type(a, R.id.etPassword, password);
        tap(a, R.id.btnSignIn);
    }

    // The form locks, the session is kept, the form unlocks, the next start fills the username.
    @Test
    public void signIn() throws Exception {
        signIn("driver@example.com", "secret123");
        // Checked right after the tap and before any waiting: the button label and the hidden
        // forgot link show the in-flight state.
        assertEquals("Signing in…", text(a, R.id.btnSignIn));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tvForgotPassword).getVisibility());
        StandIn.waitFor(() -> "Logged in successfully".equals(snack(a)));
        assertEquals("token-101", Dependencies.getAccessToken(ctx));
        assertEquals("101", Dependencies.getFleetId(ctx));
        assertEquals("Sign In", text(a, R.id.btnSignIn));
        // A second launch with no intent shows the stored username, which proves it outlived the
        // first activity.
        assertEquals("driver@example.com", text(launch(null), R.id.etEmail));
    }

    // Empty fields send nothing; a wrong password shows the server's message; no connection offers a retry.
    @Test
    public void signInRefusals() throws Exception {
        signIn("", "");
        assertEquals("Please enter your username", snack(a));
        type(a, R.id.etEmail, "driver@example.com");
        ((TextView) a.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter your password", snack(a));
        assertEquals("Sign In", text(a, R.id.btnSignIn));
        signIn("driver@example.com", "wrong");
        StandIn.waitFor(() -> "Invalid username or password".equals(snack(a)));
        assertEquals("Sign In", text(a, R.id.btnSignIn));
        // A failed sign-in leaves the access token empty instead of storing anything.
        assertEquals("", Dependencies.getAccessToken(ctx));

        // With the server stopped the request cannot connect, which should raise a dialog.
        // Restarting the server before clicking the positive button lets the retry succeed with
        // the same credentials.
        server.stop();
        signIn("driver@example.com", "secret123");
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        server = StandIn.start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> "token-101".equals(Dependencies.getAccessToken(ctx)));
    }

    // Tapping the password field shows it, tapping again hides it.
    @Test
    public void passwordShowHide() {
        EditText p = a.findViewById(R.id.etPassword);
        p.performClick();
        // The first tap switches the input type to plain text and sets the end compound drawable
        // (index 2) to ic_password_hide; the second tap restores the password variation and the
        // show icon.
        assertEquals(InputType.TYPE_CLASS_TEXT, p.getInputType());
        assertEquals(R.drawable.ic_password_hide, Shadows.shadowOf(p.getCompoundDrawables()[2]).getCreatedFromResId());
        p.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, p.getInputType());
        assertEquals(R.drawable.ic_password_show, Shadows.shadowOf(p.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    // A double tap opens one screen with the email; sent, empty and unknown emails; back returns.
    @Test
    public void forgotPassword() throws Exception {
        type(a, R.id.etEmail, "driver@example.com");
        // Two taps without idling in between must add only one back-stack entry, which the count
        // of 1 checks.
        tap(a, R.id.tvForgotPassword);
        tap(a, R.id.tvForgotPassword);
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        // The email typed on the login screen carries into the forgot form.
        assertEquals("driver@example.com", text(a, R.id.etForgotEmail));
        tap(a, R.id.btnSend);
        StandIn.waitFor(() -> "A password reset link has been sent to driver@example.com".equals(snack(a)));
        // A single space is expected to count as empty, so the form trims the input before it
        // checks.
        type(a, R.id.etForgotEmail, " ");
        tap(a, R.id.btnSend);
        assertEquals("Please enter your email", snack(a));
        type(a, R.id.etForgotEmail, "nobody@example.com");
        tap(a, R.id.btnSend);
        StandIn.waitFor(() -> "No agent is registered with nobody@example.com".equals(snack(a)));
        // Back pops the forgot fragment, which leaves LoginFragment in flContainer again.
        a.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof LoginFragment);
    }

    // All fields required; the new agent can then sign in and has no capacity yet.
    @Test
    public void signUp() throws Exception {
        tap(a, R.id.tvSignUp);
        // The sign-up screen is built from the intent that the tap recorded.
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class, Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
        type(s, R.id.etName, "Ana New");
        type(s, R.id.etEmail, "ana@example.com");
        type(s, R.id.etPhone, "+15550199");
        // The password is still blank here, so this first tap must be refused.
        tap(s, R.id.btnSignUp);
        assertEquals("Please fill in all the fields", snack(s));
        type(s, R.id.etPassword, "pw12345");
        tap(s, R.id.btnSignUp);
        StandIn.waitFor(s::isFinishing);
        assertEquals("Signed up successfully", ShadowToast.getTextOfLatestToast());
        signIn("ana@example.com", "pw12345");
        // The new agent signs in with fleet id 102, distinct from the 101 of the driver used by
        // the other tests.
        StandIn.waitFor(() -> "102".equals(Dependencies.getFleetId(ctx)));
        CapacityActivity c = Robolectric.buildActivity(CapacityActivity.class).setup().get();
        // The test waits until the capacity text has any content; after that both figures read 0
        // for an agent with nothing assigned.
        StandIn.waitFor(() -> ((TextView) c.findViewById(R.id.tvTotalCapacityText)).length() > 0);
        assertEquals("0", ((TextView) c.findViewById(R.id.tvTotalCapacityText)).getText().toString());
        assertEquals("0", ((TextView) c.findViewById(R.id.tvAvailableCapacityText)).getText().toString());
    }

    // A listed mode resets device type and sign-up; the manual dialog and the access-token restart.
    @Test
    public void serverChoice() throws Exception {
        // The device type and the sign-up flag are seeded first so that the reset done by a listed
        // mode can be seen.
        Dependencies.saveDeviceType(ctx, 5);
        Dependencies.setSignupEnable(ctx, false);
        TextView tvServer = a.findViewById(R.id.tvServerName);
        // Index 1 in the server list is mode TEST; choosing it sets the device type to 1714 and
        // re-enables sign-up, whatever values were saved above.
        pick(tvServer, 1);
        assertEquals("TEST", Config.getCurrentAppModeName(ctx));
        assertEquals("TEST", tvServer.getText().toString());
        assertEquals(1714, Dependencies.getDeviceType(ctx));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvSignUp).getVisibility());

        // Index 3 opens a dialog for entering a manual server, and its URL preview starts out
        // filled.
        Dialog d = pick(tvServer, 3);
        TextView host = d.findViewById(R.id.etHost), preview = d.findViewById(R.id.tvManualUrl);
        assertEquals("http://test.example.com:8443/", preview.getText().toString());
        host.setText("");
        // An empty host shows the URL error, and a valid host and port hide it again.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvUrlError).getVisibility());
        host.setText("127.0.0.1");
        ((TextView) d.findViewById(R.id.etPort)).setText(server.url().replaceAll(".*:|/", ""));
        assertEquals(View.GONE, d.findViewById(R.id.tvUrlError).getVisibility());
        assertEquals(server.url(), preview.getText().toString());
        ((TextView) d.findViewById(R.id.etDeviceType)).setText("1800");
        ((CheckBox) d.findViewById(R.id.cbSignup)).setChecked(false);
        preview.performLongClick();
        ((TextView) d.findViewById(R.id.etAccessToken)).setText("token-101");
        // Done stores the URL under the obvalin_app_manual_mode pref, switches to MANUAL with
        // device type 1800 and sign-up off, and finishes the activity so that it restarts.
        d.findViewById(R.id.btnDone).performClick();
        assertEquals(server.url(), Prefs.with(ctx).getString("obvalin_app_manual_mode", null));
        assertEquals("MANUAL", Config.getCurrentAppModeName(ctx));
        assertEquals(1800, Dependencies.getDeviceType(ctx));
        assertFalse(Dependencies.isSignupEnabled(ctx));
        assertTrue(a.isFinishing());

        // The restart intent signs in with the entered access token without showing the form, so
        // no fragment sits in flContainer.
        LauncherActivity b = launch(Shadows.shadowOf(a).getNextStartedActivity());
        StandIn.waitFor(() -> "Logged in successfully".equals(snack(b)));
        assertNull(b.getSupportFragmentManager().findFragmentById(R.id.flContainer));
    }

    /**
     * Opens the server list, clicks the given position (passed as both position and id) and
     * returns the newest dialog, which is whatever that choice left on top.
     */
    private static Dialog pick(View tvServer, int index) {
        tvServer.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        return ShadowDialog.getLatestDialog();
    }
}

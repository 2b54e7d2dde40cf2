/*
 * Robolectric tests for app-wide parts, each run against a fresh stub server: the launcher's
 * sign-in form, ResponseResolver's split of replies into success and failure, the form and JSON
 * parameter builders, Restring's translation lookup, Config's server URL per app mode and lookups
 * on Constants enums. The resolver test captures each callback's argument in a one-slot array and
 * waits on it, clearing it before each new call.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.obvalin.appdata.Config;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Constants.ActionEvent;
import com.obvalin.appdata.Constants.TransportType;
import com.obvalin.appdata.Restring;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParamJson;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.stub.StubServer;
import com.obvalin.utility.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The start shows the sign-in form.
    @Test
    public void launcherShowsSignInForm() {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher's container holds the LoginFragment, whose button and email hint are then
        // read.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof LoginFragment);
        assertEquals("Sign In", ((TextView) a.findViewById(R.id.btnSignIn)).getText().toString());
        assertEquals("Username", ((TextView) a.findViewById(R.id.etEmail)).getHint().toString());
    }

    // 200 -> success; else failure with the body's status, message, data and a snackbar; no server -> no connection.
    @Test
    public void responseResolverSplitsAnswers() throws Exception {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A one-element array because the anonymous resolver can capture only effectively final
        // locals; the callback fills the slot and the wait condition reads it.
        Object[] got = new Object[1];
        // Form parameters for a login the stub answers with status 200 and a success message.
        Map<String, String> good = new CommonParams.Builder().add("username", "driver@example.com").add("password", "secret123").build().getMap();
        RestClient.getApiInterface(a).login(good).enqueue(resolver(a, got));
        StandIn.waitFor(() -> got[0] != null);
        assertEquals("Logged in successfully", ((CommonResponse) got[0]).getMessage());

        // Cleared so the wait below is met by this call's callback and not the earlier one.
        got[0] = null;
        // The assertions expect the stub to answer this job_id "gone" with status 410 and the
        // body's "This task has been removed".
        Map<String, Object> gone = new CommonParamJson.Builder().add("access_token", "token-101").add("job_id", "gone").build().getMap();
        RestClient.getApiInterface(a).updateCustomFields(gone).enqueue(resolver(a, got));
        StandIn.waitFor(() -> got[0] != null);
        APIError<?> error = (APIError<?>) got[0];
        assertEquals(410, error.getStatusCode());
        assertEquals("This task has been removed", error.getMessage());
        // The error body parses into UniversalPojo, whose isJobRemoved is expected true for this
        // reply.
        assertTrue(error.toResponseModel(UniversalPojo.class).isJobRemoved());
        // The failure also puts up a snackbar with the body's message on the launcher.
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("This task has been removed", snack.getText().toString());

        // With the server stopped the call can't connect, and the failure callback gets
        // Constants.NO_INTERNET_CONNECTION as its status code.
        server.stop();
        got[0] = null;
        RestClient.getApiInterface(a).login(good).enqueue(resolver(a, got));
        StandIn.waitFor(() -> got[0] != null);
        assertEquals(Constants.NO_INTERNET_CONNECTION, ((APIError<?>) got[0]).getStatusCode());
    }

    private static ResponseResolver<CommonResponse> resolver(LauncherActivity a, Object[] got) {
        // Both callbacks store their argument in got[0], so the test tells them apart by its type:
        // CommonResponse or APIError.
        return new ResponseResolver<CommonResponse>(a, false, true) {
            @Override
            protected void success(CommonResponse response) {
                got[0] = response;
            }

            @Override
            protected void failure(APIError<?> error) {
                got[0] = error;
            }
        };
    }

    // Form params keep text, JSON params the values.
    @Test
    public void paramMapsKeepValues() {
        // Form params keep text: add("n", 5) and add("b", true) come out as "5" and "true".
        assertEquals(Map.of("n", "5", "b", "true"), new CommonParams.Builder().add("n", 5).add("b", true).build().getMap());
        // JSON params keep the objects themselves: the Integer 5 and the list [1, 2] come out
        // unchanged.
        assertEquals(Map.of("n", 5, "l", List.of(1, 2)), new CommonParamJson.Builder().add("n", 5).add("l", List.of(1, 2)).build().getMap());
    }

    // A saved translation wins, else the resource.
    @Test
    public void restringFallsBackToResource() {
        // No translation saved yet, so the resource's "Sign In" is returned.
        assertEquals("Sign In", Restring.getString(ctx, R.string.sign_in));
        Restring.saveTranslations(ctx, Collections.singletonMap("sign_in", "Entrar"));
        assertEquals("Entrar", Restring.getString(ctx, R.string.sign_in));
        // The saved map has no "sign_up" key, so that string still falls back to its resource.
        assertEquals("Sign Up", Restring.getString(ctx, R.string.sign_up));
    }

    // A listed mode gives its URL, MANUAL the saved one.
    @Test
    public void configServerUrlPerMode() {
        // Before any mode is set, the server URL equals the stub's own URL.
        assertEquals(server.url(), Config.getServerUrl(ctx));
        Config.setAppMode(ctx, "TEST");
        assertEquals(Config.AppMode.TEST.serverUrl, Config.getServerUrl(ctx));
        // The manual URL is saved under the preference key that MANUAL mode is expected to read.
        Prefs.with(ctx).save("obvalin_app_manual_mode", "http://host.test:1/");
        Config.setAppMode(ctx, "MANUAL");
        assertEquals("http://host.test:1/", Config.getServerUrl(ctx));
    }

    // Unknown transport code -> SELECT; only work under way is processing.
    @Test
    public void enumLookups() {
        // Code 5 maps to CAR; code 42 matches no constant and falls back to SELECT.
        assertEquals(TransportType.CAR, TransportType.getTransportTypeByCode(5));
        assertEquals(TransportType.SELECT, TransportType.getTransportTypeByCode(42));
        // Checks every constant: UPLOADING, DELETING and UPDATING must report processing, the rest
        // must not, and isIdle must be the opposite each time.
        for (ActionEvent e : ActionEvent.values()) {
            boolean working = e == ActionEvent.UPLOADING || e == ActionEvent.DELETING || e == ActionEvent.UPDATING;
            assertEquals(e.name(), working, e.isProcessing());
            assertEquals(!working, e.isIdle());
        }
        assertEquals("Deleting...", ActionEvent.DELETING.getMessage(ctx));
    }
}

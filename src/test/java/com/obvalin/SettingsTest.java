package com.obvalin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys.Setting;
import com.obvalin.model.FleetInfo;
import com.obvalin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * The settings singleton that the tests read back after the screen writes through it.
     */
    private final AppManager app = AppManager.getInstance();
    private StubServer server;
    /**
     * The agent object held in the server's own state, not a copy, so changes the server makes
     * show up here while a test polls it.
     */
    private JsonObject agent;
    /**
     * Replaced by each start(); every view helper reads it.
     */
    private SettingsActivity a;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Dependencies.saveAccessToken(ctx, "token-101");
        agent = server.state.getAsJsonArray("agents").get(0).getAsJsonObject();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private SettingsActivity start() {
        Intent intent = new Intent(ctx, SettingsActivity.class);
        // The extra is stored under the class name, which is the same key result() reads back.
        intent.putExtra(FleetInfo.class.getName(), new Gson().fromJson(agent, FleetInfo.class));
        return a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static void settle() {
        // Runs the main-looper work that falls due within one virtual second, so delayed steps
        // such as closing a panel finish before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean open(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out yet, so the list
     * must have been settled after its adapter was set.
     */
    private void pick(int list, int row) {
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
    }

    /**
     * Depth-first and pre-order: the first match wins, and a matching parent is returned before
     * its children.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private boolean shown(String s) {
        // Needs the whole text to match, so a longer message that only contains s does not count.
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString())) != null;
    }

    private FleetInfo result() {
        ShadowActivity sa = Shadows.shadowOf(a);
        // The result code is checked before the FleetInfo extra is read, so a screen that finished
        // without RESULT_OK fails here.
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        return sa.getResultIntent().getParcelableExtra(FleetInfo.class.getName());
    }

    @Test
    public void vehicle() throws Exception {
        start();
        tap(R.id.rlEditVehicle);
        tap(R.id.rlBike);
        ((EditText) a.findViewById(R.id.etModel)).setText("Ninja");
        ((EditText) a.findViewById(R.id.etColor)).setText("Green");
        ((EditText) a.findViewById(R.id.etLicensePlate)).setText("XY-9");
        tap(R.id.btnSubmitVehicleType);
        // The submit call answers on another thread, so this polls the agent in server state until
        // transport type 4 appears.
        StandIn.waitFor(() -> "4".equals(agent.get("transport_type").getAsString()));
        assertEquals("Ninja|Green|XY-9", agent.get("transport_desc").getAsString() + "|" + agent.get("color").getAsString() + "|" + agent.get("license").getAsString());
        settle();
        assertEquals("Bike", text(R.id.tvVehicleName));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals("Ninja", result().getTransport_desc());
    }

    @Test
    public void vehicleSaveBranches() throws Exception {
        // Set before start() so that any save the screen sends gets the server's bad-token reply.
        Dependencies.saveAccessToken(ctx, "bad");
        start();
        tap(R.id.rlEditVehicle);
        tap(R.id.btnSubmitVehicleType);
        a.onBackPressed();
        // Submitting without changing the vehicle must not reach the server; otherwise the
        // bad-token message would be on screen.
        assertFalse("unchanged vehicle sent", shown("Invalid access token"));
        assertTrue(a.isFinishing());
        start();
        tap(R.id.rlEditVehicle);
        tap(R.id.rlFoot);
        tap(R.id.btnSubmitVehicleType);
        StandIn.waitFor(() -> shown("Invalid access token"));
        // After the rejected save, the label keeps the old vehicle name. The result below still
        // carries type "5".
        assertEquals("Car", text(R.id.tvVehicleName));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals("5", result().getTransport_type());
    }

    @Test
    public void switches() throws Exception {
        start();
        tap(R.id.rlToggleMapTraffic);
        tap(R.id.rlTogglePowerSaver);
        tap(R.id.rlRepeatNotifications);
        // Each tap turns its setting on, which assumes all three start off.
        assertTrue(app.getSetting(ctx, Setting.TRAFFIC_ON_MAP) && app.getSetting(ctx, Setting.POWER_SAVING) && app.getSetting(ctx, Setting.REPEAT_NOTIFICATIONS));
        // A fresh activity must rebuild the switches from the stored settings.
        start();
        for (int id : new int[]{R.id.chkToggleMapTraffic, R.id.chkTogglePowerSaver, R.id.chkRepeatNotifications}) {
            assertTrue(((SwitchCompat) a.findViewById(id)).isChecked());
        }
    }

    @Test
    public void notificationTone() throws Exception {
        app.setNotificationToneName(ctx, "Chime");
        start();
        assertEquals("Chime", text(R.id.tvNotificationsTone));
        tap(R.id.rlToggleNotificationSound);
        // Row 0 is "Default": choosing it clears the stored tone name to null and closes the
        // ringtone panel.
        pick(R.id.rvRingtone, 0);
        assertEquals("Default", text(R.id.tvNotificationsTone));
        assertNull(app.getNotificationToneName(ctx));
        assertFalse(open(R.id.layout_settings_ringtone));
    }

    @Test
    public void vibrationNavigationAndMapStyle() throws Exception {
        start();
        tap(R.id.rlToggleNotificationVibrations);
        tap(R.id.rlSystemVibration);
        tap(R.id.llSelectApp);
        tap(R.id.rlWaze);
        tap(R.id.llMapStyle);
        tap(R.id.rlDarkMap);
        assertEquals("System|Waze|Night view", text(R.id.tvNotificationVibrations) + "|" + text(R.id.tvNavigationApp) + "|" + text(R.id.tvMapStyle));
        // Each chosen option is stored as 1: system vibration, Waze and the dark map.
        assertEquals("1 1 1", app.getNotificationVibration(ctx) + " " + app.getNavigationApp(ctx) + " " + app.getMapStyleApp(ctx));
        a.onBackPressed();
        // The map style changed, so the result reports map_style_changed 1.
        assertEquals(1, Shadows.shadowOf(a).getResultIntent().getIntExtra("map_style_changed", 0));
        start();
        assertEquals("System|Waze|Night view", text(R.id.tvNotificationVibrations) + "|" + text(R.id.tvNavigationApp) + "|" + text(R.id.tvMapStyle));
    }

    @Test
    public void language() throws Exception {
        start();
        tap(R.id.llChangeLanguage);
        // The language list gets its adapter only after an asynchronous load, so the test waits
        // for it and then settles to lay out the rows.
        StandIn.waitFor(() -> ((RecyclerView) a.findViewById(R.id.rvLanguage)).getAdapter() != null);
        settle();
        pick(R.id.rvLanguage, 1);
        StandIn.waitFor(() -> "Español".equals(text(R.id.tvChangeLanguage)));
        settle();
        assertFalse(open(R.id.layout_settings_language));
        assertEquals("es", app.getLanguage(ctx));
        start();
        // The new activity's title shows that the stored "es" now applies to the screen's strings.
        assertEquals("Ajustes", text(com.shamiya.driver.R.id.tvTitle));
    }

    @Test
    public void rights() throws Exception {
        start();
        tap(R.id.rlRights);
        // Row 1 closes both the panel and the overlay and opens a dialog asking for a reason.
        pick(R.id.settings_rv_rights, 1);
        assertFalse(open(R.id.layout_settings_right) || open(R.id.vOverlay));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("empty reason accepted", dialog.isShowing());
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Moving away");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> shown("Your request has been received"));
        JsonObject request = server.array("right_requests").get(0).getAsJsonObject();
        // Row 1 is sent as right_type 2, together with the typed reason.
        assertEquals("2 Moving away", request.get("right_type").getAsInt() + " " + request.get("comments").getAsString());
    }

    @Test
    public void navigationHelper() throws Exception {
        start();
        tap(R.id.rlNavHelper);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(527, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Even a cancelled result ticks the switch once overlays are allowed, so the activity
        // checks the permission itself, not the result code.
        Shadows.shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(((SwitchCompat) a.findViewById(R.id.chkNavHelper)).isChecked());
    }

    @Test
    public void autoStart() throws Exception {
        start();
        // With the default manufacturer, the auto-start row stays hidden.
        assertFalse(open(R.id.rlAutoStart));
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName screen = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        Shadows.shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(screen);
        // The manufacturer and the vendor screen are only read when the activity is created, so a
        // new activity is started.
        start();
        tap(R.id.rlAutoStart);
        assertEquals(screen, Shadows.shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void overlayAndBackOrder() throws Exception {
        start();
        // No panel is open, so tapping the overlay must not finish the screen.
        tap(R.id.vOverlay);
        assertFalse(a.isFinishing());
        tap(R.id.rlToggleNotificationVibrations);
        tap(R.id.vOverlay);
        assertFalse(open(R.id.layout_settings_vibration) || open(R.id.vOverlay));
        tap(R.id.llMapStyle);
        // With a panel open, back closes the panel instead of finishing.
        a.onBackPressed();
        settle();
        assertFalse(a.isFinishing() || open(R.id.layout_settings_map_style));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The default is -1, so 0 shows the extra was set to 0 because the map style was left
        // unchanged.
        assertEquals(0, Shadows.shadowOf(a).getResultIntent().getIntExtra("map_style_changed", -1));
        assertEquals("101", result().getFleet_id());
    }
}

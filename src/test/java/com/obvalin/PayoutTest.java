/*
 * Robolectric tests of the payout screens run against a StubServer whose payout_accounts array
 * holds the saved accounts. PayoutActivity starts from a transferMode extra, and
 * PayTmDetailsActivity edits one method's details chosen by payout_mode. setUp saves access token
 * "token-101" before each test, so requests are authorised unless a test overwrites it. The method
 * page and the details screen are joined by request code 560: the details screen is built from the
 * captured intent, and its result is fed back through receiveResult or callOnActivityResult.
 */
package com.obvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvalin.activities.PayTmDetailsActivity;
import com.obvalin.activities.PayoutActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.PayoutDetails;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayoutTest {

    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        Dependencies.saveAccessToken(ctx, "token-101");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The mode extra sets the method first shown as selected: the tests expect 1 to activate the
     * UPI entry and 2 the bank entry.
     */
    private PayoutActivity payout(int mode) {
        return Robolectric.buildActivity(PayoutActivity.class, new Intent(ctx, PayoutActivity.class).putExtra("transferMode", mode)).setup().get();
    }

    private PayTmDetailsActivity details(int mode, PayoutDetails saved) {
        Intent intent = new Intent(ctx, PayTmDetailsActivity.class).putExtra("payout_mode", mode).putExtra("payment_details_data", saved);
        return Robolectric.buildActivity(PayTmDetailsActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Unlike the login test's tree walk, this finds the first view with the snackbar id and
     * returns null when none is shown.
     */
    private static String snack(Activity a) {
        ShadowLooper.idleMainLooper();
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /**
     * Fails the test if the activity is still open, so every close path it checks must finish the
     * screen.
     */
    private static Intent result(Activity a) {
        assertTrue(a.isFinishing());
        return Shadows.shadowOf(a).getResultIntent();
    }

    // Method page: tap Paytm, save on the details screen, result 560 marks it, delete, close returns -1.
    @Test
    public void methodPageSaveAndDelete() throws Exception {
        PayoutActivity pa = payout(1);
        // The method views exist only after the screen has loaded, so the test waits for
        // tvMethodUpi before checking it.
        StandIn.waitFor(() -> pa.findViewById(R.id.tvMethodUpi) != null);
        assertTrue(pa.findViewById(R.id.tvMethodUpi).isActivated());
        pa.findViewById(R.id.tvMethodPaytm).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(pa).getNextStartedActivityForResult();
        assertEquals(560, started.requestCode);
        // Tapping the tvMethodPaytm entry passes payout_mode 3 to the details screen.
        assertEquals(3, started.intent.getIntExtra("payout_mode", 0));

        PayTmDetailsActivity pd = Robolectric.buildActivity(PayTmDetailsActivity.class, started.intent).setup().get();
        // Mode 3 shows only its own details section and hides the UPI one.
        assertEquals(View.VISIBLE, pd.findViewById(R.id.vPaytmDetails).getVisibility());
        assertEquals(View.GONE, pd.findViewById(R.id.vUpiDetails).getVisibility());
        type(pd, R.id.metPaytmEmail, "pay@example.com");
        pd.findViewById(R.id.btnSavePaymentDetails).performClick();
        StandIn.waitFor(pd::isFinishing);
        // The server stored the account with transferMode 3 and the email that was typed.
        JsonObject stored = server.array("payout_accounts").get(0).getAsJsonObject();
        assertEquals(3, stored.get("transferMode").getAsInt());
        assertEquals("pay@example.com", stored.get("beneficiaryEmail").getAsString());
        Intent data = result(pd);
        assertTrue(data.getBooleanExtra("is_data_updated", false));

        // Feeding the OK result, with is_data_updated true, back into the method page moves the
        // activated method to the one just saved.
        Shadows.shadowOf(pa).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertTrue(pa.findViewById(R.id.tvMethodPaytm).isActivated());
        assertFalse(pa.findViewById(R.id.tvMethodUpi).isActivated());
        View delete = pa.findViewById(R.id.btnDeletePayout);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting empties the server's list; after the reply the delete button hides and no
        // method stays activated.
        StandIn.waitFor(() -> server.array("payout_accounts").size() == 0);
        StandIn.waitFor(() -> delete.getVisibility() == View.GONE);
        assertFalse(pa.findViewById(R.id.tvMethodPaytm).isActivated());
        pa.findViewById(R.id.llCloseMenu).performClick();
        // Closing with no method saved returns payout_mode -1.
        assertEquals(-1, result(pa).getIntExtra("payout_mode", 0));
    }

    // History page: the agent's payouts from the server, newest first, with amount and method name.
    @Test
    public void historyPage() throws Exception {
        PayoutActivity pa = payout(2);
        // Waits until all three payout rows exist, since they are added only after the server
        // replies.
        StandIn.waitFor(() -> pa.findViewById(R.id.llPayouts) != null && ((LinearLayout) pa.findViewById(R.id.llPayouts)).getChildCount() == 3);
        LinearLayout list = pa.findViewById(R.id.llPayouts);
        // The rows must keep this order, newest first, each with its date, its amount in
        // two-decimal text and its method name.
        String[] dates = {"2024-05-17 09:30:00", "2024-05-03 10:15:00", "2024-04-19 18:00:00"};
        String[] amounts = {"62.50", "45.00", "30.00"};
        String[] methods = {"Bank account", "UPI", "UPI"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(dates[i], ((TextView) row.findViewById(R.id.tvPayoutDate)).getText().toString());
            assertEquals(amounts[i], ((TextView) row.findViewById(R.id.tvPayoutAmount)).getText().toString());
            assertEquals(methods[i], ((TextView) row.findViewById(R.id.tvPayoutMethod)).getText().toString());
        }
    }

    // Save validation: required fields per mode, Paytm email or name+phone, malformed email refused.
    @Test
    public void validation() throws Exception {
        PayTmDetailsActivity upi = details(1, null);
        // UPI with only a phone is refused because the VPA is left empty.
        type(upi, R.id.metUpiPhoneNumber, "5550100");
        upi.findViewById(R.id.btnSavePaymentDetails).performClick();
        assertEquals("Please enter the required fields", snack(upi));
        PayTmDetailsActivity bank = details(2, null);
        // Bank with only an account and a phone is refused.
        type(bank, R.id.metBankDetailsAccountNumber, "123");
        type(bank, R.id.metBankDetailPhone, "5550100");
        bank.findViewById(R.id.btnSavePaymentDetails).performClick();
        assertEquals("Please enter the required fields", snack(bank));
        PayTmDetailsActivity paytm = details(3, null);
        type(paytm, R.id.metPaytmFirstName, "Sam");
        // Mode 3 with a first name alone is refused; once a phone is added, a malformed email is
        // refused on its own.
        paytm.findViewById(R.id.btnSavePaymentDetails).performClick();
        assertEquals("Please enter the required fields", snack(paytm));
        type(paytm, R.id.metPaytmPhoneNumber, "5550100");
        type(paytm, R.id.metPaytmEmail, "not-an-email");
        paytm.findViewById(R.id.btnSavePaymentDetails).performClick();
        assertEquals("Please enter a valid email", snack(paytm));
        // None of the three screens closed, and the server holds nothing.
        assertFalse(upi.isFinishing() || bank.isFinishing() || paytm.isFinishing());
        assertEquals(0, server.array("payout_accounts").size());

        // Clearing the email lets name plus phone pass, and the stored account leaves out
        // beneficiaryEmail instead of sending an empty value.
        type(paytm, R.id.metPaytmEmail, "");
        paytm.findViewById(R.id.btnSavePaymentDetails).performClick();
        StandIn.waitFor(paytm::isFinishing);
        JsonObject stored = server.array("payout_accounts").get(0).getAsJsonObject();
        assertEquals("Sam", stored.get("beneficiaryName").getAsString());
        assertFalse(stored.has("beneficiaryEmail"));
        // The saved details come back under the payout_mode key as a PayoutDetails parcelable, not
        // as an int.
        PayoutDetails back = result(paytm).getParcelableExtra("payout_mode");
        assertEquals("5550100", back.getBeneficiaryPhoneNo());
    }

    // Prefill: the saved mode's fields, Paytm email first; another mode starts empty; cancel is no update.
    @Test
    public void prefillAndCancel() {
        // The saved details are mode 3 with both an email and a name, and the prefill leaves the
        // first-name field blank when an email is present.
        PayoutDetails saved = new PayoutDetails();
        saved.setTransferMode(3);
        saved.setBeneficiaryEmail("pay@example.com");
        saved.setBeneficiaryName("Sam");
        PayTmDetailsActivity paytm = details(3, saved);
        assertEquals("pay@example.com", text(paytm, R.id.metPaytmEmail));
        assertEquals("", text(paytm, R.id.metPaytmFirstName));
        // The saved details are switched to mode 2 and the screen is opened in mode 1: the UPI
        // form shows, and its VPA stays empty because the saved details belong to another mode.
        saved.setTransferMode(2);
        saved.setBeneficiaryAccount("987");
        PayTmDetailsActivity upi = details(1, saved);
        assertEquals(View.VISIBLE, upi.findViewById(R.id.vUpiDetails).getVisibility());
        assertEquals(View.GONE, upi.findViewById(R.id.vBankDetails).getVisibility());
        assertEquals("", text(upi, R.id.metUpiVpa));
        // The extra is read with a default of true, so a missing extra would also fail the check
        // that closing reports no update.
        upi.findViewById(R.id.llCloseMenu).performClick();
        assertFalse(result(upi).getBooleanExtra("is_data_updated", true));
    }

    // Result 560: only an updated OK result changes the mode; a server refusal keeps the screen open.
    @Test
    public void resultPathsAndRefusal() throws Exception {
        PayoutActivity pa = payout(2);
        PayoutDetails d = new PayoutDetails();
        d.setTransferMode(1);
        Intent updated = new Intent().putExtra("is_data_updated", true).putExtra("payout_mode", d);
        // Three results that must be ignored: OK but not updated, updated but cancelled, and
        // updated under another request code, 561. The bank method chosen by mode 2 therefore
        // stays activated.
        Shadows.shadowOf(pa).callOnActivityResult(560, Activity.RESULT_OK, new Intent().putExtra("is_data_updated", false).putExtra("payout_mode", d));
        Shadows.shadowOf(pa).callOnActivityResult(560, Activity.RESULT_CANCELED, updated);
        Shadows.shadowOf(pa).callOnActivityResult(561, Activity.RESULT_OK, updated);
        assertTrue(pa.findViewById(R.id.tvMethodBank).isActivated());
        // Back returns the unchanged mode 2.
        pa.onBackPressed();
        assertEquals(2, result(pa).getIntExtra("payout_mode", 0));

        // With a bad token the server refuses the save: the error snackbar shows, the screen stays
        // open and nothing is stored.
        Dependencies.saveAccessToken(ctx, "bad");
        PayTmDetailsActivity upi = details(1, null);
        type(upi, R.id.metUpiPhoneNumber, "5550100");
        type(upi, R.id.metUpiVpa, "sam@upi");
        upi.findViewById(R.id.btnSavePaymentDetails).performClick();
        StandIn.waitFor(() -> "Invalid access token".equals(snack(upi)));
        assertFalse(upi.isFinishing());
        assertEquals(0, server.array("payout_accounts").size());
    }
}

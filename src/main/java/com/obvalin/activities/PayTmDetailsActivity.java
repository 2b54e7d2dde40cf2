/*
 * Lets the user enter payout details for one transfer mode (1, 2 or 3) chosen by the caller,
 * prefills them from a PayoutDetails passed in the intent, checks them and posts them to the
 * server. onCreate reads the extras, and initViews must run before setStrings and setData because
 * both use the view fields it assigns. selectedMode and payoutDetails are shared by every later
 * step: getRequestParams creates payoutDetails if it is missing and fills it, and
 * performBackAction rebuilds it from the visible fields. That method returns it as the activity
 * result, with an is_data_updated flag that is true only after a successful save.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.PayoutDetails;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import retrofit2.Call;

public class PayTmDetailsActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llCloseMenu;
    private MaterialEditText metUpiPhoneNumber, metName, metAccountNumber, metVPA, metPaytmNumber, metPaytmEmail, metIfsc, metBankPhoneNumber;
    private View vUpiDetails;
    private View vBankDetails;
    private View vPaytmDetails;
    private Button btnSave;

    /**
     * Stays -1 when there are no extras. Bundle.getInt gives 0 when the key is absent. Any value
     * outside 1..3 shows no section, passes validate and sends only the token and the mode.
     */
    private int selectedMode = -1;
    /**
     * May stay null until getRequestParams creates it. If it is still null when the screen closes,
     * the result carries a null parcelable.
     */
    private PayoutDetails payoutDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_details);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedMode = bundle.getInt("payout_mode");
            payoutDetails = bundle.getParcelable("payment_details_data");
        }
        initViews();
        setStrings();
        setData();
    }

    private void initViews() {
        vPaytmDetails = findViewById(R.id.vPaytmDetails);
        vUpiDetails = findViewById(R.id.vUpiDetails);
        vBankDetails = findViewById(R.id.vBankDetails);
        btnSave = findViewById(R.id.btnSavePaymentDetails);
        metName = findViewById(R.id.metPaytmFirstName);
        metUpiPhoneNumber = findViewById(R.id.metUpiPhoneNumber);
        metAccountNumber = findViewById(R.id.metBankDetailsAccountNumber);
        metVPA = findViewById(R.id.metUpiVpa);
        metPaytmNumber = findViewById(R.id.metPaytmPhoneNumber);
        metPaytmEmail = findViewById(R.id.metPaytmEmail);
        metIfsc = findViewById(R.id.metBankDetailsIfsc);
        metBankPhoneNumber = findViewById(R.id.metBankDetailPhone);
        llCloseMenu = findViewById(R.id.llCloseMenu);
        Utils.setOnClickListener(PayTmDetailsActivity.this, btnSave, llCloseMenu);
    }

    /**
     * Only the section for selectedMode is made visible. The prefill switch goes by the saved
     * transfer mode, not the selected one.
     */
    private void setData() {
        switch (selectedMode) {
            case 1:
                vUpiDetails.setVisibility(View.VISIBLE);
                break;
            case 2:
                vBankDetails.setVisibility(View.VISIBLE);
                break;
            case 3:
                vPaytmDetails.setVisibility(View.VISIBLE);
                break;
        }
        // Clears the selected section before the prefill runs. For example, with saved mode 2 and
        // selected mode 1, the UPI fields are emptied and the bank fields of the hidden section
        // are filled.
        if (payoutDetails != null && selectedMode != payoutDetails.getTransferMode()) {
            clearPreviousData(selectedMode);
        }
        if (payoutDetails != null) {
            switch (payoutDetails.getTransferMode()) {
                case 1:
                    metUpiPhoneNumber.setText(payoutDetails.getBeneficiaryPhoneNo());
                    metVPA.setText(payoutDetails.getBeneficiaryVPA());
                    break;
                case 2:
                    metAccountNumber.setText(payoutDetails.getBeneficiaryAccount());
                    metBankPhoneNumber.setText(payoutDetails.getBeneficiaryPhoneNo());
                    metIfsc.setText(payoutDetails.getBeneficiaryIFSC());
                    break;
                case 3:
                    // For mode 3 the email wins: if a saved email is present, only the email field
                    // is filled. Otherwise the name and phone fields are filled.
                    if (!Utils.isEmpty(payoutDetails.getBeneficiaryEmail())) {
                        metPaytmEmail.setText(payoutDetails.getBeneficiaryEmail());
                    } else {
                        metName.setText(payoutDetails.getBeneficiaryName());
                        metPaytmNumber.setText(payoutDetails.getBeneficiaryPhoneNo());
                    }
                    break;
            }
        }
    }

    private void setStrings() {
        // The hint gets the asterisk, parsed as HTML, while the floating label shows the plain
        // string.
        metName.setHint(Html.fromHtml(Restring.getString(this, R.string.name) + Utils.getAsterisk()));
        metName.setFloatingLabelText(Restring.getString(this, R.string.name));
        metAccountNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.account_number) + Utils.getAsterisk()));
        metAccountNumber.setFloatingLabelText(Restring.getString(this, R.string.account_number));
        metIfsc.setHint(Html.fromHtml(Restring.getString(this, R.string.ifsc) + Utils.getAsterisk()));
        metIfsc.setFloatingLabelText(Restring.getString(this, R.string.ifsc));
        metBankPhoneNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.phone) + Utils.getAsterisk()));
        metBankPhoneNumber.setFloatingLabelText(Restring.getString(this, R.string.phone));
        metUpiPhoneNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.phone) + Utils.getAsterisk()));
        metUpiPhoneNumber.setFloatingLabelText(Restring.getString(this, R.string.phone));
        metPaytmNumber.setHint(Html.fromHtml(Restring.getString(this, R.string.phone) + Utils.getAsterisk()));
        metPaytmNumber.setFloatingLabelText(Restring.getString(this, R.string.phone));
        metPaytmEmail.setHint(Html.fromHtml(Restring.getString(this, R.string.email) + Utils.getAsterisk()));
        metPaytmEmail.setFloatingLabelText(Restring.getString(this, R.string.email));
        metVPA.setHint(Html.fromHtml(Restring.getString(this, R.string.vpa) + Utils.getAsterisk()));
        metVPA.setFloatingLabelText(Restring.getString(this, R.string.vpa));
    }


    /**
     * Stops before any network call if validate fails. The call runs asynchronously. On success
     * the screen closes with is_data_updated true. On failure nothing happens here, so the screen
     * stays open with its input.
     */
    private void registerPaymentMethod() {

        if (!validate()) {
            return;
        }

        // getRequestParams also writes the entered values into payoutDetails as it builds the
        // parameters.
        Call<CommonResponse> call = RestClient.getApiInterface(this).registerPaytmAccount(getRequestParams().build().getMap());

        call.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                performBackAction(true);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private CommonParams.Builder getRequestParams() {
        // Created here so that a save attempt always leaves an object for performBackAction to
        // return.
        if (payoutDetails == null) payoutDetails = new PayoutDetails();
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        // transferMode is sent for every mode, including values outside 1..3 that add no
        // beneficiary fields.
        builder.add("transferMode", selectedMode);
        switch (selectedMode) {
            case 1:
                builder.add("beneficiaryPhoneNo", Utils.get(metUpiPhoneNumber));
                builder.add("beneficiaryVPA", Utils.get(metVPA));
                payoutDetails.setTransferMode(1);
                payoutDetails.setBeneficiaryPhoneNo(Utils.get(metUpiPhoneNumber));
                payoutDetails.setBeneficiaryVPA(Utils.get(metVPA));
                break;
            case 2:
                builder.add("beneficiaryPhoneNo", Utils.get(metBankPhoneNumber));


                builder.add("beneficiaryAccount",Utils.get(metAccountNumber));
                builder.add("beneficiaryIFSC",Utils.get(metIfsc));
                payoutDetails.setTransferMode(2);
                payoutDetails.setBeneficiaryAccount(Utils.get(metAccountNumber));
                payoutDetails.setBeneficiaryPhoneNo(Utils.get(metBankPhoneNumber));
                payoutDetails.setBeneficiaryIFSC(Utils.get(metIfsc));
                break;
            case 3:
                payoutDetails.setTransferMode(3);
                // Same split as in validate: an empty email sends name and phone, and a non-empty
                // email sends only the email.
                if (Utils.isEmpty(Utils.get(metPaytmEmail))) {
                    builder.add("beneficiaryName", Utils.get(metName));
                    builder.add("beneficiaryPhoneNo", Utils.get(metPaytmNumber));
                    payoutDetails.setBeneficiaryName(Utils.get(metName));
                    payoutDetails.setBeneficiaryPhoneNo(Utils.get(metPaytmNumber));
                } else {
                    builder.add("beneficiaryEmail", Utils.get(metPaytmEmail));
                    payoutDetails.setBeneficiaryEmail(Utils.get(metPaytmEmail));
                }
                break;
        }

        return builder;
    }

    /**
     * Each mode checks its own required fields and shows a snackbar on the first failure. Mode 3
     * accepts either name plus phone or an email, and any email given must also pass isEmailValid.
     */
    private boolean validate() {
        switch (selectedMode) {
            case 1:
                if (Utils.isEmpty(Utils.get(metUpiPhoneNumber)) ||
                        Utils.isEmpty(Utils.get(metVPA))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.please_enter_required_fields));
                    return false;
                }
                break;
            case 2:
                if (Utils.isEmpty(Utils.get(metAccountNumber)) || Utils.isEmpty(Utils.get(metBankPhoneNumber)) || Utils.isEmpty(Utils.get(metIfsc))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.please_enter_required_fields));
                    return false;
                }
                break;
            case 3:
                if ((Utils.isEmpty(Utils.get(metName)) || Utils.isEmpty(Utils.get(metPaytmNumber))) && Utils.isEmpty(Utils.get(metPaytmEmail))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.please_enter_required_fields));
                    return false;
                } else if (!Utils.isEmpty(Utils.get(metPaytmEmail)) && !Utils.isEmailValid(Utils.get(metPaytmEmail))) {
                    Utils.snackBar(this, Restring.getString(this, R.string.invalid_email));
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        performBackAction(false);
    }

    /**
     * All six beneficiary fields are blanked first, so the returned object holds only the current
     * mode's data. It is refilled from the fields even on back or close without saving, while
     * is_data_updated then stays false.
     */
    private void performBackAction(Boolean isUpdated){
        if (payoutDetails != null) {
            payoutDetails.setBeneficiaryEmail("");
            payoutDetails.setBeneficiaryPhoneNo("");
            payoutDetails.setBeneficiaryName("");
            payoutDetails.setBeneficiaryIFSC("");
            payoutDetails.setBeneficiaryAccount("");
            payoutDetails.setBeneficiaryVPA("");
            switch (selectedMode) {
                case 1:
                    payoutDetails.setTransferMode(1);
                    payoutDetails.setBeneficiaryPhoneNo(Utils.get(metUpiPhoneNumber));
                    payoutDetails.setBeneficiaryVPA(Utils.get(metVPA));
                    break;
                case 2:
                    payoutDetails.setTransferMode(2);
                    payoutDetails.setBeneficiaryAccount(Utils.get(metAccountNumber));
                    payoutDetails.setBeneficiaryPhoneNo(Utils.get(metBankPhoneNumber));
                    payoutDetails.setBeneficiaryIFSC(Utils.get(metIfsc));
                    break;
                case 3:
                    payoutDetails.setTransferMode(3);
                    if (Utils.isEmpty(Utils.get(metPaytmEmail))) {
                        payoutDetails.setBeneficiaryName(Utils.get(metName));
                        payoutDetails.setBeneficiaryPhoneNo(Utils.get(metPaytmNumber));
                    } else {
                        payoutDetails.setBeneficiaryEmail(Utils.get(metPaytmEmail));
                    }
                    break;
            }
        }
        // The keyboard is hidden before the transition out of the screen.
        Utils.hideSoftKeyboard(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_data_updated", isUpdated);
        // The details are stored under the "payout_mode" key. PayoutActivity.onActivityResult
        // reads them from this key after checking is_data_updated.
        bundle.putParcelable("payout_mode", payoutDetails);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        Transition.exit(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCloseMenu:
                // Closing through the menu gives the same result as the system back press: not
                // updated.
                performBackAction(false);
                break;

            case R.id.btnSavePaymentDetails:
                registerPaymentMethod();
                break;


        }
    }

    /**
     * Empties only the fields of the given mode's section. The other sections keep their text.
     */
    private void clearPreviousData(int mode){
        switch (mode) {
            case 1:
                metUpiPhoneNumber.setText("");
                metVPA.setText("");
                break;
            case 2:
                metAccountNumber.setText("");
                metBankPhoneNumber.setText("");
                metIfsc.setText("");
                break;
            case 3:
                metPaytmEmail.setText("");
                metName.setText("");
                metPaytmNumber.setText("");
                break;
        }
    }

}

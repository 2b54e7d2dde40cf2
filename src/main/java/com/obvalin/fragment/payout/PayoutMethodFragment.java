/*
 * Shows the three payout methods with the active one activated, fetches the saved account, and
 * lets the agent open the details screen or delete the account. activeMode starts from the host
 * intent's "transferMode" extra, and payoutDetails comes from the history call. Both change when
 * PayoutActivity passes back a saved method through payoutMethod, or when a delete succeeds.
 * showMethods redraws from those two fields after every change. The host must be a PayoutActivity
 * that also implements OnPayoutDelete, because of the casts in onAttach and deletePayoutAccount.
 */
package com.obvalin.fragment.payout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.PayTmDetailsActivity;
import com.obvalin.activities.PayoutActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.listener.OnPayoutDelete;
import com.obvalin.listener.PayoutMethodListener;
import com.obvalin.model.PayoutDetails;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseFragmentX;
import com.obvalin.utility.Utils;

import java.util.Arrays;

/**
 * Lists the three payout methods (1 UPI, 2 bank, 3 Paytm) with the active one marked. A tap opens
 * PayTmDetailsActivity for that mode with the saved details; Delete removes the saved method.
 */
public class PayoutMethodFragment extends BaseFragmentX implements PayoutMethodListener, View.OnClickListener {

    /** Names of the modes 1, 2 and 3, at index mode - 1. */
    static final int[] METHOD_NAMES = {R.string.payout_upi, R.string.payout_bank, R.string.payout_paytm};

    private Activity activity;
    private TextView[] tvMethods;
    private Button btnDelete;
    private PayoutDetails payoutDetails;
    private int activeMode;

    /**
     * Registers with PayoutActivity first, so the result of request 560 always finds a listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((PayoutActivity) context).setPayoutMethodListener(this);
        activity = (Activity) context;
        // -1 when the extra is absent; it matches no i + 1 in showMethods, so no method is marked.
        activeMode = activity.getIntent().getIntExtra("transferMode", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payout_method, container, false);
        // Order matters: index i holds mode i + 1, matching METHOD_NAMES and the indexOf in
        // onClick.
        tvMethods = new TextView[]{view.findViewById(R.id.tvMethodUpi), view.findViewById(R.id.tvMethodBank), view.findViewById(R.id.tvMethodPaytm)};
        for (int i = 0; i < tvMethods.length; i++) {
            tvMethods[i].setText(Restring.getString(activity, METHOD_NAMES[i]));
        }
        btnDelete = view.findViewById(R.id.btnDeletePayout);
        Utils.setOnClickListener(this, tvMethods[0], tvMethods[1], tvMethods[2], btnDelete);
        // Drawn before the request, so Delete stays hidden until a saved account is known.
        showMethods();
        getSavedDetails();
        return view;
    }

    private void showMethods() {
        for (int i = 0; i < tvMethods.length; i++) {
            // Mode 2 activates only tvMethods[1], the bank entry.
            tvMethods[i].setActivated(i + 1 == activeMode);
        }
        // Delete shows only while an account is saved, so deletePayoutAccount has a payoutDetails
        // to read.
        btnDelete.setVisibility(payoutDetails == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The saved account comes with the payout history.
     */
    private void getSavedDetails() {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).getPayoutHistory(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            protected void success(CommonResponse commonResponse) {
                // account may be null, and showMethods then hides Delete again.
                payoutDetails = commonResponse.toResponseModel(PayoutHistoryFragment.History.class).account;
                showMethods();
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btnDelete) {
            deletePayoutAccount();
            return;
        }
        // Started from the activity, so PayoutActivity.onActivityResult sees request code 560.
        Intent intent = new Intent(activity, PayTmDetailsActivity.class);
        // Tapping tvMethods[2] sends mode 3, Paytm; btnDelete was handled above, so view is one of
        // the three method texts here.
        intent.putExtra("payout_mode", Arrays.asList(tvMethods).indexOf(view) + 1);
        // Null when no account has been saved yet.
        intent.putExtra("payment_details_data", payoutDetails);
        activity.startActivityForResult(intent, 560);
    }

    @Override
    public void payoutMethod(PayoutDetails payoutDetails) {
        this.payoutDetails = payoutDetails;
        // The saved details, not the tapped text, decide the active mode.
        activeMode = payoutDetails.getTransferMode();
        showMethods();
    }

    private void deletePayoutAccount() {
        // Names the saved account's mode for the server to delete.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                .add("transferMode", payoutDetails.getTransferMode())
                .build();
        RestClient.getApiInterface(activity).deletePayoutAccount(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            protected void success(CommonResponse commonResponse) {
                // Clearing both fields hides Delete and unmarks every method on the redraw.
                payoutDetails = null;
                activeMode = -1;
                showMethods();
                ((OnPayoutDelete) activity).onPayoutDelete();
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }
}

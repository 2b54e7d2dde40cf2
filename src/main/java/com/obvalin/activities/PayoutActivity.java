/*
 * Hosts a two-tab pager (history and payment method) and tracks the chosen payout transfer mode in
 * selectedMethod. The value starts from the "transferMode" extra. It changes when a result with
 * request code 560 reports saved details, and onPayoutDelete resets it to -1. Closing by back
 * press or the close button returns the current value under "payout_mode".
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvalin.R;
import com.obvalin.adapter.PayTmPayoutAdapter;
import com.obvalin.appdata.Restring;
import com.obvalin.listener.OnPayoutDelete;
import com.obvalin.listener.PayoutMethodListener;
import com.obvalin.model.PayoutDetails;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class PayoutActivity extends BaseActivity implements View.OnClickListener , OnPayoutDelete {
    private ViewPager vpPaytm;
    private TabLayout tbPaytm;
    private PayoutMethodListener payoutMethodListener;
    private PayTmPayoutAdapter payTmPayoutAdapter;
    /**
     * -1 means no method is chosen. onPayoutDelete restores this value.
     */
    private int selectedMethod = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_payout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt gives 0 when "transferMode" is absent, so this leaves -1 only when
            // there are no extras at all.
            selectedMethod = bundle.getInt("transferMode");
        }

        vpPaytm = findViewById(R.id.paytm_payout_view_pager);
        tbPaytm = findViewById(R.id.tabPaytmPayout);

        LinearLayout llCloseMenu = findViewById(R.id.llCloseMenu);
        Utils.setOnClickListener(this, llCloseMenu);

        setupAdapter();
    }

    private void setupAdapter() {
        // The null check builds the adapter and links the tabs to the pager only once.
        if (payTmPayoutAdapter == null) {
            String[] tabArray = {Restring.getString(this, R.string.history), Restring.getString(this, R.string.payment_method)};
            payTmPayoutAdapter = new PayTmPayoutAdapter(tabArray, getSupportFragmentManager());
            vpPaytm.setAdapter(payTmPayoutAdapter);
            tbPaytm.setupWithViewPager(vpPaytm);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llCloseMenu:
                performBackAction();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        Bundle b = new Bundle();
        b.putInt("payout_mode", selectedMethod);
        Intent intent = new Intent();
        intent.putExtras(b);
        setResult(RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and request code 560 are handled. The details are forwarded
        // only when is_data_updated is true, which PayTmDetailsActivity sets only after a
        // successful save.
        if (resultCode == RESULT_OK && requestCode == 560) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.getBoolean("is_data_updated")) {
                    PayoutDetails payoutDetails = bundle.getParcelable("payout_mode");
                    if (payoutDetails != null) {
                        selectedMethod = payoutDetails.getTransferMode();
                        // payoutMethodListener is set only through setPayoutMethodListener.
                        // If that was never called, this line throws a NullPointerException.
                        payoutMethodListener.payoutMethod(payoutDetails);
                    }
                }
            }
        }
    }


    /**
     * Holds a single listener, so a later call replaces the earlier one.
     */
    public void setPayoutMethodListener(PayoutMethodListener listener) {
        payoutMethodListener = listener;
    }

    @Override
    public void onPayoutDelete() {
        selectedMethod = -1;
    }

}

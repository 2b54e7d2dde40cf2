/*
 * Shows fleet capacity figures. On creation, and on each refresh callback, it requests fleet
 * capacity with the access token and writes the available and total values of the first response
 * item into two text views. Going back sets RESULT_OK before leaving.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.CapacityResponse;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class CapacityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TextView tvTotalCapacity, tvAvailableCapacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capacity);
        tvTotalCapacity = findViewById(R.id.tvTotalCapacityText);
        tvAvailableCapacity = findViewById(R.id.tvAvailableCapacityText);
        LinearLayout llBack = findViewById(com.shamiya.driver.R.id.llBack);
        Utils.setOnClickListener(this, llBack);
        getFleetCapacityData();

    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == com.shamiya.driver.R.id.llBack) {
            performBackAction();
        }
    }

    private void performBackAction() {
        // RESULT_OK is set before exiting so a caller that started this screen for a result sees a
        // normal return.
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    @Override
    public void onRefresh() {
        // A refresh repeats the same request as onCreate; the two numbers are overwritten only
        // when it succeeds with data.
        getFleetCapacityData();
    }

    private void getFleetCapacityData() {
        // Only the access token is sent; unlike the incentive request, there is no fleet id or
        // date range.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getFleetCapacity(commonParams.getMap())
                .enqueue(new ResponseResolver<CapacityResponse>(this, true, true) {
            @Override
            public void success(CapacityResponse capacityData) {
                // Only the first item of the response data is read; an empty list leaves the text
                // unchanged.
                if (Utils.isEmpty(capacityData.getData()))
                    return;
                // String.valueOf turns each capacity value into text before it is displayed; both
                // values come from the same first item.
                tvAvailableCapacity.setText(String.valueOf(capacityData.getData().get(0).getAvailableCapacity()));
                tvTotalCapacity.setText(String.valueOf(capacityData.getData().get(0).getTotalCapacity()));
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }
}

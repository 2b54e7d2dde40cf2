/*
 * Shows a fleet's incentive totals for the last week. onCreate links a ViewPager to the tabs
 * through IncentiveTabAdapter, works out a start and end timestamp, and requests the incentive
 * report for the fleet. The success callback writes a combined total into the header text and
 * passes one report entry to the adapter so the tabs can refresh. Back navigation goes through
 * onClick.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvalin.R;
import com.obvalin.adapter.IncentiveTabAdapter;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.incentive.IncentiveData;
import com.obvalin.model.incentive.IncentiveResponse;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.Calendar;
import java.util.Date;

public class AgentIncentivesActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTotalIncentives;
    /**
     * The window it sets spans seven calendar days counting today.
     */
    private int numberOfDays = 6;
    private IncentiveTabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_incentives);

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tvTotalIncentives = findViewById(R.id.tvTotalIncentives);
        LinearLayout llBack = findViewById(com.shamiya.driver.R.id.llBack);

        // The adapter is kept in a field because the asynchronous success callback later pushes
        // data into it, so it must exist before getIncentiveReport is called.
        adapter = new IncentiveTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        Calendar calendar = Calendar.getInstance();
        // endTime is read before the calendar is moved back, so it is the current moment; from the
        // 10th at 14:00, subtracting numberOfDays (6) gives the 4th at 14:00 as startTime.
        Date endTime = calendar.getTime();

        calendar.add(Calendar.DATE, -numberOfDays);
        Date startTime = calendar.getTime();
        // Both bounds use the same "yyyy-MM-dd HH:mm:ss" pattern, so the start keeps the current
        // time of day rather than midnight.
        getIncentiveReport(DateUtils.getInstance().getFormattedDate(startTime, "yyyy-MM-dd HH:mm:ss")
                , DateUtils.getInstance().getFormattedDate(endTime, "yyyy-MM-dd HH:mm:ss")
        );
        Utils.setOnClickListener(this, llBack);
    }

    public void getIncentiveReport(String startDate, String endDate) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("start_date", startDate)
                .add("end_date", endDate)
                .add("fleet_id", Dependencies.getFleetInfo(this).getFleet_id())
                .build();

        RestClient.getApiInterface(this).getIncentiveFleetReport(commonParams.getMap())
                .enqueue(new ResponseResolver<IncentiveResponse>(this, true, true) {
            @Override
            protected void success(IncentiveResponse incentiveResponse) {
                IncentiveData incentiveData;
                // Only the first entry of the response data is shown; an empty list falls back to
                // a new IncentiveData, so the total is still computed from its default values.
                if (!Utils.isEmpty(incentiveResponse.getData())) {
                    incentiveData = incentiveResponse.getData().get(0);
                } else {
                    incentiveData = new IncentiveData();
                }
                // The flat amount and the per-task amount are added, so 120 and 30 show as the
                // currency text followed by 150.
                int totalAmount = incentiveData.getAmount() + incentiveData.getPerTaskAmount();
                tvTotalIncentives.setText(incentiveData.getCurrency().concat(String.valueOf(totalAmount)));
                adapter.notifyDataSetChanged(incentiveData);
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.shamiya.driver.R.id.llBack) {
            Transition.exit(this);
        }

    }
}

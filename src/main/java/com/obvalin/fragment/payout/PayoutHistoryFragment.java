/*
 * Fetches the payout history as soon as the view is created and fills llPayouts with one inflated
 * row per payout. The answer is read as History, which PayoutMethodFragment reuses for its saved
 * account. Each Payout's transferMode picks its method name from
 * PayoutMethodFragment.METHOD_NAMES.
 */
package com.obvalin.fragment.payout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.PayoutDetails;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseFragmentX;

import java.util.List;

/**
 * The agent's past payouts (date, amount, method), in the server's order: newest first.
 */
public class PayoutHistoryFragment extends BaseFragmentX {

    private LinearLayout llPayouts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payout_history, container, false);
        llPayouts = view.findViewById(R.id.llPayouts);
        getPayoutHistory();
        return view;
    }

    private void getPayoutHistory() {
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(getActivity()))
                .build();
        RestClient.getApiInterface(getActivity()).getPayoutHistory(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(getActivity(), false, true) {
            @Override
            protected void success(CommonResponse commonResponse) {
                // Clearing first leaves only this answer's rows in the layout.
                llPayouts.removeAllViews();
                // transferMode must be 1, 2 or 3: mode 2 reads METHOD_NAMES[1], the bank name.
                for (Payout payout : commonResponse.toResponseModel(History.class).payouts) {
                    // attachToRoot false lets the row take llPayouts' layout params, and addView
                    // below attaches it.
                    View item = LayoutInflater.from(llPayouts.getContext()).inflate(R.layout.item_payout_history, llPayouts, false);
                    ((TextView) item.findViewById(R.id.tvPayoutDate)).setText(payout.date);
                    ((TextView) item.findViewById(R.id.tvPayoutAmount)).setText(payout.amount);
                    ((TextView) item.findViewById(R.id.tvPayoutMethod)).setText(Restring.getString(llPayouts.getContext(),
                            PayoutMethodFragment.METHOD_NAMES[payout.transferMode - 1]));
                    llPayouts.addView(item);
                }
            }

            @Override
            protected void failure(APIError error) {
            }
        });
    }

    /**
     * The data of getPayoutHistory: the agent's payouts and the saved payout account (null when
     * none).
     */
    static class History {
        List<Payout> payouts;
        PayoutDetails account;
    }

    /**
     * One row of the history; date and amount go to the screen as the server's strings, without
     * formatting.
     */
    static class Payout {
        String date;
        String amount;
        int transferMode;
    }
}

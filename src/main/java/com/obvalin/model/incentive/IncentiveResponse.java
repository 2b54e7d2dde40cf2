package com.obvalin.model.incentive;

import java.util.List;

/**
 * Answer of getIncentiveFleetReport: the envelope, with the report as its data list.
 */
public class IncentiveResponse {
    /**
     * Null when the answer carries no data key.
     */
    private List<IncentiveData> data;

    public List<IncentiveData> getData() {
        return data;
    }
}

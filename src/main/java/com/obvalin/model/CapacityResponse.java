package com.obvalin.model;

import java.util.List;

/**
 * Answer of getFleetCapacity: the envelope, with the capacity figures as its data list.
 */
public class CapacityResponse {
    /**
     * Null when the answer has no data key.
     */
    private List<CapacityDataItem> data;

    public List<CapacityDataItem> getData() {
        return data;
    }
}

package com.obvalin.model;

import com.google.gson.annotations.SerializedName;

/**
 * The fleet's total capacity and the part of it that its tasks leave free.
 */
public class CapacityDataItem {
    @SerializedName("available_capacity")
    private int availableCapacity;
    @SerializedName("total_capacity")
    private int totalCapacity;

    public int getAvailableCapacity() {
        return availableCapacity;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }
}

package com.obvalin.model.incentive;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An agent's incentives over a date window: the fixed and per-task amounts and the days they came from.
 * A blank one (no report) shows 0 without a currency and no days.
 */
public class IncentiveData {
    /**
     * Whole units only; a fractional amount in the JSON fails Gson's parse.
     */
    private int amount;
    @SerializedName("per_task_amount")
    private int perTaskAmount;
    /**
     * These defaults stay when the key is absent, so a blank report has "" and no days.
     */
    private String currency = "";
    @SerializedName("weekly_report")
    private ArrayList<WeeklyReport> weeklyReport = new ArrayList<>();

    public int getAmount() {
        return amount;
    }

    public int getPerTaskAmount() {
        return perTaskAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<WeeklyReport> getWeeklyReport() {
        return weeklyReport;
    }
}

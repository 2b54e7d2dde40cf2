/*
 * Holds one day of the incentive report as Gson reads it. SerializedName maps the snake_case keys
 * onto the fields, and the getters return them unchanged.
 */
package com.obvalin.model.incentive;

import com.google.gson.annotations.SerializedName;

/**
 * One day of the incentive report.
 */
public class WeeklyReport {
    /**
     * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
     */
    @SerializedName("creation_datetime")
    private String creationDatetime;
    @SerializedName("task_completed_today")
    private int taskCompletedToday;
    private int incentives;

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public int getTaskCompletedToday() {
        return taskCompletedToday;
    }

    public int getIncentives() {
        return incentives;
    }
}

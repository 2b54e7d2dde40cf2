/*
 * Holds one task row of the earnings list. Gson reads it from the server's snake_case keys through
 * SerializedName, and Parcelable lets a row pass between screens. The parcel constructor and
 * writeToParcel cover the same ten fields in the same order. The getters return the raw strings,
 * except that the status number is turned into a TaskStatus.
 */
package com.obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvalin.appdata.Constants;

/**
 * One task of the earnings list, as the server sends it.
 */
public class WeekTask implements Parcelable {
    @SerializedName("job_id")
    private String jobId;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("job_type")
    private String jobType;
    private String time;
    @SerializedName("job_status")
    private int jobStatus;
    private String total;
    private String date;
    private String distance;
    private String duration;
    @SerializedName("linked_status")
    private int linkedStatus;

    /**
     * Reads in the order writeToParcel writes: strings and ints alternate exactly as listed there,
     * so moving one line here shifts every later field.
     */
    protected WeekTask(Parcel in) {
        jobId = in.readString();
        orderId = in.readString();
        jobType = in.readString();
        time = in.readString();
        jobStatus = in.readInt();
        total = in.readString();
        date = in.readString();
        distance = in.readString();
        duration = in.readString();
        linkedStatus = in.readInt();
    }

    /**
     * The two ints sit at fixed places in this sequence: jobStatus after time, and linkedStatus
     * last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jobId);
        dest.writeString(orderId);
        dest.writeString(jobType);
        dest.writeString(time);
        dest.writeInt(jobStatus);
        dest.writeString(total);
        dest.writeString(date);
        dest.writeString(distance);
        dest.writeString(duration);
        dest.writeInt(linkedStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeekTask> CREATOR = new Creator<WeekTask>() {
        @Override
        public WeekTask createFromParcel(Parcel in) {
            return new WeekTask(in);
        }

        @Override
        public WeekTask[] newArray(int size) {
            return new WeekTask[size];
        }
    };

    /**
     * Getter names keep the JSON's snake_case names, while the fields use camel case.
     */
    public String getJob_id() {
        return jobId;
    }

    public String getOrder_id() {
        return orderId;
    }

    public String getJob_type() {
        return jobType;
    }

    public String getTime() {
        return time;
    }

    /**
     * Maps the stored number to its TaskStatus through getTaskStatusByValue, each time it is
     * called.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(jobStatus);
    }

    /**
     * Returns the string resource id of the status label, taken from the TaskStatus that
     * getTaskStatus returns.
     */
    public int getTaskStatusDescription() {
        return getTaskStatus().descriptionResourceId;
    }

    public String getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }
}

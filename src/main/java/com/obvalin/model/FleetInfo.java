/*
 * Holds the agent's profile fields and fleet rights behind getters, filled by Gson, and passes
 * through a Parcel as a single JSON string.
 */
package com.obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in agent's profile and vehicle, as the server sends it. It goes into a Parcel as its
 * Gson JSON, so every field comes back as it was.
 */
public class FleetInfo implements Parcelable {

    private String fleet_id;
    private String access_token;
    private String transport_type;
    private String transport_desc;
    private String color;
    private String license;
    /**
     * Gson builds FleetInfo through its no-argument constructor, so this empty list stays in place
     * when the JSON has no fleet_rights key.
     */
    private List<FleetRight> fleet_rights = new ArrayList<>();

    public String getFleet_id() {
        return fleet_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getTransport_type() {
        return transport_type;
    }

    public String getTransport_desc() {
        return transport_desc;
    }

    public String getColor() {
        return color;
    }

    public String getLicense() {
        return license;
    }

    public List<FleetRight> getFleetRights() {
        return fleet_rights;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel carries only one string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are not used, and writing a single string means createFromParcel must read exactly
        // one string back.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<FleetInfo> CREATOR = new Creator<FleetInfo>() {
        @Override
        public FleetInfo createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), FleetInfo.class);
        }

        @Override
        public FleetInfo[] newArray(int size) {
            return new FleetInfo[size];
        }
    };
}

package com.obvalin.model;

/**
 * One of the rights the agent may exercise (an item of FleetInfo's fleet_rights).
 */
public class FleetRight {

    /**
     * Filled only by Gson from the server's snake_case keys; nothing here sets them.
     */
    private int right_type;
    private String right_name;

    public int getRight_type() {
        return right_type;
    }

    public String getRight_name() {
        return right_name;
    }
}

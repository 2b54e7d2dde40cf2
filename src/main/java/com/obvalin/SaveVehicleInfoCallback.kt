package com.obvalin

import android.app.Activity

import com.obvalin.appdata.Dependencies
import com.obvalin.model.FleetInfo
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver

/**
 * Answer of editProfile. The fleet info the server returns (with the vehicle it stored) replaces
 * the screen's and the saved one. Either way onVehicleInfoChange() redraws the summary from
 * fleetInfo and ends the saving state, so back works again after a failure too.
 */
class SaveVehicleInfoCallback(private val activity: SettingsActivity, model: String, color: String, licencePlate: String, context: Activity) : ResponseResolver<CommonResponse>(context, false, true) {

    override fun success(response: CommonResponse?) {
        // On success the response is taken to be non-null; a null throws here.
        val fleetInfo = response!!.toResponseModel(FleetInfo::class.java)
        // Replaced before onVehicleInfoChange(), which redraws from activity.fleetInfo.
        activity.fleetInfo = fleetInfo
        Dependencies.saveFleetInfo(activity, fleetInfo)
        activity.onVehicleInfoChange()
    }

    override fun failure(error: APIError<*>) {
        // fleetInfo is left as it was, so the summary shows the last stored vehicle.
        activity.onVehicleInfoChange()
    }
}

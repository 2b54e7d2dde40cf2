/*
 * Declares the server's endpoints for Retrofit. Each path is resolved against the base URL that
 * RestClient sets. Form calls send a string map as url-encoded fields, and the one JSON call sends
 * an object map as its body. Most calls return the shared CommonResponse envelope, and two return
 * their own typed models.
 */
package com.obvalin.retrofit2;

import com.obvalin.model.CapacityResponse;
import com.obvalin.model.incentive.IncentiveResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's calls, named as the screens name them. Form calls take {@link CommonParams#getMap()},
 * JSON calls {@link CommonParamJson#getMap()}.
 */
public interface ApiInterface {

    /**
     * FieldMap sends each map entry as one form field. Retrofit rejects a null key or value, and
     * CommonParams avoids null values by turning every value into a string.
     */
    @FormUrlEncoded
    @POST("fleet/login")
    Call<CommonResponse> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/access_token_login")
    Call<CommonResponse> accessTokenLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/forgot_password")
    Call<CommonResponse> forgotPassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/signup")
    Call<CommonResponse> signUp(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/edit_profile")
    Call<CommonResponse> editProfile(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("fleet/rights/submit")
    Call<CommonResponse> submitFleetRight(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("languages/all")
    Call<CommonResponse> getAllLanguages(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("languages/translations")
    Call<CommonResponse> getTranslations(@FieldMap Map<String, String> map);

    /**
     * Returns CapacityResponse rather than the common envelope, so Gson reads the whole body
     * straight into that model.
     */
    @FormUrlEncoded
    @POST("fleet/capacity")
    Call<CapacityResponse> getFleetCapacity(@FieldMap Map<String, String> map);

    /**
     * Its IncentiveResponse carries the report as a list in data, read without going through
     * CommonResponse.toResponseModel.
     */
    @FormUrlEncoded
    @POST("fleet/incentive_report")
    Call<IncentiveResponse> getIncentiveFleetReport(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("payout/register_account")
    Call<CommonResponse> registerPaytmAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("payout/delete_account")
    Call<CommonResponse> deletePayoutAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("payout/history")
    Call<CommonResponse> getPayoutHistory(@FieldMap Map<String, String> map);

    /**
     * There is no FormUrlEncoded here. The Gson converter writes the map as a JSON body, so values
     * can be lists or nested maps, not only strings.
     */
    @POST("task/update_custom_fields")
    Call<CommonResponse> updateCustomFields(@Body Map<String, Object> map);
}

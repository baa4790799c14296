/*
 * Declares the Retrofit endpoints the app calls: a choices query, sign-out, a raw file download
 * and three hybrid info posts. The paths are relative, so Retrofit resolves them against the
 * client's base URL. Each call returns an unparsed ResponseBody that the caller reads itself.
 */
package com.jalvono.axpert.Network;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetroFitApiInterface {
    //Call function data from Webservice
    @Headers("Content-Type: application/json")
    @POST("asbmenurest.dll/datasnap/rest/Tasbmenurest/getchoices")
    Call<ResponseBody> getChoiceCall(@Body JsonObject normal_response_format_json_model);

    @Headers("Content-Type: application/json")
    @POST("webservice.asmx/SignOut")
    Call<ResponseBody> logoutInfo();

    @GET
    Call<ResponseBody> downloadFileFromPath(@Url String url);

    @Headers("Content-Type: application/json")
    @POST("Webservice.asmx/SetHybridInfo")
    Call<ResponseBody> postHybridInfo(@Body JsonObject normal_response_format_json_model);

    @Headers("Content-Type: application/json")
    @POST("Webservice.asmx/SetHybridNotifiInfo")
    Call<ResponseBody> postNotifyInfo(@Body JsonObject normal_response_format_json_model);

    @Headers("Content-Type: application/json")
    @POST("Webservice.asmx/SetHybridWeightScaleInfo")
    Call<ResponseBody> post_BWM_Data(@Body JsonObject normal_response_format_json_model);

}

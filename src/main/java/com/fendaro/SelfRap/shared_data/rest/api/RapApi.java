/*
 * Retrofit interface with one GET call to the relative path samples, whose JSON body becomes a
 * SampleListRest.
 */
package com.fendaro.SelfRap.shared_data.rest.api;

import com.fendaro.SelfRap.shared_data.rest.data.SampleListRest;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RapApi
{
    @GET("samples")
    Call<SampleListRest> getSamples();
}

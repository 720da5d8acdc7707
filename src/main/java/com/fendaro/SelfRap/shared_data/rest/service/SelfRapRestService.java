package com.fendaro.SelfRap.shared_data.rest.service;

import android.os.Handler;
import android.os.Looper;

import com.fendaro.SelfRap.App;
import com.fendaro.SelfRap.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the samples server; its base URL is the samples_base_url setting.
 */
public class SelfRapRestService
{
    /**
     * Each call builds a new Retrofit and reads the base URL from resources again. Retrofit
     * rejects a base URL that does not end in a slash.
     */
    public Retrofit getRetrofit()
    {
        return new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.samples_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}

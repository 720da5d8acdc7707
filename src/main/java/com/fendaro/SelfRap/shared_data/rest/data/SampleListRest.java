/*
 * Gson target for the samples response: the success flag and a list of SampleRest items.
 */
package com.fendaro.SelfRap.shared_data.rest.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of the server's samples response.
 */
public class SampleListRest
{
    @Expose
    @SerializedName("success")
    private boolean success;

    /**
     * Stays null when the response has no samples key, so a caller must check it before iterating.
     */
    @Expose
    @SerializedName("samples")
    private List<SampleRest> samples;

    public boolean isSuccess()
    {
        return success;
    }

    public List<SampleRest> getSamples()
    {
        return samples;
    }
}

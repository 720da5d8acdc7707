package com.fendaro.SelfRap.shared_data.pojo;

import java.util.List;

/**
 * The samples the server answered with, and its success flag.
 */
public class SampleList
{
    private boolean success;
    private List<Sample> samples;

    /**
     * The list is kept as passed, without a copy, so later changes to it show through getSamples.
     */
    public SampleList(boolean success, List<Sample> samples)
    {
        this.success = success;
        this.samples = samples;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public List<Sample> getSamples()
    {
        return samples;
    }
}

/*
 * Gson target for one genre object in the samples response; each field names its JSON key, and the
 * @Expose marks only matter to a Gson built to require them.
 */
package com.fendaro.SelfRap.shared_data.rest.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of a sample's genre in the server response.
 */
public class GenreRest
{
    /**
     * Filled from the JSON key _id.
     */
    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Filled from the key __v; a response without that key leaves 0.
     */
    @Expose
    @SerializedName("__v")
    private int v;

    @Expose
    @SerializedName("techName")
    private String techName;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getV()
    {
        return v;
    }

    public String getTechName()
    {
        return techName;
    }
}

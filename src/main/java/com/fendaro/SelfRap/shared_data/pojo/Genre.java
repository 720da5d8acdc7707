/*
 * Immutable genre value whose id, name, int v and technical name are all set once by the
 * constructor; GenreRest reads the same four fields from the server.
 */
package com.fendaro.SelfRap.shared_data.pojo;

/**
 * A beat's genre; its name picks the beat's cover icon.
 */
public class Genre
{
    private String id;
    private String name;
    /**
     * Kept as given; nothing here reads meaning into it.
     */
    private int v;
    private String techName;

    public Genre(String id, String name, int v, String techName)
    {
        this.id = id;
        this.name = name;
        this.v = v;
        this.techName = techName;
    }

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

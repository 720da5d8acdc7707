/*
 * Realm persists these private fields; id is the primary key, so each stored genre has a distinct
 * id, and this class has no setter for it. On a managed object, the setters only work inside a
 * write transaction.
 */
package com.fendaro.SelfRap.shared_data.db.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored genre, shared by the samples that link it.
 */
public class GenreEntity extends RealmObject
{
    @PrimaryKey
    private String id;
    private String name;
    private int v;
    private String techName;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getV()
    {
        return v;
    }

    public void setV(int v)
    {
        this.v = v;
    }

    public String getTechName()
    {
        return techName;
    }

    public void setTechName(String techName)
    {
        this.techName = techName;
    }
}

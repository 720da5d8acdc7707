/*
 * Realm-persisted take of a track: a primary-key id, the path of its audio file and a mute flag,
 * each read and written through plain accessors.
 */
package com.fendaro.SelfRap.shared_data.db.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored take of a track: its file and mute flag.
 */
public class RecordEntity extends RealmObject
{
    /**
     * Primary key with no setter in this class, so an object's id is fixed once Realm creates it.
     */
    @PrimaryKey
    private String id;
    private String filePath;
    private boolean muted;

    public String getId()
    {
        return id;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public boolean isMuted()
    {
        return muted;
    }

    public void setMuted(boolean muted)
    {
        this.muted = muted;
    }
}

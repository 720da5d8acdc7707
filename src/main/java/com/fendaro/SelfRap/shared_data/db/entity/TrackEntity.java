/*
 * Realm-persisted track: a primary-key id and name, a RealmList linking its RecordEntity takes,
 * the paths of its beat, mixed track and preview image, an int beat preview id and a nullable
 * Double duration. It has the same stored fields as the Track pojo, which adds a time string and a
 * playing flag.
 */
package com.fendaro.SelfRap.shared_data.db.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored track; its records are links to RecordEntity objects.
 */
public class TrackEntity extends RealmObject
{
    /**
     * Primary key with no setter, so a track's id cannot change after creation.
     */
    @PrimaryKey
    private String id;
    private String name;
    /**
     * Holds links, so a take in this list is the stored RecordEntity object itself, not a copy.
     */
    private RealmList<RecordEntity> records;
    private String bitPath;
    private String trackPath;
    private String trackPreviewPath;
    private int bitPreviewId;
    /**
     * Boxed Double, so Realm stores it as nullable; a track with no known duration keeps null, and
     * unboxing that null to double would throw NullPointerException.
     */
    private Double duration;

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

    public RealmList<RecordEntity> getRecords()
    {
        return records;
    }

    public void setRecords(RealmList<RecordEntity> records)
    {
        this.records = records;
    }

    public String getBitPath()
    {
        return bitPath;
    }

    public void setBitPath(String bitPath)
    {
        this.bitPath = bitPath;
    }

    public String getTrackPath()
    {
        return trackPath;
    }

    public void setTrackPath(String trackPath)
    {
        this.trackPath = trackPath;
    }

    public String getTrackPreviewPath()
    {
        return trackPreviewPath;
    }

    public void setTrackPreviewPath(String trackPreviewPath)
    {
        this.trackPreviewPath = trackPreviewPath;
    }

    public int getBitPreviewId()
    {
        return bitPreviewId;
    }

    public void setBitPreviewId(int bitPreviewId)
    {
        this.bitPreviewId = bitPreviewId;
    }

    public Double getDuration()
    {
        return duration;
    }

    public void setDuration(Double duration)
    {
        this.duration = duration;
    }
}

/*
 * In-memory track: the constructor sets id, name and records, and every other field starts at its
 * default until a setter fills it. It mirrors TrackEntity's fields and adds a display time and a
 * playing flag that the entity does not store.
 */
package com.fendaro.SelfRap.shared_data.pojo;

import java.util.List;

/**
 * One user track: the beat it is made on, its recorded takes, the mixed file and its preview image.
 */
public class Track
{
    private String id;
    private String name;
    /**
     * Kept by reference: getRecords returns this same list, so a caller's changes to it show here.
     */
    private List<Record> records;
    private String bitPath;
    private String trackPath;
    private String trackPreviewPath;
    private int bitPreviewId;
    /**
     * Boxed, so it stays null until setDuration is called.
     */
    private Double duration;
    /**
     * Display text set only through setTime; nothing in this class derives it from duration.
     */
    private String time;
    private boolean isPlaying;

    /**
     * Leaves the paths and time null, duration null, bitPreviewId 0 and isPlaying false until
     * their setters run.
     */
    public Track(String id, String name, List<Record> records)
    {
        this.id = id;
        this.name = name;
        this.records = records;
    }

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

    public List<Record> getRecords()
    {
        return records;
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

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public boolean isPlaying()
    {
        return isPlaying;
    }

    public void setPlaying(boolean playing)
    {
        isPlaying = playing;
    }
}

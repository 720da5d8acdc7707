/*
 * Holds one item's id, which has no setter and so stays as constructed, a file path that can be
 * replaced, two flags and an amplitude Bitmap, all read and changed through plain getters and
 * setters.
 */
package com.fendaro.SelfRap.shared_data.pojo;

import android.graphics.Bitmap;

public class Record
{
    private String id;
    private String path;
    private boolean muteActive;
    private boolean recordActive;
    private Bitmap amplitude;

    /**
     * Only id and path are set here; both flags start false and the amplitude stays null until
     * setAmplitude is called.
     */
    public Record(String id, String path)
    {
        this.id = id;
        this.path = path;
    }

    public boolean isMuteActive()
    {
        return muteActive;
    }

    public void setMuteActive(boolean muteActive)
    {
        this.muteActive = muteActive;
    }

    public String getId()
    {
        return id;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public boolean isRecordActive()
    {
        return recordActive;
    }

    public void setRecordActive(boolean recordActive)
    {
        this.recordActive = recordActive;
    }

    public Bitmap getAmplitude()
    {
        return amplitude;
    }

    public void setAmplitude(Bitmap amplitude)
    {
        this.amplitude = amplitude;
    }
}

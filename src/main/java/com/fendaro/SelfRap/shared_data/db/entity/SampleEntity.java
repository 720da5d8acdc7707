/*
 * Realm-persisted beat: a primary-key id and name, a paid level, a link to its GenreEntity, a
 * local file path and an mp3 file field, an int cover icon, a type, and new and playing flags.
 * Every field except id has a setter, and every field except filePath has a getter.
 */
package com.fendaro.SelfRap.shared_data.db.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored beat: free or server sample with its genre link and cover icon.
 */
public class SampleEntity extends RealmObject
{
    /**
     * Primary key with no setter here, so each stored beat keeps the id it was created with.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String paidLevel;
    /**
     * Link to a separately stored GenreEntity object, not a copy of its name.
     */
    private GenreEntity genre;
    private String filePath;
    /**
     * Cover icon kept as an int, the same kind of value as TrackEntity's bitPreviewId.
     */
    private int pic;
    private boolean isNew;
    private String fileMp3;
    private String type;
    /**
     * Playback state is persisted along with the beat data, so it survives as long as the stored
     * object does.
     */
    private boolean isPlaying;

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

    public String getPaidLevel()
    {
        return paidLevel;
    }

    public void setPaidLevel(String paidLevel)
    {
        this.paidLevel = paidLevel;
    }

    public GenreEntity getGenre()
    {
        return genre;
    }

    public void setGenre(GenreEntity genre)
    {
        this.genre = genre;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public int getPic()
    {
        return pic;
    }

    public void setPic(int pic)
    {
        this.pic = pic;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public void setNew(boolean aNew)
    {
        isNew = aNew;
    }

    public String getFileMp3()
    {
        return fileMp3;
    }

    public void setFileMp3(String fileMp3)
    {
        this.fileMp3 = fileMp3;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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

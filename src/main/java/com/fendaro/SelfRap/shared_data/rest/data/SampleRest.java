/*
 * Gson mapping for one sample object in the server's samples list, with JSON keys bound by
 * @SerializedName; SelfRapRestModule reads it to build a Sample.
 */
package com.fendaro.SelfRap.shared_data.rest.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SampleRest
{
    /**
     * The server's _id key lands here and is copied unchanged into Sample.
     */
    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Nested genre object; when it is null SelfRapRestModule leaves the whole sample out.
     */
    @Expose
    @SerializedName("genre")
    private GenreRest genreRest;

    //ссылка на файл аудио сэмпла
    @Expose
    @SerializedName("file")
    private String filePath;

    //ссылка на файл аудио сэмпла
    @SerializedName("fileMp3")
    private String fileMp3;

    /**
     * availableDate and sended are parsed, but SelfRapRestModule copies neither into Sample.
     */
    @Expose
    @SerializedName("availableDate")
    private String availableDate;

    @Expose
    @SerializedName("paidLevel")
    private String paidLevel;

    /**
     * When the key is missing Gson leaves this false.
     */
    @Expose
    @SerializedName("sended")
    private boolean sended;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public GenreRest getGenreRest()
    {
        return genreRest;
    }

    public void setGenreRest(GenreRest genreRest)
    {
        this.genreRest = genreRest;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public String getFileMp3() {
        return fileMp3;
    }

    public void setFileMp3(String fileMp3) {
        this.fileMp3 = fileMp3;
    }

    public String getAvailableDate()
    {
        return availableDate;
    }

    public void setAvailableDate(String availableDate)
    {
        this.availableDate = availableDate;
    }

    public String getPaidLevel()
    {
        return paidLevel;
    }

    public void setPaidLevel(String paidLevel)
    {
        this.paidLevel = paidLevel;
    }

    public boolean isSended() {
        return sended;
    }

    public void setSended(boolean sended) {
        this.sended = sended;
    }
}

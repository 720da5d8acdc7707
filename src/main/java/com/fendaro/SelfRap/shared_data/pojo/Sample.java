/*
 * Holds a sample as the rest of the app sees it, built from server data by SelfRapRestModule:
 * identity, name, Genre, file paths, paid level and several display flags. Only the constructor's
 * five values are set at creation; the other fields keep Java defaults until their setters run.
 */
package com.fendaro.SelfRap.shared_data.pojo;

public class Sample
{
    private String id;
    private String name;
    private Genre genre;
    private String filePath;
    private String  fileMp3;
    private String paidLevel;
    private boolean isPlaying;
    /**
     * SelfRapRestModule sets this to "sample" for every object it builds from the server list.
     */
    private String type;
    private  int pic;
    private boolean isNew;


    /**
     * isPlaying is set false explicitly; fileMp3 and type stay null, pic stays 0 and isNew stays
     * false until their setters are called.
     */
    public Sample(String id, String name, Genre genre, String filePath, String paidLevel)
    {
        this.id = id;
        this.name = name;
        this.genre = genre;
        this.filePath = filePath;
        this.paidLevel = paidLevel;
        this.isPlaying = false;
    }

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

    public Genre getGenre()
    {
        return genre;
    }

    public void setGenre(Genre genre)
    {
        this.genre = genre;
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

    public String getPaidLevel() {
        return paidLevel;
    }

    public void setPaidLevel(String paidLevel) {
        this.paidLevel = paidLevel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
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

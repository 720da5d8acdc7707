/*
 * Single entry point for shared data: storing and reading tracks and samples, a remembered track
 * id, a flag for opening the tracks screen, and loading a sample list whose result goes to a
 * listener.
 */
package com.fendaro.SelfRap.shared_data.manager;

import com.fendaro.SelfRap.shared_data.pojo.Sample;
import com.fendaro.SelfRap.shared_data.pojo.SampleList;
import com.fendaro.SelfRap.shared_data.pojo.Track;
import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener;

import java.util.List;

public interface Manager {

    void addTrack(Track track);

    void addSample(Sample sample);

    List<Track> getAllTracks();

    List<Sample> getAllSamples();

    Track getTrackById(String trackId);

    void deleteTrack(String trackId);

    void setTrackId(String trackId);

    String getTrackId();

    void setNeedOpenTracksScreen(boolean isNeed);

    boolean isNeedOpenTracksScreen();

    void getSamples(OnLoadListener<SampleList> listener);

}

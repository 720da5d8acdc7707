/*
 * Contract for storing Track and Sample objects, listing each kind, looking up one track by its id
 * string and removing a track by id.
 */
package com.fendaro.SelfRap.shared_data.db.module;

import com.fendaro.SelfRap.shared_data.pojo.Sample;
import com.fendaro.SelfRap.shared_data.pojo.Track;

import java.util.List;

public interface DBModule {

    void addTrack(Track track);

    void addSample(Sample sample);

    List<Track> getAllTracks();

    List<Sample> getAllSamples();

    Track getTrackById(String trackId);

    void deleteTrack(String trackId);

}

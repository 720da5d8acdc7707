/*
 * Implements the manager by passing each call on unchanged: track and sample storage goes to the
 * DB module, the track id and the tracks-screen flag go to the preferences helper, and sample
 * loading goes to the REST module. It keeps no state beyond those three collaborators, so their
 * threading and null rules apply to its callers.
 */
package com.fendaro.SelfRap.shared_data.manager;

import com.fendaro.SelfRap.shared_data.db.module.DBModule;
import com.fendaro.SelfRap.shared_data.pojo.Sample;
import com.fendaro.SelfRap.shared_data.pojo.SampleList;
import com.fendaro.SelfRap.shared_data.pojo.Track;
import com.fendaro.SelfRap.shared_data.preferences.PreferencesHelper;
import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener;
import com.fendaro.SelfRap.shared_data.rest.module.RestModule;

import java.util.List;

public class SelfRapManager implements Manager {

    private final RestModule mRestModule;
    private final DBModule mDBModule;
    private final PreferencesHelper preferencesHelper;

    public SelfRapManager(RestModule restModule, DBModule dbModule,
                          PreferencesHelper _preferencesHelper) {
        mRestModule = restModule;
        mDBModule = dbModule;
        preferencesHelper = _preferencesHelper;
    }

    /**
     * Nothing is returned here; the loaded list or the failure reaches the caller only through the
     * listener.
     */
    @Override
    public void getSamples(OnLoadListener<SampleList> listener){
        mRestModule.getSamples(listener);
    }

    @Override
    public void addTrack(Track track) {
        mDBModule.addTrack(track);
    }

    @Override
    public void addSample(Sample sample) {
        mDBModule.addSample(sample);
    }

    @Override
    public List<Track> getAllTracks() {
        return mDBModule.getAllTracks();
    }

    @Override
    public List<Sample> getAllSamples() {
        return mDBModule.getAllSamples();
    }

    @Override
    public Track getTrackById(String trackId) {
        return mDBModule.getTrackById(trackId);
    }

    /**
     * The preferences entry is left alone, so a stored track id can still name a track deleted
     * here.
     */
    @Override
    public void deleteTrack(String trackId) {
        mDBModule.deleteTrack(trackId);
    }

    /**
     * Kept by the preferences helper rather than the DB module; getTrackId returns what was last
     * stored there.
     */
    @Override
    public void setTrackId(String trackId) {
        preferencesHelper.setTrackId(trackId);
    }

    @Override
    public String getTrackId() {
        return preferencesHelper.getTrackId();
    }

    /**
     * Held in preferences alongside the track id, separate from any stored track.
     */
    @Override
    public void setNeedOpenTracksScreen(boolean isNeed) {
        preferencesHelper.setNeedOpenTracksScreen(isNeed);
    }

    @Override
    public boolean isNeedOpenTracksScreen() {
        return preferencesHelper.isNeedOpenTracksScreen();
    }

}

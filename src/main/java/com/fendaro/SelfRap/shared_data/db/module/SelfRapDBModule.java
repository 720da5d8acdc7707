/*
 * Copies Track and Sample objects into Realm entities and back, all through one Realm instance
 * taken from the service when the module is built. Every write runs between beginTransaction and
 * commitTransaction on that instance, and every lookup matches the "id" field and takes the first
 * hit. Reads build new Track, Record, Sample and Genre objects from entity fields, so callers get
 * plain objects rather than live entities. Realm instances are bound to the thread that opened
 * them, so calls must come from the thread that created the service.
 */
package com.fendaro.SelfRap.shared_data.db.module;

import android.util.Log;

import com.fendaro.SelfRap.shared_data.db.entity.GenreEntity;
import com.fendaro.SelfRap.shared_data.db.entity.RecordEntity;
import com.fendaro.SelfRap.shared_data.db.entity.SampleEntity;
import com.fendaro.SelfRap.shared_data.db.entity.TrackEntity;
import com.fendaro.SelfRap.shared_data.db.service.SelfRapDBService;
import com.fendaro.SelfRap.shared_data.pojo.Genre;
import com.fendaro.SelfRap.shared_data.pojo.Record;
import com.fendaro.SelfRap.shared_data.pojo.Sample;
import com.fendaro.SelfRap.shared_data.pojo.Track;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class SelfRapDBModule implements DBModule {

    /**
     * Shared by every method and obtained once from the service, so that instance's thread rule
     * covers the whole module.
     */
    private final Realm mRealm;

    public SelfRapDBModule(SelfRapDBService dbService) {
        mRealm = dbService.getRealm();
    }

    @Override
    public void addTrack(Track track) {
        // The lookup runs before the transaction opens and only decides between the create path
        // and the update path; the found entity stays usable inside the transaction because it
        // belongs to the same Realm.
        TrackEntity trackEntity = mRealm.where(TrackEntity.class)
                .equalTo("id", track.getId())
                .findFirst();
        // createObject and the setters on managed entities below are only allowed while this write
        // transaction is open.
        mRealm.beginTransaction();

        if (trackEntity == null) {
            Log.d("myLog", "CREATE TRACK");
            // The track id is passed as the primary key value; Realm rejects a key that already
            // exists, which the null check above rules out.
            trackEntity = mRealm.createObject(TrackEntity.class, track.getId());
            trackEntity.setName(track.getName());
            // An unmanaged list that gathers managed record entities; it only becomes part of the
            // store when passed to setRecords.
            RealmList<RecordEntity> records = new RealmList<>();
            // Records whose id is not yet stored are created; a record id already in Realm is
            // reused. Either way the record takes the given fields and is linked to this track.
            for (Record record : track.getRecords()) {
                RecordEntity recordEntity = mRealm.where(RecordEntity.class)
                        .equalTo("id", record.getId())
                        .findFirst();
                if (recordEntity == null) {
                    recordEntity = mRealm.createObject(RecordEntity.class, record.getId());
                }
                recordEntity.setFilePath(record.getPath());
                recordEntity.setMuted(record.isMuteActive());
                records.add(recordEntity);
            }
            trackEntity.setBitPath(track.getBitPath());
            trackEntity.setRecords(records);
            trackEntity.setTrackPreviewPath(track.getTrackPreviewPath());
            trackEntity.setBitPreviewId(track.getBitPreviewId());
            trackEntity.setTrackPath(track.getTrackPath());
            trackEntity.setDuration(track.getDuration());

        } else {
            // Every scalar field is overwritten from the given track, including with null values,
            // so the stored track ends up matching the argument.
            Log.d("myLog", "UPDATE TRACK");
            // update track
            trackEntity.setName(track.getName());
            trackEntity.setTrackPreviewPath(track.getTrackPreviewPath());
            trackEntity.setBitPath(track.getBitPath());
            trackEntity.setBitPreviewId(track.getBitPreviewId());
            trackEntity.setTrackPath(track.getTrackPath());
            trackEntity.setDuration(track.getDuration());
            // This deletes the linked record objects from Realm, not just the links, so the
            // lookups below no longer find them and create them again. Example: stored records A
            // and B, new records A and C, so A and B are deleted, then A and C are created, giving
            // the list [A, C].
            trackEntity.getRecords().deleteAllFromRealm();
            RealmList<RecordEntity> records = new RealmList<>();
            for (Record record : track.getRecords()) {
                RecordEntity recordEntity = mRealm.where(RecordEntity.class)
                        .equalTo("id", record.getId())
                        .findFirst();
                if (recordEntity == null) {
                    recordEntity = mRealm.createObject(RecordEntity.class, record.getId());
                }
                recordEntity.setFilePath(record.getPath());
                recordEntity.setMuted(record.isMuteActive());
                records.add(recordEntity);
            }
            // Records that still exist after the delete above are reused, so the new list holds
            // every given record.
            trackEntity.setRecords(records);
        }
        // Commit makes the creates, updates and deletes visible together.
        mRealm.commitTransaction();
    }

    @Override
    public void addSample(Sample sample) {
        // Only the id decides whether the sample is new; an existing sample keeps its stored name,
        // paths, genre and type.
        SampleEntity sampleEntity = mRealm.where(SampleEntity.class)
                .equalTo("id", sample.getId())
                .findFirst();
        mRealm.beginTransaction();
        if (sampleEntity == null) {
            sampleEntity = mRealm.createObject(SampleEntity.class, sample.getId());
            sampleEntity.setName(sample.getName());
            // Genres are looked up by id and can be linked from many samples; an existing genre
            // keeps its stored name, v and techName. sample.getGenre() must not be null here.
            GenreEntity genre = mRealm.where(GenreEntity.class)
                    .equalTo("id", sample.getGenre().getId())
                    .findFirst();
            if (genre == null) {
                genre = mRealm.createObject(GenreEntity.class, sample.getGenre().getId());
                genre.setName(sample.getGenre().getName());
                genre.setV(sample.getGenre().getV());
                genre.setTechName(sample.getGenre().getTechName());
            }
            sampleEntity.setPaidLevel(sample.getPaidLevel());
            sampleEntity.setGenre(genre);
            sampleEntity.setFilePath(sample.getFilePath());
            sampleEntity.setPic(sample.getPic());
            // The new flag is true only for the call that first stores a given id; any later call
            // with the same id sets it to false.
            sampleEntity.setNew(true);
            sampleEntity.setFileMp3(sample.getFileMp3());
            sampleEntity.setType(sample.getType());

        } else {
            sampleEntity.setNew(false);
        }
        // Applied on both paths, so playing is the one field that repeated calls keep updating.
        sampleEntity.setPlaying(sample.isPlaying());
        mRealm.commitTransaction();
    }

    /**
     * Returns null when no stored track has the given id; otherwise builds a Track with every
     * stored field, bitPath and bitPreviewId included.
     */
    @Override
    public Track getTrackById(String trackId) {
        TrackEntity trackEntity = mRealm.where(TrackEntity.class)
                .equalTo("id", trackId)
                .findFirst();
        Track track = null;
        if (trackEntity != null) {
            Log.d("myLog", "READ TRACK");
            List<Record> records = new ArrayList<>();
            // Records are copied in stored list order, each with its id, path and mute state.
            for (RecordEntity recordEntity : trackEntity.getRecords()) {
                Record record = new Record(recordEntity.getId(), recordEntity.getFilePath());
                record.setMuteActive(recordEntity.isMuted());
                records.add(record);
            }
            track = new Track(trackEntity.getId(), trackEntity.getName(), records);
            track.setTrackPreviewPath(trackEntity.getTrackPreviewPath());
            track.setBitPath(trackEntity.getBitPath());
            track.setTrackPath(trackEntity.getTrackPath());
            track.setBitPreviewId(trackEntity.getBitPreviewId());
            track.setDuration(trackEntity.getDuration());
        }
        return track;
    }

    /**
     * Unlike getTrackById, this copies only trackPath, trackPreviewPath and duration besides id,
     * name and records; bitPath and bitPreviewId keep whatever the Track constructor sets.
     */
    @Override
    public List<Track> getAllTracks() {
        RealmResults<TrackEntity> trackEntities = mRealm.where(TrackEntity.class).findAll();
        List<Track> tracks = new ArrayList<>();
        // findAll gives an empty result rather than null when nothing is stored, so an empty store
        // yields an empty list.
        if (trackEntities != null) {
            for (TrackEntity trackEntity : trackEntities) {
                List<Record> records = new ArrayList<>();
                for (RecordEntity recordEntity : trackEntity.getRecords()) {
                    Record record = new Record(recordEntity.getId(), recordEntity.getFilePath());
                    record.setMuteActive(recordEntity.isMuted());
                    records.add(record);
                }
                Track track = new Track(trackEntity.getId(), trackEntity.getName(), records);
                track.setTrackPath(trackEntity.getTrackPath());
                track.setTrackPreviewPath(trackEntity.getTrackPreviewPath());
                track.setDuration(trackEntity.getDuration());
                tracks.add(track);
            }
        } else {
            return null;
        }
        return tracks;
    }

    @Override
    public List<Sample> getAllSamples() {
        RealmResults<SampleEntity> samplesEntity = mRealm.where(SampleEntity.class).findAll();
        List<Sample> samples = new ArrayList<>();
        if (samplesEntity != null) {
            for (SampleEntity sampleEntity : samplesEntity) {
                // Every stored sample needs a genre or this line throws; addSample links one
                // whenever it creates a sample.
                Genre genre = new Genre(sampleEntity.getGenre().getId(),
                        sampleEntity.getGenre().getName(), sampleEntity.getGenre().getV(),
                        sampleEntity.getGenre().getTechName());
                // fileMp3 goes to the constructor and is set again on the next line with the same
                // value.
                Sample sample = new Sample(sampleEntity.getId(), sampleEntity.getName(),
                        genre, sampleEntity.getFileMp3(), sampleEntity.getPaidLevel());
                sample.setFileMp3(sampleEntity.getFileMp3());
                sample.setPic(sampleEntity.getPic());
                sample.setNew(sampleEntity.isNew());
                sample.setType(sampleEntity.getType());
                sample.setPlaying(sampleEntity.isPlaying());
                samples.add(sample);
            }
        } else {
            return null;
        }
        return samples;
    }

    /**
     * With an unknown id the store is left unchanged and an empty transaction is committed.
     */
    @Override
    public void deleteTrack(String trackId) {
        mRealm.beginTransaction();
        TrackEntity trackEntity = mRealm.where(TrackEntity.class)
                .equalTo("id", trackId)
                .findFirst();
        // Its record objects go with the track, as records are not shared between tracks.
        if (trackEntity != null) {
            trackEntity.getRecords().deleteAllFromRealm();
            trackEntity.deleteFromRealm();
        }
        mRealm.commitTransaction();

    }

}

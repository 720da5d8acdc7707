/*
 * Builds a new list of four bundled beats on each addFreeSamples call. freeSample turns the raw
 * resource id into decimal text, used both as the Sample's file argument and as fileMp3, and marks
 * each beat free and local.
 */
package com.fendaro.SelfRap.shared_data;

import com.fendaro.SelfRap.R;
import com.fendaro.SelfRap.shared_data.pojo.Genre;
import com.fendaro.SelfRap.shared_data.pojo.Sample;

import java.util.ArrayList;
import java.util.List;

/**
 * The free beats bundled as raw resources; fileMp3 holds the raw resource id as text.
 */
public final class MediaHelper
{
    public static List<Sample> addFreeSamples()
    {
        List<Sample> samples = new ArrayList<>();
        samples.add(freeSample("hot_pain", "Hot Pain", R.raw.hot_pain, "Hip-Hop"));
        samples.add(freeSample("fight_of_the_chase", "Fight Of The Chase", R.raw.fight_of_the_chase, "Trap"));
        samples.add(freeSample("mad_for_his_own", "Mad for his own", R.raw.mad_for_his_own, "Old School"));
        samples.add(freeSample("drop_it", "Drop It", R.raw.drop_it, "West Coast"));
        return samples;
    }

    private static Sample freeSample(String id, String name, int rawId, String genre)
    {
        // Player.openFile reads any fileMp3 that parses as an int as a raw resource, so this text
        // must stay the plain number.
        String file = String.valueOf(rawId);
        Sample sample = new Sample(id, name, new Genre(genre, genre, 0, genre), file, "free");
        sample.setFileMp3(file);
        sample.setType("local");
        return sample;
    }
}

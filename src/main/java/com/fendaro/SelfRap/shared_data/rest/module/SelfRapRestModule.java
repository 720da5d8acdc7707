/*
 * Loads the sample list through RapApi and turns each SampleRest into a Sample with its own Genre
 * before handing a SampleList to the caller's listener. RestCallback sits between Retrofit and the
 * inner listener, which in turn forwards failures and the converted result to the outer listener.
 */
package com.fendaro.SelfRap.shared_data.rest.module;

import com.fendaro.SelfRap.shared_data.pojo.Genre;
import com.fendaro.SelfRap.shared_data.pojo.Sample;
import com.fendaro.SelfRap.shared_data.pojo.SampleList;
import com.fendaro.SelfRap.shared_data.rest.api.RapApi;
import com.fendaro.SelfRap.shared_data.rest.callback.RestCallback;
import com.fendaro.SelfRap.shared_data.rest.data.SampleListRest;
import com.fendaro.SelfRap.shared_data.rest.data.SampleRest;
import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener;

import java.util.ArrayList;

public class SelfRapRestModule implements RestModule
{
    private final RapApi mApi;

    public SelfRapRestModule(RapApi api)
    {
        mApi = api;
    }


    @Override
    public void getSamples(final OnLoadListener<SampleList> listener)
    {
        // enqueue runs the request asynchronously, so getSamples returns before either listener
        // method is called.
        mApi.getSamples()
                .enqueue(new RestCallback<>(new OnLoadListener<SampleListRest>()
                {
                    @Override
                    public void onLoadSuccess(SampleListRest data) throws InterruptedException
                    {
                        final ArrayList<Sample> samples = new ArrayList<>();

                        // A body without a sample list is a failed load; a sample without a genre
                        // is left out, as its cover and stored genre come from the genre.
                        if (data == null || data.getSamples() == null)
                        {
                            listener.onLoadFailure("No samples in the answer");
                            return;
                        }
                        for (SampleRest sampleRest : data.getSamples())
                        {
                            if (sampleRest.getGenreRest() == null) continue;
                            // A new Genre is built per sample from the genre's id, name, v and
                            // techName, so samples sharing a genre do not share a Genre object.
                            final Genre genre = new Genre(sampleRest.getGenreRest().getId(),sampleRest.getGenreRest().getName(),sampleRest.getGenreRest().getV(),sampleRest.getGenreRest().getTechName());

                            final Sample sample = new Sample(sampleRest.getId(),sampleRest.getName(),genre,sampleRest.getFilePath(),sampleRest.getPaidLevel());
                            sample.setFileMp3(sampleRest.getFileMp3());
                            sample.setType("sample");

                            samples.add(sample);
                        }

                        // The list may be empty if every sample lacked a genre; the server's
                        // success flag is passed through unchanged.
                        final SampleList sampleList = new SampleList(data.isSuccess(),samples);

                        listener.onLoadSuccess(sampleList);
                    }

                    @Override
                    public void onLoadFailure(String error)
                    {
                        // The error text is forwarded as is, and may be null when the transport
                        // failure had no message.
                        listener.onLoadFailure(error);
                    }
                }));
    }
}

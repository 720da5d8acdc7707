/*
 * Adapts a Retrofit Callback to an OnLoadListener: a 2xx response hands its body to onLoadSuccess,
 * while an HTTP error or a transport failure hands a message string to onLoadFailure.
 */
package com.fendaro.SelfRap.shared_data.rest.callback;

import androidx.annotation.NonNull;

import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RestCallback<T> implements Callback<T>
{

    private final OnLoadListener<T> mListener;

    public RestCallback(OnLoadListener<T> listener)
    {
        mListener = listener;
    }

    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response)
    {
        final T data = response.body();
        // Non-2xx responses go to onLoadFailure with the response's message. On success the body
        // may still be null.
        if (response.isSuccessful())
        {
            try
            {
                mListener.onLoadSuccess(data);
            }
            catch (InterruptedException e)
            {
                // An InterruptedException from the listener is only printed, so the listener gets
                // no failure call for it.
                e.printStackTrace();
            }
        }
        else
        {
            mListener.onLoadFailure(response.message());
        }
    }

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t)
    {
        // Network errors and body conversion errors arrive here; getMessage may be null.
        mListener.onLoadFailure(t.getMessage());
    }
}

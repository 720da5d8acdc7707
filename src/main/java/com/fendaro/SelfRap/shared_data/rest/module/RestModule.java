/*
 * Declares sample loading that reports a SampleList or an error text to a listener rather than
 * returning a value.
 */
package com.fendaro.SelfRap.shared_data.rest.module;

import com.fendaro.SelfRap.shared_data.pojo.SampleList;
import com.fendaro.SelfRap.shared_data.rest.listener.OnLoadListener;

public interface RestModule
{
    void getSamples(OnLoadListener<SampleList> listener );
}

// Stand-in for the ad factory's entity interface (com.obrinex.adfactory.base.IBaseEntity): what the
// host calls on an ad entity it holds, parsing its parameters and loading its resource.
package com.obrinex.adfactory.base;

import android.content.Context;

import io.reactivex.Observable;

import java.util.Map;

public interface IBaseEntity {

	void parseParams(Map<String, Object> params);

	Observable<Object> loadResource(Context context, String currentPath);
}

// Stand-in for the ad factory's handler base (com.obrinex.adfactory.AdHandler), the host that loads
// ad plug-ins such as CPHtmlHandler. The ad factory is not rebuilt: this keeps the activity subject,
// puts option items into the config and runs the host's flow, setOptions then generateAdContent.
package com.obrinex.adfactory;

import android.app.Activity;

import com.obrinex.adfactory.base.IBaseEntity;
import com.obrinex.adfactory.options.AdOptionsCluster;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Map;

public abstract class AdHandler {

	protected final BehaviorSubject<Activity> activity;

	public AdHandler(BehaviorSubject<Activity> activity) {
		this.activity = activity;
	}

	protected abstract Observable<Map<String, Object>> setOptions(IBaseEntity entity, Map params, String smartAdsBehaviour);

	protected abstract Observable<AdOptionsCluster> generateAdContent(AdOptionsCluster optionsCluster);

	protected void setOptionsItemToConfig(String key, Map<String, Object> item, Map<String, Object> config) {
		config.put(key, item);
	}

	// The host's flow: the plug-in builds its options from the parsed entity, the host wraps them in
	// the plug-in's options cluster and hands that to the plug-in to show.
	public Observable<AdOptionsCluster> showAd(IBaseEntity entity, Map<String, Object> params, String smartAdsBehaviour,
											   Function<Map<String, Object>, AdOptionsCluster> cluster) {
		return setOptions(entity, params, smartAdsBehaviour).map(cluster).flatMap(this::generateAdContent);
	}
}

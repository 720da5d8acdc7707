/*
 * Turns a parsed CPHtmlEntity into an options map and opens CPHtmlActivity to show the offer. The
 * constructor watches the activity subject and keeps one Intent built for the latest activity.
 * setOptions fills the map in a fixed order: offer, ad, device, then orientation.
 * generateAdContent hands the resulting cluster to CPHtmlActivity through a static setter and then
 * starts the stored Intent on the main thread.
 */
package com.obrinex.crosspromohtml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obrinex.adfactory.AdHandler;
import com.obrinex.adfactory.base.IBaseEntity;
import com.obrinex.adfactory.options.AdOptionsCluster;
import com.obrinex.crosspromohtml.options.CPHtmlOptionsCluster;
import com.obrinex.rxbase.Rx;
import com.obrinex.utils.DictionaryUtils;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class CPHtmlHandler extends AdHandler {

	private static String TAG = "eco-cp-html-handler";

	/**
	 * Null until the activity subject emits. A BehaviorSubject that already holds an activity
	 * replays it on subscribe, so in that case the Intent is built at once.
	 */
	private Intent intent;

	public CPHtmlHandler(BehaviorSubject<Activity> activity) {
		super(activity);

		activity
				.map(a -> createIntent(a))
				.doOnNext(i -> i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
				.doOnNext(i -> intent = i)
				.subscribe();

	}

	@Override
	protected Observable<Map<String, Object>> setOptions(IBaseEntity entity, Map params, String smartAdsBehaviour) {
		final CPHtmlEntity entityInner = (CPHtmlEntity) entity;
		// The HashMap copy is shallow: an existing "options" map is the same object as in params
		// and is edited in place, while a missing one is added only to the copy.
		return
				Observable.just(new HashMap(params))
						.map(param -> {
							if (param.get("options") == null) {
								param.put("options", new HashMap<>());
							}
							return param.get("options");
						})
						.map(options -> setOffer(entityInner, (Map<String, Object>) options))
						.map(options -> setAdOptions(entityInner, options, smartAdsBehaviour))
						.map(this::setDeviceOptions)
						.map(options -> setOrientation(entityInner, options));
	}

	private Map<String, Object> setOrientation(CPHtmlEntity entity, Map<String, Object> options) {
		options.put("orientation", entity.getOrientation());
		return options;
	}

	@Override
	protected Observable<AdOptionsCluster> generateAdContent(AdOptionsCluster optionsCluster) {
		// The static setter runs before startActivity, so the activity's options are in place when
		// it starts; an error on this chain publishes "fail_show_offer".
		return
				Observable.just(optionsCluster)
						.doOnNext(options -> CPHtmlActivity.setCPFSOptions((CPHtmlOptionsCluster) options))
						.doOnError(throwable -> Rx.publish("fail_show_offer", TAG))

						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(options -> Logger.d(TAG, "main thread" + Thread.currentThread().getName()))
						.doOnNext(options -> activity.getValue().startActivity(intent))
						.map(options -> optionsCluster);
	}

	/**
	 * "config" is a JSON string of options at this step, after setOffer's step and before the
	 * device and orientation steps. A JSONException leaves "config" out but keeps the other
	 * entries.
	 */
	private Map<String, Object> setAdOptions(CPHtmlEntity entity, Map<String, Object> options, String smartAdsBehaviour) {
		Map<String, Object> adOptions = new HashMap<>();
		adOptions.put("banner_id", entity.getBannerId());
		adOptions.put("type", entity.getType());
		adOptions.put("smartads_behaviour", smartAdsBehaviour);
		try {
			adOptions.put("config", DictionaryUtils.toJSONObject(options).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setOptionsItemToConfig("ad_options", adOptions, options);
		return options;
	}

	private Map<String, Object> setOffer(CPHtmlEntity entity, Map<String, Object> options) {
		Map<String, Object> offerOptions = new HashMap<>();
		offerOptions.put("banner_id", entity.getBannerId());
		offerOptions.put("type", entity.getType());
		// Comes from CPHtmlEntity's load, so it is null if that load has not completed.
		offerOptions.put("file_url", entity.getHtmlFileUrl());
		setOptionsItemToConfig("offer_options", offerOptions, options);
		return options;
	}

	private Map<String, Object> setDeviceOptions(Map<String, Object> options) {
		Map<String, Object> deviceOptions = new HashMap<>();
		// Language only, lowercased, e.g. "en" for an English locale.
		deviceOptions.put("locale", Locale.getDefault().getLanguage().toLowerCase());
		deviceOptions.put("region", getRegion());
		setOptionsItemToConfig("device_options", deviceOptions, options);
		return options;
	}

	/**
	 * Prefers the network country code, so "US" becomes "us". An empty code or any exception falls
	 * back to the default locale's country, also lowercased.
	 */
	private String getRegion() {
		try {
			String region =
					((TelephonyManager) activity.getValue().getSystemService(Context.TELEPHONY_SERVICE))
							.getNetworkCountryIso().toLowerCase();

			if (!region.isEmpty()) {
				return region;
			}
		} catch (Exception e) {}

		return Locale.getDefault().getCountry().toLowerCase();
	}

	private Intent createIntent(Activity activity) {
		return new Intent(activity, CPHtmlActivity.class);
	}
}

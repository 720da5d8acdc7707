// Stand-in for the ad factory's entity base (com.obrinex.adfactory.base.BaseEntity): holds the ad's
// parameters, parses the banner fields (banner_id, type) and keeps the parsing exception that
// subclasses set.
package com.obrinex.adfactory.base;

import com.obrinex.rxbase.exceptions.EcoRuntimeException;

import io.reactivex.Observable;

import java.util.Map;

public abstract class BaseEntity implements IBaseEntity {

	protected EcoRuntimeException exception;

	private Map<String, Object> params;

	private String bannerId;

	private String type;

	public BaseEntity(Map<String, Object> params) {
		this.params = params;
	}

	public Observable<Map<String, Object>> getParams() {
		return Observable.just(params);
	}

	@Override
	public void parseParams(Map<String, Object> params) {
		this.params = params;
		bannerId = (String) params.get("banner_id");
		type = (String) params.get("type");
	}

	public String getBannerId() {
		return bannerId;
	}

	public String getType() {
		return type;
	}
}

/*
 * Reads the "archive_html" parameter of a cross-promo offer and resolves it to a local HTML file
 * URL for display. parseParams must run before loadResource, because loadResource splits
 * archiveFilePath and only archive() sets it. loadResource tries three sources in turn: assets
 * bundled with the app, files already extracted by the resource manager, and a fresh download. The
 * first two fall back to the download when they fail. Each path stores the HTML location it finds
 * in htmlFileUrl, which the handler reads once the returned Observable emits; orientation is only
 * carried along for the handler.
 */
package com.obrinex.crosspromohtml;

import android.content.Context;

import com.obrinex.adfactory.base.BaseEntity;
import com.obrinex.resourcemanager.SAdResourceListener;
import com.obrinex.resourcemanager.SadResourceManager;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.obrinex.rxbase.exceptions.EcoRuntimeException;
import com.obrinex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

public class CPHtmlEntity extends BaseEntity {

	private static final transient String TAG = "eco-cp-html-entity";

	/**
	 * Passed into each parsing exception so the error names this class.
	 */
	private final String className = CPHtmlEntity.class.getSimpleName();

	private String htmlFileUrl;

	private String title;

	private Integer votes;

	private Double rating;

	private String marketUrl;

	/**
	 * Holds the raw "archive_html" value until a download succeeds; loadCompressed then overwrites
	 * it with the bare archive name, e.g. "offer.zip".
	 */
	private String archiveFilePath;

	private String orientation;

	protected CPHtmlEntity(Map<String, Object> params, String orientation) {
		super(params);
		this.orientation = orientation;
	}

	public String getHtmlFileUrl() {
		return htmlFileUrl;
	}

	/**
	 * A missing key empties the stream, and switchIfEmpty turns that into a parsing error. A
	 * non-String value fails the cast and is wrapped the same way. Either error lands in the
	 * exception field instead of being thrown here.
	 */
	private void archive() {
		getParams()
				.filter(map -> map.containsKey("archive_html"))
				.map(map -> (String) map.get("archive_html"))
				.map(new Function<String, String>() {
					@Override
					public String apply(String s) throws Exception {
						archiveFilePath = s;
						return s;
					}
				})
				.onErrorResumeNext(throwable -> {
					return Observable.error(new EcoParametersParsingException("archive_html", className, throwable));
				})
				.switchIfEmpty(Observable.error(new EcoParametersParsingException("archive_html", className)))
				.subscribe(s -> Logger.v(TAG, String.format("archive_html: %s", s)), throwable -> {
					exception = (EcoRuntimeException) throwable;
				});
	}

	@Override
	public void parseParams(Map<String, Object> params) {
		super.parseParams(params);
		archive();

		// Checked after both the base parsing and archive(); a non-null exception field is
		// rethrown wrapped in an unchecked RuntimeException.
		if (exception != null)
			throw new RuntimeException(exception);
	}

	// todo check where it is used?
	private void title() {
		getParams()
				.filter(map -> map.containsKey("title"))
				.map(map -> (String) map.get("title"))
				.map(new Function<String, String>() {
					@Override
					public String apply(String s) throws Exception {
						title = s;
						return s;
					}
				})
				.onErrorResumeNext(throwable -> {
					return Observable.error(new EcoParametersParsingException("title", className, throwable));
				})
				.switchIfEmpty(Observable.error(new EcoParametersParsingException("title", className)))
				.subscribe(s -> Logger.v(TAG, String.format("title: %s", s)), throwable -> {
					exception = (EcoRuntimeException) throwable;
				});
	}

	// todo check where it is used?
	private void votes() {
		getParams()
				.filter(map -> map.containsKey("votes"))
				.map(map -> (int) map.get("votes"))
				.map(new Function<Integer, Integer>() {
					@Override
					public Integer apply(Integer integer) throws Exception {
						votes = integer;
						return integer;
					}
				})
				.onErrorResumeNext(throwable -> {
					return Observable.error(new EcoParametersParsingException("votes", className, throwable));
				})
				.switchIfEmpty(Observable.error(new EcoParametersParsingException("votes", className)))
				.subscribe(i -> Logger.v(TAG, String.format("votes: %s", i)), throwable -> {
					exception = (EcoRuntimeException) throwable;
				});
	}

	// todo check where it is used?
	private void stars() {
		getParams()
				.filter(map -> map.containsKey("rating"))
				.map(map -> (double) map.get("rating"))
				.map(new Function<Double, Double>() {
					@Override
					public Double apply(Double rating) throws Exception {
						CPHtmlEntity.this.rating = rating;
						return rating;
					}
				})
				.onErrorResumeNext(throwable -> {
					return Observable.error(new EcoParametersParsingException("rating", className, throwable));
				})
				.switchIfEmpty(Observable.error(new EcoParametersParsingException("rating", className)))
				.subscribe(d -> Logger.v(TAG, String.format("rating: %s", d)), throwable -> {
					exception = (EcoRuntimeException) throwable;
				});
	}

	public String getOrientation() {
		return orientation;
	}

	@Override
	public Observable<Object> loadResource(Context context, String currentPath) {

		final SadResourceManager resourceManager = new SadResourceManager(context, "fs_html");

		return Observable.create(emitter -> {

			// Takes the last '/'-separated segment, so "promo/spring/offer.zip" gives "offer.zip",
			// and a value with no '/' is used whole. If archiveFilePath was never set, the
			// exception thrown inside create reaches the subscriber as an error.
			String zipResourceName =
					archiveFilePath.split("/")[
							archiveFilePath.split("/").length - 1];

			// Only the final extension is stripped, here and in loadAssets, so "offer.v2.zip" gives
			// "offer.v2".
			String resourceName = zipResourceName.replaceAll("\\.[\\w]+$", "");

			// Cheapest source first: bundled assets, then a folder left by an earlier unzip, and
			// only then a download.
			if (resourceManager.checkExistFileInAssets(resourceName)) {
				loadAssets(currentPath, resourceManager, emitter, zipResourceName);
			} else if (resourceManager.checkExist(resourceName)) {
				loadExtracted(currentPath, resourceManager, emitter, zipResourceName);
			} else {
				loadCompressed(currentPath, resourceManager, emitter, zipResourceName);
			}
		});
	}

	private void loadAssets(String currentPath,
							SadResourceManager resourceManager,
							ObservableEmitter<Object> emitter,
							String zipResourceName) {

		Observable.just(zipResourceName)
				.map(zipResName -> zipResName.replaceAll("\\.[\\w]+$", ""))
				.map(resName -> {

					List<String> list = resourceManager.getIOExtension().getListAssets(resName);

					for(String fileInfoName: list) {
						if (fileInfoName.endsWith(".html")) {
							return "file:///android_asset/" + resName + "/" + fileInfoName;
						}
					}

					throw new Exception();
				})
				.doOnNext(path -> htmlFileUrl = path)
				.blockingSubscribe(success -> emitter.onNext(currentPath),
						e -> {
							loadCompressed(currentPath, resourceManager, emitter, zipResourceName);
						});
	}

	private void loadExtracted(String currentPath,
							   SadResourceManager resourceManager,
							   ObservableEmitter<Object> emitter,
							   String zipResourceName) {

		Observable.just(currentPath)
				.map(s -> resourceManager.getIOExtension().getAllLoadedPaths())
				.map(strings -> {
					// The offer's own folder is named as unzip names it: the archive's name
					// without its extension.
					String folder = "/" + zipResourceName.replaceAll("\\.[\\w]+$", "") + "/";
					for(String str: strings) {
						if (str.endsWith(".html") && str.contains(folder)) {
							return str;
						}
					}

					// Nothing emits here if no loaded path under that folder ends in .html, so the
					// error callback falls back to the compressed archive.
					throw new Exception();
				})
				.doOnNext(path -> htmlFileUrl = "file://" + path)
				.blockingSubscribe(success -> emitter.onNext(currentPath),
						e -> {
							loadCompressed(currentPath, resourceManager, emitter, zipResourceName);
						});
	}

	/**
	 * Downloads currentPath + archiveFilePath under the archive's name, unzips it and takes the
	 * first extracted .html path. Unlike the other two paths, success here emits the downloaded
	 * file's path instead of currentPath.
	 */
	private void loadCompressed(String currentPath,
								SadResourceManager resourceManager,
								ObservableEmitter<Object> emitter,
								String zipResourceName) {

		resourceManager.loadFile(currentPath + archiveFilePath, zipResourceName,
				new SAdResourceListener() {
			@Override
			public void didLoadResource(String path) {
				// Later loads split this bare name to itself, so they still find the same archive
				// name.
				archiveFilePath = zipResourceName;

				Observable.just(path)
						.map(s -> resourceManager.getIOExtension().unzip(s))
						.map(strings -> {
							for(String str: strings) {
								if (str.endsWith(".html")) {
									return str;
								}
							}

							// An archive with no HTML file counts as a failed load and is reported
							// through onFailedToLoadFile.
							throw new Exception();
						})
						.doOnNext(s -> htmlFileUrl = "file://" + s)
						.blockingSubscribe(success -> emitter.onNext(path),
								e -> onFailedToLoadFile(emitter, e));
			}

			@Override
			public void didFailToLoadResource(String resource, Throwable error) {
				onFailedToLoadFile(emitter, error);
			}
		});
	}

	/**
	 * Download and unzip failures end here; a subclass may override this to report them
	 * differently.
	 */
	protected void onFailedToLoadFile(ObservableEmitter<Object> emitter, Throwable throwable) {
		emitter.onError(throwable);
	}
}

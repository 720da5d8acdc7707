/*
 * Typed view over the options map for the HTML cross-promo page.
 */
package com.obrinex.crosspromohtml.options;

import com.obrinex.adfactory.options.AdOptionsCluster;

import java.util.Map;

public class CPHtmlOptionsCluster extends AdOptionsCluster {

	public CPHtmlOptionsCluster(Map<String, Object> options) {
		super(options);
	}

	// The page that CPHtmlHandler put into offer_options.
	public String getFileUrl() {
		// Throws if offer_options is missing or is not a map, and returns null if it holds no
		// file_url.
		return (String) ((Map<?, ?>) options.get("offer_options")).get("file_url");
	}
}

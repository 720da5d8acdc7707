// Stand-in for the ad factory's options cluster (com.obrinex.adfactory.options.AdOptionsCluster):
// the options map a plug-in's setOptions built, handed to its generateAdContent.
package com.obrinex.adfactory.options;

import java.util.Map;

public class AdOptionsCluster {

	protected final Map<String, Object> options;

	public AdOptionsCluster(Map<String, Object> options) {
		this.options = options;
	}
}

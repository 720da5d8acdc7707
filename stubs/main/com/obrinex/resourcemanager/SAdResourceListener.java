// Stand-in for the ad SDK's resource callback (com.obrinex.resourcemanager.SAdResourceListener):
// told by SadResourceManager.loadFile whether the file was loaded.
package com.obrinex.resourcemanager;

public interface SAdResourceListener {

	void didLoadResource(String path);

	void didFailToLoadResource(String resource, Throwable error);
}

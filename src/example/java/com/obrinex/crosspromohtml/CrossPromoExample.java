/*
 * Serves a zip holding offer/index.html over loopback HTTP and drives the cross-promo flow as its
 * host would. A CPHtmlEntity is built from banner params and loads its archive from the server.
 * CPHtmlHandler shows it from a plain host activity, and the activity that call starts is built
 * from its intent. The test then prints the URL the offer's WebView loaded, the page read back
 * from that path on disk, and whether tapping close finishes the offer.
 */
package com.obrinex.crosspromohtml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.obrinex.crosspromohtml.options.CPHtmlOptionsCluster;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.subjects.BehaviorSubject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhelper.TestHelper;

// Does the part of the plug-in's host, the ad factory: an offer archive served on loopback is
// parsed, loaded and shown by CPHtmlHandler in CPHtmlActivity.
@RunWith(RobolectricTestRunner.class)
public class CrossPromoExample {

	@Test
	public void showsOfferFromArchive() throws Exception {
		HttpServer server = TestHelper.serve(0, 200, TestHelper.zip("offer/index.html", "<html><body><h1>Try our new app</h1></body></html>"));
		String baseUrl = TestHelper.baseUrl(server);

		try {
			Map<String, Object> params = new HashMap<>();
			params.put("archive_html", "promo/summer_offer.zip");
			params.put("banner_id", "cp-html-1");
			params.put("type", "cross_promo_html");
			CPHtmlEntity entity = new CPHtmlEntity(params, "portrait");
			entity.parseParams(params);
			System.out.println("Loading " + baseUrl + "promo/summer_offer.zip");
			// blockingFirst holds the test until loadResource emits, so showAd runs only after the
			// archive is loaded.
			entity.loadResource(RuntimeEnvironment.getApplication(), baseUrl).blockingFirst();

			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			new CPHtmlHandler(BehaviorSubject.createDefault(host))
					.showAd(entity, new HashMap<>(), "default", CPHtmlOptionsCluster::new).subscribe();
			// Running the main looper lets anything showAd posted to the main thread run before
			// the started intent is read.
			shadowOf(Looper.getMainLooper()).idle();

			Intent intent = shadowOf(host).getNextStartedActivity();
			CPHtmlActivity offer = Robolectric.buildActivity(CPHtmlActivity.class, intent).setup().get();
			String url = shadowOf((WebView) offer.findViewById(R.id.mywebview)).getLastLoadedUrl();
			System.out.println("Opened " + offer.getClass().getSimpleName() + " on " + url);
			System.out.println("Page: " + new String(Files.readAllBytes(Paths.get(Uri.parse(url).getPath())), StandardCharsets.UTF_8));

			offer.findViewById(R.id.close).performClick();
			System.out.println("Close tapped, finishing: " + offer.isFinishing());
		} finally {
			server.stop(0);
		}
	}
}

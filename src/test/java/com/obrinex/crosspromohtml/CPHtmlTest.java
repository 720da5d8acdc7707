/*
 * Tests loading an HTML cross-promo entity under Robolectric: from a zip downloaded from a
 * loopback server and unpacked under files/fs_html/<name>, from bundled assets that win over a
 * download, from a folder already extracted, and failing on an archive without an HTML page.
 * entity builds and parses the params that loadResource later reads; serve starts a server on a
 * free port and keeps it so @After can stop it. loadResource is an observable that blockingFirst
 * waits on, throwing when it errors. The first test then opens the page through the handler and
 * the offer activity.
 */
package com.obrinex.crosspromohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testhelper.TestHelper.zip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.webkit.WebView;

import com.obrinex.crosspromohtml.options.CPHtmlOptionsCluster;
import com.obrinex.rxbase.exceptions.EcoParametersParsingException;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testhelper.TestHelper;

@RunWith(RobolectricTestRunner.class)
public class CPHtmlTest {

	// Nothing listens here: a branch that falls back to a download fails.
	private static final String NO_SERVER = "http://127.0.0.1:1/";

	/**
	 * The application context, whose files and cache folders hold the pages and archives.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private HttpServer server;

	@After
	public void stopServer() {
		// Null for tests that never serve.
		if (server != null) server.stop(0);
	}

	@Test
	public void downloadsAndUnzipsArchiveThenHandlerOpensItsPage() throws Exception {
		CPHtmlEntity entity = entity("offers/promo.zip");
		// The archive is fetched from the server's base URL under the name given in the params.
		entity.loadResource(context, serve(zip("index.html", "<h1>Promo</h1>"))).blockingFirst();

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The handler gets the host activity through the subject and starts the offer screen from
		// it.
		new CPHtmlHandler(BehaviorSubject.createDefault(host))
				.showAd(entity, new HashMap<>(), "default", CPHtmlOptionsCluster::new).subscribe();
		// Lets the posted start run so the intent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(host).getNextStartedActivity();
		CPHtmlActivity offer = Robolectric.buildActivity(CPHtmlActivity.class, intent).setup().get();

		WebView webView = offer.findViewById(R.id.mywebview);
		File page = new File(context.getFilesDir(), "fs_html/promo/index.html");
		// The folder is the archive name without directory or .zip: "offers/promo.zip" gives
		// promo.
		assertEquals("file://" + page.getPath(), shadowOf(webView).getLastLoadedUrl());
		offer.findViewById(R.id.close).performClick();
		assertTrue(offer.isFinishing());
	}

	@Test
	public void bundledAssetsComeFirst() throws Exception {
		File apk = new File(context.getCacheDir(), "offer-assets.zip");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			out.write(zip("assets/promo/index.html", "<h1>Bundled</h1>"));
		}
		// The zip has an assets/ entry, so adding it as an asset path makes promo/index.html an
		// asset.
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Context withAssets = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};

		CPHtmlEntity entity = entity("offers/promo.zip");
		// Any download would fail here, so success proves the assets were used.
		entity.loadResource(withAssets, NO_SERVER).blockingFirst();

		assertEquals("file:///android_asset/promo/index.html", entity.getHtmlFileUrl());
	}

	@Test
	public void eachExtractedOfferOpensItsOwnPageWithoutDownload() throws Exception {
		String[] offers = {"promo", "second"};
		for (String name : offers) {
			File page = new File(context.getFilesDir(), "fs_html/" + name + "/page.html");
			page.getParentFile().mkdirs();
			Files.write(page.toPath(), name.getBytes(StandardCharsets.UTF_8));
		}
		for (String name : offers) {
			CPHtmlEntity entity = entity(name + ".zip");
			entity.loadResource(context, NO_SERVER).blockingFirst();
			// Each entity gets the page of its own folder, not the first one found.
			assertEquals("file://" + context.getFilesDir() + "/fs_html/" + name + "/page.html", entity.getHtmlFileUrl());
		}
	}

	@Test
	public void archiveWithoutHtmlPageFails() throws Exception {
		CPHtmlEntity entity = entity("promo.zip");
		String base = serve(zip("readme.txt", "no page"));

		// blockingFirst rethrows the failure as a RuntimeException, and no URL is set.
		assertThrows(RuntimeException.class, () -> entity.loadResource(context, base).blockingFirst());
		assertNull(entity.getHtmlFileUrl());
	}

	@Test
	public void parseParamsThrowsWithoutArchiveHtml() {
		Map<String, Object> params = new HashMap<>();
		params.put("banner_id", "cp-1");
		// The constructor accepts the params; only parsing checks archive_html.
		CPHtmlEntity entity = new CPHtmlEntity(params, "portrait");

		// The parsing error is wrapped, so its cause is checked.
		RuntimeException e = assertThrows(RuntimeException.class, () -> entity.parseParams(params));
		assertTrue(e.getCause() instanceof EcoParametersParsingException);
	}

	private CPHtmlEntity entity(String archive) {
		Map<String, Object> params = new HashMap<>();
		params.put("archive_html", archive);
		params.put("banner_id", "cp-1");
		params.put("type", "cross_promo_html");
		CPHtmlEntity entity = new CPHtmlEntity(params, "portrait");
		// Parsed here so every test that loads has already run parseParams.
		entity.parseParams(params);
		return entity;
	}

	private String serve(byte[] body) throws IOException {
		// Port 0 binds a free port; baseUrl reads back the bound one.
		server = TestHelper.serve(0, 200, body);
		return TestHelper.baseUrl(server);
	}
}

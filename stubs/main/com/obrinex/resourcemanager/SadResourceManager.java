// Stand-in for the ad SDK's resource manager (com.obrinex.resourcemanager.SadResourceManager).
// It keeps one folder of app storage (files/<folder>), checks the bundled assets and the already
// extracted resources, downloads a file from a URL into the folder, lists the loaded files and
// unzips an archive into a folder named after it.
package com.obrinex.resourcemanager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SadResourceManager {

	private final Context context;

	private final File dir;

	private final IOExtension ioExtension = new IOExtension();

	public SadResourceManager(Context context, String folder) {
		this.context = context;
		this.dir = new File(context.getFilesDir(), folder);
	}

	// A bundled resource is an asset folder holding its files.
	public boolean checkExistFileInAssets(String name) throws IOException {
		return context.getAssets().list(name).length > 0;
	}

	public boolean checkExist(String name) {
		return new File(dir, name).exists();
	}

	// Downloads url into the folder as fileName, on the calling thread.
	public void loadFile(String url, String fileName, SAdResourceListener listener) {
		File file = new File(dir, fileName);
		dir.mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			copy(in, file);
		} catch (IOException e) {
			listener.didFailToLoadResource(fileName, e);
			return;
		}
		listener.didLoadResource(file.getPath());
	}

	public IOExtension getIOExtension() {
		return ioExtension;
	}

	private static void copy(InputStream in, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		}
	}

	public class IOExtension {

		public List<String> getListAssets(String folder) throws IOException {
			return Arrays.asList(context.getAssets().list(folder));
		}

		public List<String> getAllLoadedPaths() {
			List<String> paths = new ArrayList<>();
			addFiles(dir, paths);
			return paths;
		}

		private void addFiles(File folder, List<String> paths) {
			File[] files = folder.listFiles();
			if (files == null) return;
			for (File file : files) {
				if (file.isDirectory()) addFiles(file, paths);
				else paths.add(file.getPath());
			}
		}

		// Extracts the archive into a folder named after it without its last extension and gives
		// the paths of the extracted files.
		public List<String> unzip(String path) throws IOException {
			File archive = new File(path);
			File target = new File(archive.getParentFile(), archive.getName().replaceAll("\\.\\w+$", ""));
			List<String> paths = new ArrayList<>();
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
					File file = new File(target, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					copy(zip, file);
					paths.add(file.getPath());
				}
			}
			return paths;
		}
	}
}

// Stand-in for the device's download service (android.app.DownloadManager) under Robolectric:
// Robolectric's own shadow only records requests, so this one also fetches each request's URL into
// its destination file on a worker thread, sets the request's status to successful or failed (a
// failed download leaves no file) and then sends ACTION_DOWNLOAD_COMPLETE with its id, as the device
// does. Registered in robolectric.properties.
package downloads;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(DownloadManager.class)
public class ShadowDownloadingManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadowRequest = Shadow.extract(request);
        String url = shadowRequest.getUri().toString();
        File destination = new File(shadowRequest.getDestination().getPath());
        new Thread(() -> {
            // Headers added to the request are not sent here, unlike the device's DownloadManager.
            try (InputStream in = new URL(url).openStream()) {
                destination.getParentFile().mkdirs();
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                System.err.println("download of " + url + " failed: " + e);
                destination.delete();
                shadowRequest.setStatus(DownloadManager.STATUS_FAILED);
            }
            // Like the device, the end of a failed download is broadcast too.
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id)));
        }).start();
        return id;
    }
}

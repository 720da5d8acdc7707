package testhelper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What several tests and the examples need: waiting on background work, an archive, a loopback server. */
public final class TestHelper {

	/** Runs the main looper until done holds, as background answers arrive on it; fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// A condition that already holds returns before any idling; the error comes only from a
		// check made after the 10 s mark.
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			// The pause lets background threads post their answers before the next check.
			Thread.sleep(20);
		}
	}

	/** A 16-bit PCM WAV file of the given interleaved samples. */
	public static byte[] wav(int rate, int channels, short[] samples) {
		// The header takes 44 bytes and each sample 2, so 1000 samples make 2044 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts all but its first 8 bytes; the byte rate at 44100 Hz stereo is
		// 176400.
		b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
		// The view takes the little-endian order set above, so samples are written low byte first.
		b.asShortBuffer().put(samples); // the view starts after the header
		return b.array();
	}

	/** A zip archive holding one text file. */
	public static byte[] zip(String name, String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		// Read only after the try closes the stream, as closing writes the archive's central
		// directory.
		return bytes.toByteArray();
	}

	/** Answers every path with status and body on a loopback port (0: a free one); the caller stops the server. */
	public static HttpServer serve(int port, int status, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String baseUrl(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}

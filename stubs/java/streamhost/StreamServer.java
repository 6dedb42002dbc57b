/*
 * Stand-in for the radio stations' stream hosts (which can't be had here): a small HTTP server, JDK only.
 * Serves the files of DIR, /feed.xml (an RSS 2.0 feed of DIR's audio files, unless DIR has its own feed.xml),
 * /stream (DIR's audio in a loop at the bitrate; with `Icy-MetaData: 1` it answers icy-metaint and puts
 * StreamTitle='<file now streaming>'; blocks in it) and /7.html (SHOUTcast-style status from its real counts:
 * current,status,peak,max,unique,bitrate,song).
 *   java stubs/java/streamhost/StreamServer.java PORT DIR [BITRATE_KBPS]
 * Tests: StreamServer s = StreamServer.start(0, dir); ... "http://localhost:" + s.port + "/..." ... s.stop();
 */
package streamhost;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamServer {
	public static final int META_INTERVAL = 8192;
	public static final int MAX_LISTENERS = 100;

	public final int port;
	public final int bitrate; // kbit/s
	private final File dir;
	private final ServerSocket server;
	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "StreamServer");
		t.setDaemon(true);
		return t;
	});
	private final Set<Socket> open = new HashSet<>();
	private final long started = System.currentTimeMillis();
	private final List<String> listeners = new ArrayList<>(); // remote addresses of the /stream connections
	private int peak;

	public static void main(String[] args) throws IOException, InterruptedException {
		StreamServer s = new StreamServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 64);
		System.out.println("Stream host on http://localhost:" + s.port + "/ (feed.xml, stream, 7.html, files of " + s.dir + ")");
		Thread.currentThread().join(); // serves until killed
	}

	/** Port 0 takes a free port (see the port field). */
	public static StreamServer start(int port, File dir) throws IOException {
		return new StreamServer(port, dir, 64);
	}

	public StreamServer(int port, File dir, int bitrate) throws IOException {
		this.dir = dir;
		this.bitrate = bitrate;
		// Binds to the loopback address only, so unlike a real stream host it accepts no
		// connections from other machines.
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = server.getLocalPort();
		threads.execute(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					synchronized (open) {
						open.add(s);
					}
					threads.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	public void stop() throws IOException {
		server.close();
		synchronized (open) {
			for (Socket s : open) s.close();
		}
		threads.shutdownNow();
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			OutputStream out = socket.getOutputStream();
			String name = URLDecoder.decode(request[1].replaceFirst("\\?.*", "").substring(1), "UTF-8");
			File file = new File(dir, name);
			if (!name.isEmpty() && !name.contains("/") && file.isFile()) {
				send(out, request[0], "200 OK", type(name), Files.readAllBytes(file.toPath()));
			} else if (name.equals("feed.xml")) {
				send(out, request[0], "200 OK", "application/rss+xml", feed(headers.get("host")).getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("7.html")) {
				send(out, request[0], "200 OK", "text/html", status().getBytes(StandardCharsets.UTF_8));
			} else if (name.equals("stream")) {
				stream(out, "1".equals(headers.get("icy-metadata")), socket.getInetAddress().getHostAddress());
			} else {
				send(out, request[0], "404 Not Found", "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			// client gone or bad request
		} finally {
			synchronized (open) {
				open.remove(socket);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static void send(OutputStream out, String method, String status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		if (!method.equals("HEAD")) {
			out.write(body);
		}
		out.flush();
	}

	private static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".wav")) return "audio/x-wav";
		if (n.endsWith(".mp3")) return "audio/mpeg";
		if (n.endsWith(".ogg")) return "audio/ogg";
		if (n.endsWith(".m4a") || n.endsWith(".aac")) return "audio/mp4";
		if (n.endsWith(".xml")) return "application/rss+xml";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
		return "application/octet-stream";
	}

	private File[] audioFiles() {
		File[] files = dir.listFiles(f -> f.isFile() && type(f.getName()).startsWith("audio/"));
		Arrays.sort(files);
		return files;
	}

	private String feed(String host) throws IOException {
		String base = "http://" + (host != null ? host : "localhost:" + port) + "/";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Stream host clips</title>\n");
		for (File f : audioFiles()) {
			String url = base + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
			sb.append("<item><title>").append(esc(f.getName())).append("</title><description>").append(esc(f.getName()))
					.append("</description><enclosure url=\"").append(esc(url)).append("\" length=\"").append(f.length())
					.append("\" type=\"").append(type(f.getName())).append("\"/></item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Byte position of the broadcast now: it runs at the bitrate from the start, listened to or not. */
	private long now() {
		return (System.currentTimeMillis() - started) * bitrate / 8;
	}

	private synchronized String status() {
		File[] files = audioFiles();
		String song = files.length == 0 ? "" : files[fileAt(files, now())].getName();
		// The second field is always 1 here, whereas a SHOUTcast server reports 0 there when no
		// source feeds the stream. The song is worked out from the time elapsed since start, not
		// taken from a live source.
		return "<html><body>" + listeners.size() + ",1," + peak + "," + MAX_LISTENERS + "," + new HashSet<>(listeners).size()
				+ "," + bitrate + "," + song + "</body></html>";
	}

	/** Index of the file at byte position pos of the looped audio. */
	private static int fileAt(File[] files, long pos) {
		long total = 0;
		for (File f : files) total += f.length();
		pos %= total;
		for (int i = 0; ; i++) {
			if (pos < files[i].length()) return i;
			pos -= files[i].length();
		}
	}

	private void stream(OutputStream out, boolean icy, String who) throws IOException {
		File[] files = audioFiles();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (files.length > 0 ? type(files[0].getName()) : "audio/mpeg")
				+ "\r\nicy-name: Stream host\r\nicy-br: " + bitrate + (icy ? "\r\nicy-metaint: " + META_INTERVAL : "")
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		if (files.length == 0) {
			return;
		}
		synchronized (this) {
			listeners.add(who);
			peak = Math.max(peak, listeners.size());
		}
		try {
			long pos = now(), first = pos;
			long t0 = System.currentTimeMillis();
			int untilMeta = META_INTERVAL;
			while (true) {
				// joins the broadcast where it is now
				int i = fileAt(files, pos);
				long total = 0;
				for (File f : files) total += f.length();
				long inFile = pos % total;
				for (int k = 0; k < i; k++) inFile -= files[k].length();
				byte[] data = Files.readAllBytes(files[i].toPath());
				int n = (int)Math.min(data.length - inFile, icy ? untilMeta : 4096);
				out.write(data, (int)inFile, n);
				pos += n;
				untilMeta -= n;
				if (icy && untilMeta == 0) {
					// Every interval carries the full StreamTitle block here. An ICY server may
					// instead send a single zero length byte when the title has not changed, so
					// clients tested only against this stub never meet that case.
					byte[] meta = ("StreamTitle='" + files[i].getName() + "';").getBytes(StandardCharsets.UTF_8);
					int blocks = (meta.length + 15) / 16;
					out.write(blocks);
					out.write(Arrays.copyOf(meta, blocks * 16));
					untilMeta = META_INTERVAL;
				}
				out.flush();
				// the first interval goes out at once (burst on connect), the rest at the bitrate
				long wait = t0 + (pos - first - META_INTERVAL) * 8 / bitrate - System.currentTimeMillis();
				if (wait > 0) Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			// server stopped
		} finally {
			synchronized (this) {
				listeners.remove(who);
			}
		}
	}
}

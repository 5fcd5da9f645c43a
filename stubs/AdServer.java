/*
 * Serves the ads of stubs/ads.txt, draws their PNGs and logs every request for the tests to read.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * Stand-in ad server: a plain, small replacement for the SDK's real ad server, to try and test the
 * popup on this machine. Runs as `java stubs/AdServer.java PORT` from the project's root, or in
 * the tests' own process. Its ads are those of stubs/ads.txt.
 * <ul>
 * <li>GET /ads?filter=key:0,key:1 answers the ads whose key the filter does not mark as fetched
 * (":0"); a shown key (":1") may come again. Icon, banner and download URLs point back here.</li>
 * <li>GET /image/ID/icon.png and /image/ID/banner.png: a PNG that it draws in the ad's colour,
 * the banner with the ad's title.</li>
 * <li>GET /apk/PACKAGE.apk: a file that it makes for that package.</li>
 * <li>POST /event: an event of the popup, printed with its code, ad id, channel and params.</li>
 * </ul>
 * Any other path is answered 404. One line is printed for each request.
 */
public class AdServer {
	/** The lines printed so far, one a request. */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	private final List<String[]> ads = new ArrayList<String[]>();
	private final HttpServer server;

	public AdServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Path.of("stubs", "ads.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				ads.add(line.split("\\|"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("stand-in ad server on port " + new AdServer(Integer.parseInt(args[0])).port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String[] parts = path.split("/");
		byte[] answer = null;
		if (path.equals("/ads")) {
			String query = exchange.getRequestURI().getQuery();
			String filter = query != null && query.startsWith("filter=") ? query.substring(7) : "";
			answer = ads(Arrays.asList(filter.split(",")), "http://" + exchange.getRequestHeaders().getFirst("Host"));
		} else if (path.equals("/event") && exchange.getRequestMethod().equals("POST")) {
			answer = "{}".getBytes(StandardCharsets.UTF_8);
		} else if (parts.length == 4 && parts[1].equals("image") && find(0, parts[2]) != null
				&& parts[3].matches("(icon|banner)\\.png")) {
			answer = image(find(0, parts[2]), parts[3].startsWith("banner"));
		} else if (parts.length == 3 && parts[1].equals("apk") && parts[2].endsWith(".apk")
				&& find(5, parts[2].substring(0, parts[2].length() - 4)) != null) {
			answer = ("stand-in package " + parts[2]).getBytes(StandardCharsets.UTF_8);
		}
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body)
				+ " -> " + (answer == null ? 404 : 200);
		log.add(line);
		System.out.println(line);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (answer != null) {
				out.write(answer);
			}
		}
	}

	private String[] find(int field, String value) {
		for (String[] ad : ads) {
			if (ad[field].equals(value)) {
				return ad;
			}
		}
		return null;
	}

	private byte[] ads(List<String> filter, String base) {
		StringBuilder json = new StringBuilder("{\"ads\":[");
		for (String[] ad : ads) {
			if (!filter.contains(ad[1] + ":0")) {
				json.append(json.length() > 8 ? "," : "").append(String.format("{\"id\":%s,\"adKey\":\"%s\",\"type\":%s,"
						+ "\"channel\":%s,\"displaySeconds\":%s,\"packageName\":\"%s\",\"title\":\"%s\",\"iconUrl\":"
						+ "\"%8$s/image/%1$s/icon.png\",\"bannerUrl\":\"%8$s/image/%1$s/banner.png\",\"downloadUrl\":"
						+ "\"%8$s/apk/%6$s.apk\"}", ad[0], ad[1], ad[2], ad[3], ad[4], ad[5], ad[6], base));
			}
		}
		return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] image(String[] ad, boolean banner) throws IOException {
		BufferedImage image = new BufferedImage(banner ? 600 : 96, banner ? 300 : 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(ad[7], 16)));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		if (banner) {
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
			g.drawString(ad[6], 40, 170);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}

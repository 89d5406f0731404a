package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the catalog server, on 127.0.0.1 and a free port. It answers get_group.php,
 * get_catalogs.php and get_cat.php from a data file of "id|name" groups and
 * "id|title|thumbnail|group|page,page" catalogs, and serves the images in stubs/server/img.
 */
public class CatalogServer {

	final List<String> groups = new ArrayList<>();
	final List<String[]> catalogs = new ArrayList<>();
	final HttpServer http;

	public CatalogServer(String data) throws IOException {
		for (String line : Files.readAllLines(Paths.get(data))) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				String[] f = line.split("\\|");
				if (f.length == 2) {
					groups.add(line);
				} else {
					catalogs.add(f);
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	void answer(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(1), query = ex.getRequestURI().getQuery();
		String id = query == null ? "0" : query.substring(query.indexOf('=') + 1);
		List<String> out = new ArrayList<>();
		Path image = Paths.get("stubs/server/img", name);
		byte[] body = {};
		int code = 200;
		if (name.equals("get_group.php")) {
			out.addAll(groups);
		}
		for (String[] c : catalogs) {
			if (name.equals("get_catalogs.php") && (id.equals("0") || id.equals(c[3]))) {
				out.add(c[0] + "|" + c[1] + "|" + url() + c[2] + "|" + c[3]);
			} else if (name.equals("get_cat.php") && id.equals(c[0])) {
				for (String page : c[4].split(",")) {
					out.add(url() + page);
				}
			}
		}
		if (name.endsWith(".php")) {
			body = String.join(name.equals("get_cat.php") ? ";" : "~", out).getBytes("UTF-8");
		} else if (Files.isRegularFile(image)) {
			body = Files.readAllBytes(image);
		} else {
			code = 404;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}

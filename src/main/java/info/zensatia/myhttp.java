package info.zensatia;

import java.net.URL;
import java.util.Scanner;

/**
 * Fetches text from the catalog server.
 */
public class myhttp {

	/** Returns the body of a GET on url, or "" when the request fails. */
	public String gethtml(String url) {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		} catch (Exception e) {
			return "";
		}
	}
}

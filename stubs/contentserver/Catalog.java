// Stands in for the content server's channel store: the channel pages of data/ (the XML the app's
// channel parser reads), indexed from the config's home, default and promo channels.
package contentserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A page holds {@code <title>} and {@code <link>} elements: a link without "stream" is a nested
 * channel (key: the href before "/page"), any other a clip (key: stream; durs is a comma list of
 * per-minute seconds, e.g. "60,60,23" for 2:23). A channel keeps the first title it is given
 * ("music" is Music, not its second page's More Music).
 */
final class Catalog {

	private final ContentServer server;
	private final Map<String, String> titles = new HashMap<String, String>();
	private final Map<String, String> kinds = new HashMap<String, String>();
	private final Map<String, String> durs = new HashMap<String, String>();

	Catalog(ContentServer server) throws IOException {
		this.server = server;
		Deque<String> todo = new ArrayDeque<String>();
		Set<String> seen = new HashSet<String>();
		for (String key : new String[] { "homechid", "defaultchannel", "appspromo" }) {
			String id = server.getConfig(key);
			if (id != null) {
				todo.add(pagePath(id));
				kinds.put(folder(id), "folder");
			}
		}
		while (!todo.isEmpty()) {
			String path = todo.poll();
			if (!seen.add(path)) {
				continue;
			}
			String text = page(path, server.baseUrl());
			if (text == null) {
				continue;
			}
			index(path, text, todo);
		}
	}

	/** "home" is "home/page1.xml"; an id ending in ".xml" is the page itself. */
	static String pagePath(String id) {
		return id.endsWith(".xml") ? id : id + "/page1.xml";
	}

	/** The folder key of a channel id or href: the part before "/page". */
	static String folder(String id) {
		int i = id.indexOf("/page");
		return i != -1 && id.endsWith(".xml") ? id.substring(0, i) : id;
	}

	/** The page at path (below data/) with its placeholders filled in, or null. */
	String page(String path, String base) throws IOException {
		if (path.contains("..") || path.startsWith("/")) {
			return null;
		}
		String text = ContentServer.resource(path);
		return text == null ? null : server.fill(text, base);
	}

	private void index(String path, String text, Deque<String> todo) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				if (!(n instanceof Element)) {
					continue;
				}
				Element e = (Element) n;
				String title = e.getTextContent().trim();
				if (e.getTagName().equals("title")) {
					titles.putIfAbsent(folder(path), title);
				} else if (e.getTagName().equals("link")) {
					if (!e.hasAttribute("stream")) {
						String href = e.getAttribute("href");
						titles.putIfAbsent(folder(href), title);
						kinds.put(folder(href), "folder");
						todo.add(href);
					} else {
						String stream = e.getAttribute("stream");
						titles.put(stream, title);
						kinds.put(stream, "clip");
						durs.put(stream, e.getAttribute("durs"));
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("content server: bad channel page " + path + ": " + ex);
		}
	}

	String title(String key) {
		String t = titles.get(key);
		return t != null ? t : key;
	}

	/** "clip", "folder" or null. */
	String kind(String key) {
		return kinds.get(key);
	}

	/**
	 * The clip a path names, or null: the last of its segments that is a clip's stream id (with or
	 * without an extension), e.g. "api/file/c101/1.wav".
	 */
	String clipOf(String path) {
		String[] parts = path.split("/");
		for (int i = parts.length - 1; i >= 0; i--) {
			int dot = parts[i].lastIndexOf('.');
			String id = dot > 0 ? parts[i].substring(0, dot) : parts[i];
			if ("clip".equals(kinds.get(id))) {
				return id;
			}
		}
		return null;
	}

	/** The clip's length in seconds as its durs add up, or 0. */
	int seconds(String stream) {
		int total = 0;
		String d = durs.get(stream);
		if (d != null) {
			for (String part : d.split(",")) {
				try {
					total += Integer.parseInt(part.trim());
				} catch (NumberFormatException e) {
					// a blank part adds nothing
				}
			}
		}
		return total;
	}

	/** The tone played for a clip: a second per minute of the clip, 1 to 5 seconds. */
	int toneSeconds(String stream) {
		return Math.max(1, Math.min(5, seconds(stream) / 60));
	}
}

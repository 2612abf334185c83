// Stands in for the content server's media store: thumbnails drawn at the size asked for (PNG) and
// clips generated as a short WAV tone, since the phone host plays audio only.
package contentserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Media {

	static final int RATE = 8000;

	private Media() {
	}

	/** A w x h PNG: a colour picked from the id, a play mark for clips, a folder tab for channels, and the title. */
	static byte[] thumbnail(String id, String title, String kind, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		float hue = (id.hashCode() & 0xffff) / 65536f;
		g.setColor(Color.getHSBColor(hue, 0.55f, 0.75f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.getHSBColor(hue, 0.6f, 0.4f));
		g.setStroke(new BasicStroke(Math.max(1, Math.min(w, h) / 20)));
		g.drawRect(0, 0, w - 1, h - 1);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int s = Math.min(w, h) / 2;
		g.setColor(new Color(255, 255, 255, 200));
		if ("clip".equals(kind)) {
			g.fillPolygon(new int[] { w / 2 - s / 3, w / 2 - s / 3, w / 2 + s / 2 }, new int[] { h / 2 - s / 2, h / 2 + s / 2, h / 2 }, 3);
		} else if ("folder".equals(kind)) {
			g.fillRect(w / 2 - s / 2, h / 2 - s / 3, s, s * 2 / 3);
			g.fillRect(w / 2 - s / 2, h / 2 - s / 2, s / 2, s / 6 + 1);
		} else {
			g.fillOval(w / 2 - s / 2, h / 2 - s / 2, s, s);
		}
		try {
			// text needs fonts; a machine without any still gets the picture
			Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(h / 4, 14)));
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			String text = title;
			while (text.length() > 1 && fm.stringWidth(text) > w - 4) {
				text = text.substring(0, text.length() - 1);
			}
			g.setColor(Color.BLACK);
			g.drawString(text, 3, h - fm.getDescent() - 1);
			g.setColor(Color.WHITE);
			g.drawString(text, 2, h - fm.getDescent() - 2);
		} catch (Throwable t) {
			// no title then
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A WAV (8 kHz, 16-bit mono PCM) of secs seconds: a tone whose pitch is picked from the clip id, faded at both ends. */
	static byte[] wav(String clip, int secs) {
		int samples = RATE * secs;
		int dataLen = samples * 2;
		byte[] b = new byte[44 + dataLen];
		ascii(b, 0, "RIFF");
		le(b, 4, 36 + dataLen, 4);
		ascii(b, 8, "WAVE");
		ascii(b, 12, "fmt ");
		le(b, 16, 16, 4);
		le(b, 20, 1, 2);
		le(b, 22, 1, 2);
		le(b, 24, RATE, 4);
		le(b, 28, RATE * 2, 4);
		le(b, 32, 2, 2);
		le(b, 34, 16, 2);
		ascii(b, 36, "data");
		le(b, 40, dataLen, 4);
		double freq = 330 + 55 * ((clip.hashCode() & 0x7fffffff) % 8);
		int fade = RATE / 20;
		for (int i = 0; i < samples; i++) {
			double amp = 0.4 * Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
			le(b, 44 + 2 * i, (int) Math.round(amp * 32767 * Math.sin(2 * Math.PI * freq * i / RATE)), 2);
		}
		return b;
	}

	private static void ascii(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void le(byte[] b, int at, int v, int n) {
		for (int i = 0; i < n; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}
}

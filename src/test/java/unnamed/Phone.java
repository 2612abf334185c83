package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import contentserver.ContentServer;

/**
 * The phone of the tests: the MIDlet on the MicroEmulator host, driven by its keys. Each run loads
 * the host and the app in a class loader of its own, so every run is a fresh start of the phone;
 * the record stores live in files under the folder given to {@link #run}, so a second run with the
 * same folder is a restart.
 */
public final class Phone {

	static final int PORT = Integer.getInteger("server.port", 18080).intValue();

	/** The MIDlet's JAD, as the build wrote it. */
	static final String JAD = System.getProperty("minezo.jad", "target/classes/minezo.jad");

	private Phone() {
	}

	/** Starts the content server of stubs/ on this machine, its logs in a new folder. */
	public static ContentServer server() throws Exception {
		File dir = File.createTempFile("server", "");
		dir.delete();
		dir.mkdirs();
		return ContentServer.start(PORT, dir);
	}

	/** Runs scenario (a Runnable of the tests) on a phone whose record stores are in home. */
	public static void run(Class<? extends Runnable> scenario, File home) throws Throwable {
		List<URL> urls = new ArrayList<URL>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(path).toURI().toURL());
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), null);
		System.setProperty("user.home", home.getPath());
		Thread.currentThread().setContextClassLoader(loader);
		((Runnable) loader.loadClass(scenario.getName()).getDeclaredConstructor().newInstance()).run();
	}

	/** Waits up to a minute for a line of the server's list that contains a match of regex. */
	public static void serverGets(String what, Supplier<List<String>> list, String regex) {
		Pattern pattern = Pattern.compile(regex);
		long end = System.currentTimeMillis() + 60000;
		while (list.get().stream().noneMatch(l -> pattern.matcher(l).find())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the server never got " + what + " with '" + regex + "': " + list.get());
			pause(200);
		}
	}

	// The members below run inside the phone's class loader, called by a scenario.

	/** Starts the MIDlet as the README does, on the headless host with record stores in files. */
	public static void start() {
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
				"com.minezo.client.MinezoMIDlet2", "--propertiesjad", JAD});
	}

	/** On the Terms of Service screen: accepts the terms and answers No to the audio test. */
	public static void passTerms() {
		waitTitle("Terms of Service");
		leftSoft();
		waitTitle("Welcome!");
		choose("No");
	}

	/** Starts the MIDlet, passes the terms and waits for Home, built from the server's home channel. */
	public static void goHome() {
		start();
		passTerms();
		waitFor("Home", () -> screen() instanceof HomeScreen && texts().contains("Morning Headlines"));
	}

	/** Opens the pop-up menu with the left soft key and chooses the entry that reads label. */
	public static void menu(String label) {
		leftSoft();
		Object menu = privateField(screen(), "subMenu");
		MenuEntry[] entries = privateField(menu, "entries");
		for (int i = 0; i < 5 && !label.equals(entries[(Integer) privateField(menu, "selectedIndex")].getText()); i++)
			game(Canvas.DOWN);
		MenuEntry selected = entries[(Integer) privateField(menu, "selectedIndex")];
		assertEquals(label, selected.getText());
		assertTrue(label + " has its icon", selected.getImage() != null);
		game(Canvas.FIRE);
	}

	/** Waits up to ten seconds for what; fails naming it if it doesn't come. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("never saw: " + what + "; screen shows " + shown());
			pause(50);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases a device key. */
	public static void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		pause(100);
	}

	/** Presses the key of a game action (Canvas.UP, Canvas.FIRE, ...). */
	public static void game(int action) {
		press(((Canvas) display().getCurrent()).getKeyCode(action));
	}

	/** Taps the screen shown at (x, y), in its content coordinates. */
	public static void tap(int x, int y) {
		int top = screen().getContentTop();
		display().pointerPressed(x, y + top);
		display().pointerReleased(x, y + top);
		pause(100);
	}

	public static void leftSoft() {
		press(-6);
	}

	public static void rightSoft() {
		press(-7);
	}

	/** Types text into the host's TextBox that the app has just opened, and confirms it with OK. */
	public static void type(String text) {
		waitFor("the TextBox", () -> display().getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display().getCurrent();
		box.setString(text);
		display().commandAction(TextField.OK, box);
		waitFor("the canvas", () -> display().getCurrent() instanceof Canvas);
	}

	/** Moves the selection down to the item that reads label, then presses FIRE. */
	public static void choose(String label) {
		ItemList list = (ItemList) screen();
		for (int i = 0; i < 20 && !label.equals(text(list.getSelectedItem())); i++)
			game(Canvas.DOWN);
		if (!label.equals(text(list.getSelectedItem())))
			throw new AssertionError("no item '" + label + "' on " + shown());
		game(Canvas.FIRE);
	}

	/** Waits for a screen with this title. */
	public static BaseScreen waitTitle(final String title) {
		waitFor("screen '" + title + "'", () -> screen() != null && title.equals(screen().getTitle()));
		return screen();
	}

	/** True while the MIDlet runs; false once it has ended (the host shows its launcher). */
	public static boolean running() {
		return MIDletBridge.getCurrentMIDlet() instanceof com.minezo.client.MinezoMIDlet2;
	}

	/** What an item reads: its text, label or title. */
	public static String text(ListItem item) {
		if (item instanceof ThumbItem)
			return ((ThumbItem) item).getTitle();
		if (item instanceof ChannelItem)
			return text(privateField(item, "label"));
		if (item instanceof CommandItem)
			return privateField(item, "text");
		if (item instanceof Button || item instanceof TextField || item instanceof LabelItem)
			return privateField(item, "label");
		return null;
	}

	/** The value of a private field of the object, declared by its class or a superclass. */
	@SuppressWarnings("unchecked")
	public static <T> T privateField(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError("no field " + name + " in " + object.getClass());
	}

	/** The texts of the items on the screen shown now, one a line. */
	public static String texts() {
		StringBuilder all = new StringBuilder();
		if (screen() instanceof ItemList) {
			ItemList list = (ItemList) screen();
			for (int i = 0; list.getItem(i) != null; i++)
				all.append(text(list.getItem(i))).append('\n');
		}
		return all.toString();
	}

	/** The screen the app shows now. */
	public static BaseScreen screen() {
		return UiManager.getScreen();
	}

	/** The title of the screen shown now, or what the host shows when it is not the app's canvas. */
	public static String shown() {
		BaseScreen s = screen();
		return s == null ? String.valueOf(display().getCurrent()) : s.getClass().getSimpleName() + " '" + s.getTitle() + "' [" + s.getLeftLabel() + "|"
				+ s.getRightLabel() + "] " + texts().replace('\n', ';');
	}
}

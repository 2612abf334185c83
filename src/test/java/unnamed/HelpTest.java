package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Help, its topics, the audio tips, About and Feedback, opened from Home's pop-up menu. */
public class HelpTest extends PhoneTest {

	/** Past the terms to Home, then Help from the pop-up menu. */
	static void openHelp() {
		goHome();
		menu("Help");
		waitFor("Help", () -> screen() instanceof HelpScreen);
	}

	/** Chooses the text field labelled label, types text in the host's TextBox and presses its OK. */
	static void type(String label, String text) {
		choose(label);
		Phone.type(text);
	}

	static String field(int index) {
		return ((TextField) ((ItemList) screen()).getItem(index)).getText();
	}

	/** Topics 1-5 show their texts and Back returns to Help; Tips on 3 and 4 open the tips and index urls. */
	@Test
	public void textTopicsShowTheirTextsAndTipsOpenTheirUrls() throws Throwable {
		run(TextTopics.class, home());
	}

	public static class TextTopics implements Runnable {
		public void run() {
			List<String> urls = Collections.synchronizedList(new ArrayList<String>());
			Message.addListener((level, title, text, e) -> urls.add(text.replace("MIDlet requests that the device handle the following URL: ", "")));
			openHelp();
			for (int i = 1; i <= 5; i++) {
				choose(AppText.menuItems[i]);
				waitTitle(AppText.menuItems[i]);
				assertTrue(texts().startsWith(AppText.helpTexts[i] + "\n"));
				assertEquals(i == 3 || i == 4 ? "Tips" : null, screen().getLeftLabel());
				leftSoft();
				rightSoft();
				waitTitle("Help");
			}
			waitFor("the tips and index urls", () -> urls.equals(Arrays.asList(
"http://site.example/wap/tips.xhtml", RulesTest.base() + "wap/midp.2.0.local_176x220/index.xhtml")));
		}
	}

	/** Change Encoding clears the chosen encoding, confirms with Success, and its Back returns to Help. */
	@Test
	public void changeEncodingClearsItAndReturnsToHelp() throws Throwable {
		run(ChangeEncoding.class, home());
	}

	public static class ChangeEncoding implements Runnable {
		public void run() {
			openHelp();
			StreamAppService streams = (StreamAppService) ServiceLocator.getInstance().lookup("StreamAppIntf");
			try {
				java.lang.reflect.Field settings = StreamAppService.class.getDeclaredField("settings");
				settings.setAccessible(true);
				((Hashtable) settings.get(streams)).put("video", "3gp");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			choose("No Video");
			waitTitle("No Video");
			choose("Change Encoding");
			waitTitle("Success!");
			assertNull(streams.getSetting("video"));
			rightSoft();
			waitTitle("Help");
		}
	}

	/** No Audio shows the audio tips; Test Audio plays the tone on the speaker to its end; Back returns to Help. */
	@Test
	public void noAudioPlaysTheTestTone() throws Throwable {
		run(NoAudio.class, home());
	}

	public static class NoAudio implements Runnable {
		public void run() {
			Mixer speaker = AudioSystem.getMixer(Arrays.stream(AudioSystem.getMixerInfo())
					.filter(m -> m.getName().equals("Silent Speaker")).findFirst().get());
			openHelp();
			choose("No Audio");
			waitFor("TipsScreen", () -> screen() instanceof TipsScreen);
			assertTrue(texts().startsWith(AppText.helpTexts[0] + "\n"));
			choose("Test Audio");
			waitFor("the tone playing", () -> speaker.getSourceLines().length == 1);
			waitFor("the tone ended", () -> speaker.getSourceLines().length == 0);
			rightSoft();
			waitTitle("Help");
		}
	}

	/** About shows the app name and the MIDlet-Version of the JAD. */
	@Test
	public void aboutShowsTheMidletVersion() throws Throwable {
		List<String> jad = Files.readAllLines(Paths.get(JAD));
		System.setProperty("about.expected", jad(jad, "MIDlet-Name") + "\nVersion " + jad(jad, "MIDlet-Version") + "\n");
		run(About.class, home());
	}

	static String jad(List<String> jad, String key) {
		return jad.stream().filter(l -> l.startsWith(key + ":")).map(l -> l.substring(key.length() + 1).trim()).findFirst().get();
	}

	public static class About implements Runnable {
		public void run() {
			openHelp();
			choose("About");
			waitTitle("About");
			assertEquals(System.getProperty("about.expected"), texts());
			rightSoft();
			waitTitle("Help");
		}
	}

	/**
	 * Contact Us opens Feedback; Submit sends the e-mail event with device info, e-mail and text,
	 * confirms, and Ok shows the form cleared; the exit path no longer asks for feedback.
	 */
	@Test
	public void submitPutsTheFeedbackInTheOutbox() throws Throwable {
		run(Submit.class, home());
		String mail = server.getOutbox().stream().filter(m -> m.contains("Loving the channels")).findFirst().orElse("");
		assertTrue(mail, mail.startsWith("feedback@mail.example\nFeedback\nDev-Info:\n{") && mail.contains("iid="));
		assertTrue(mail, mail.endsWith("\n\nme@home.example : Loving the channels"));
	}

	public static class Submit implements Runnable {
		public void run() {
			openHelp();
			choose("Contact Us");
			waitTitle("Give Feedback");
			type("@ Your e-mail:", "me@home.example");
			type("Your feedback:", "Loving the channels");
			choose("Submit");
			waitTitle("Information");
			assertTrue(texts().contains("Feedback submitted!"));
			assertTrue(AppMain.getInstance().getUsageSettings().isFeedbackGiven());
			rightSoft();
			waitTitle("Give Feedback");
			assertEquals("", field(1) + field(2));
			rightSoft();
			waitTitle("Help");
		}
	}

	/**
	 * Empty fields give "Feedback Empty!"; an e-mail without '.' gives "Invalid Email!", sends
	 * nothing, and Ok rebuilds the form with the typed text; feedback without e-mail is sent.
	 */
	@Test
	public void invalidEmailShowsTheDialogAndSendsNothing() throws Throwable {
		run(Invalid.class, home());
		List<String> sent = server.getOutbox().stream().filter(m -> m.contains("Where is my clip")).collect(Collectors.toList());
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).endsWith("\n\n : Where is my clip"));
	}

	public static class Invalid implements Runnable {
		public void run() {
			openHelp();
			choose("Contact Us");
			waitTitle("Give Feedback");
			choose("Submit");
			waitTitle("Feedback Empty!");
			rightSoft();
			waitTitle("Give Feedback");
			type("@ Your e-mail:", "me@home");
			type("Your feedback:", "Where is my clip");
			choose("Submit");
			waitTitle("Invalid Email!");
			rightSoft();
			waitTitle("Give Feedback");
			assertEquals("me@home|Where is my clip", field(1) + "|" + field(2));
			assertFalse(AppMain.getInstance().getUsageSettings().isFeedbackGiven());
			type("@ Your e-mail:", "");
			choose("Submit");
			waitTitle("Information");
		}
	}
}

package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The "No Audio" help topic: its text and an audio test that plays a tone through MMAPI. Made with
 * startTest (Yes on the welcome screen), the tone plays as soon as the screen shows. Back returns
 * to the owner.
 */
public final class TipsScreen extends ItemList implements MenuListener {
	/** The test tone: A4 for one second at full volume. */
	private static final int TONE_NOTE = 69;
	private static final int TONE_MILLIS = 1000;
	private static final int TONE_VOLUME = 100;

	private final BaseScreen owner;
	private final Button testButton = new Button("Test Audio");
	private final CommandItem status = new CommandItem("Select 'Test Audio' to play a test tone.");
	private boolean startTest;

	public TipsScreen(BaseScreen owner) {
		this(owner, false);
	}

	public TipsScreen(BaseScreen owner, boolean startTest) {
		this.owner = owner;
		this.startTest = startTest;
		setTitle(AppText.menuItems[0]);
		setHeader(null, "Back");
		addItem(new CommandItem(AppText.helpTexts[0]));
		addItem(testButton);
		addItem(status);
		selectItem(testButton);
		setItemListener(this);
	}

	public final void onShow() {
		super.onShow();
		if (startTest) {
			startTest = false;
			playTest();
		}
	}

	public final void onItemSelected(ListItem item) {
		if (item == testButton) {
			playTest();
		}
	}

	/** Plays the test tone; playTone returns while the tone goes on. */
	private void playTest() {
		try {
			Manager.playTone(TONE_NOTE, TONE_MILLIS, TONE_VOLUME);
			status.setText("Playing a test tone... If you hear nothing, check the settings above.");
		} catch (MediaException e) {
			status.setText("The audio test failed: " + e.getMessage());
		}
		invalidate();
		repaint();
	}

	protected final void onSubMenuBack() {
		owner.show();
	}
}

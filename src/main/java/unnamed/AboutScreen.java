package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The About help topic: the app name and the MIDlet-Version of the running MIDlet. Back returns to
 * the owner.
 */
public final class AboutScreen extends ItemList {
	private final BaseScreen owner;

	public AboutScreen(BaseScreen owner, MIDlet midlet) {
		this.owner = owner;
		setTitle(AppText.menuItems[7]);
		setHeader(null, "Back");
		addItem(new CommandItem(AppText.versionLabel + midlet.getAppProperty("MIDlet-Version")));
	}

	protected final void onSubMenuBack() {
		owner.show();
	}
}

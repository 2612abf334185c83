/*
 * MIDlet entry point that shows an ad manager before the application. Until
 * VservManager.startMainApp is true, startApp builds a config table and lets VservManager show its
 * start screen, and pauseApp returns at once. Once the flag is true, startApp launches AppMain.
 */
package com.minezo.client;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.AppMain;

public class MinezoMIDlet2 extends MIDlet {

    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;


    public MinezoMIDlet2() {
	super();
    }

    protected void destroyMainApp(boolean unconditional) {
    }

    protected void pauseMainApp() {
    }

    protected void startMainApp() {
	AppMain.start(this);
    }

    protected void pauseApp() {
	if (VservManager.startMainApp == false)
	    return;

	pauseMainApp();
    }

    protected void destroyApp(boolean unconditional) {
	destroyMainApp(unconditional);
    }

    public void constructorMainApp() {
    }

    protected void startApp() {
	if (VservManager.startMainApp) {
	    startMainApp();
	    return;
	}

	// Keeps a repeated startApp call from building a second ad manager while the first one is
	// still pending.
	if (isStartInstanceRunning)
	    return;

	isStartInstanceRunning = true;

	configHashTable = new Hashtable();
	configHashTable.put("appId", "YOUR_APP_ID");
	configHashTable.put("viewMandatory", "true");

	VservManager vservAd = new VservManager(this, configHashTable);
	vservAd.showAtStart();
    }

}

/*
 * Stands in for the ad SDK (the ad service's VservManager): it shows no ad. showAtStart lets the
 * MIDlet start its app at once; showAtEnd ends the MIDlet.
 */
package com.minezo.client;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    /** Set by showAtStart; MinezoMIDlet2.startApp then starts the app itself. */
    public static boolean startMainApp;

    private final MinezoMIDlet2 midlet;

    /** The configuration (appId, viewMandatory) only matters to a real ad service. */
    public VservManager(MIDlet midlet, Hashtable config) {
	this.midlet = (MinezoMIDlet2) midlet;
    }

    /** No ad: marks the app started and starts it (startApp -> startMainApp -> AppMain.start). */
    public void showAtStart() {
	startMainApp = true;
	midlet.startApp();
    }

    /** No ad: ends the MIDlet. */
    public void showAtEnd() {
	midlet.destroyApp(true);
	midlet.notifyDestroyed();
    }
}

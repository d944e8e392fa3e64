package pack;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK, which cannot be had here. It shows no ad: the start ad hands on
 * to the game at once and the end ad ends the MIDlet. The config table is not read.
 */
public class VservManager {

    public static boolean startMainApp;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((Balance) this.midlet).startApp();
    }

    public void showAtEnd() {
        this.midlet.notifyDestroyed();
    }
}

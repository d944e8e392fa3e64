/*
 * Acts as the MIDlet entry point and defers the game until VservManager.startMainApp is set. On
 * the first startApp before that, it builds a string configuration table and hands it with this
 * MIDlet to a VservManager. Once the flag is set, each startApp goes to startMainApp, which
 * creates a BounceGameCanvas once, shows it and runs it on its own thread. Pausing stops the
 * shared sounds and moves game state 1 to 14.
 */
package pack;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class Balance extends MIDlet 
    {
    /**
     * When true, the next startMainApp call ends the MIDlet instead of starting the game.
     */
    public  boolean gamestart;
    /**
     * Keeps the canvas and its thread from being built twice, since startApp also runs on every
     * resume.
     */
    private boolean mainAppCreated;
    private BounceGameCanvas gameCanvas;
    //vserv
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * Set on the first pre-game startApp so later calls skip rebuilding the table and manager.
     */
    static boolean isStartInstanceRunning;
    
    public void startMainApp()
    {
        if(!this.gamestart)
        {
            if(!this.mainAppCreated)
            {
                try
                {
                    this.gameCanvas = null;
                    try
                    {
                        this.gameCanvas = new BounceGameCanvas(this);
                    } catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                    Display.getDisplay(this).setCurrent(this.gameCanvas);
                    // The canvas is run as a Runnable here, so its loop runs apart from the
                    // MIDlet's calling thread.
                    Thread thread = new Thread(this.gameCanvas);
                    thread.start();
                } catch(Exception _ex) { }
                // Set even if creation failed, so later calls never retry.
                this.mainAppCreated = true;
            }
        } else
        {
            notifyDestroyed();
        }
    }
    
    public void pauseMainApp()
    {
        try
        {
            // If either stop throws MediaException, the state switch below is skipped.
            BounceGameCanvas.takingSound.stop();
            BounceGameCanvas.bounceSound.stop();
            // Only state 1 is changed; pausing in any other state leaves state and the paused flag
            // alone.
            if(GameConfig.state == 1)
            {
                GameConfig.state = 14;
                this.gameCanvas.paused = true;
            }
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }
    public void destroyApp(boolean flag)
    {
    }

    public void inneractiveOnReceiveAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnFailedToReceiveAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnClickAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnSkipAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnReceiveDefaultAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    public void pauseApp()
    {
        // gameCanvas is only assigned in startMainApp, which runs only once this flag is set.
        if(!VservManager.startMainApp){
            // only the main app has pause logic
            return;
        }

        pauseMainApp();
    }

    public void constructorMainApp()
{
    
}
    protected void startApp()
    {
      
        if(VservManager.startMainApp)
            {       startMainApp();
                        return;
}

       
        if(isStartInstanceRunning)
            return;
        
        isStartInstanceRunning = true;

        // Every key and value is a String; supportedScreens lists sizes as width x height joined
        // by '|'.
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("staticAdTemplate", "staticAd_start.txt");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("showAt", "both");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("showAds", "true");
        VservManager VObj = new VservManager(this,configHashTable);
        VObj.showAtStart();

    }




}

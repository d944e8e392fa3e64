/*
 * Reports whole seconds since the last start call; integer division truncates, so 1999 ms reads as
 * 1.
 */
package pack;

public final class ElapsedTimer {

    private long startTime = 0;
    private long totalTime = 0;
    private boolean running = false;
    
    public final void start() {
        startTime = System.currentTimeMillis();
    }

    private long elapsedSeconds;
    
    public final long getElapsedSeconds() {
        elapsedSeconds = (System.currentTimeMillis() - startTime)/1000L;
        return elapsedSeconds;
    } 
}

/*
 * Declares the one callback through which short event codes travel together with their sender or
 * data.
 */
package game;

/**
 * Receives the short event codes that the canvas, the screens and the timed actions send.
 */
public interface GameEventListener {
    void onEvent(short code, Object data);
}

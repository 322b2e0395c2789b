/*
 * Callbacks that HomeKeyReceiverManager makes on the main thread for the home and recent apps
 * keys.
 */
package app.util;

public interface HomeKeyListener {
    void onHomeKeyPressed();

    void onHomeKeyLongPressed();
}

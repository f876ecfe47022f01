/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): ConnectionState.
 * Part of a plain stand-in that answers UNPAID.
 */
package marketbilling;

public class ConnectionStatus {

    public enum State {
        CONNECTED,
        DISCONNECTED
    }
}

/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): Connection.
 * Part of a plain stand-in that answers UNPAID.
 */
package marketbilling;

public class BillingService {

    private ConnectionStatus.State state = ConnectionStatus.State.DISCONNECTED;
    boolean closed;

    public ConnectionStatus.State getState() {
        return state;
    }

    void setState(ConnectionStatus.State state) {
        this.state = state;
    }

    public void disconnect() {
        state = ConnectionStatus.State.DISCONNECTED;
        closed = true;
    }
}

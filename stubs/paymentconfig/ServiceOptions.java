/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): SecurityCheck.Enable.
 * Part of a plain stand-in that answers UNPAID; it holds and checks no key.
 */
package paymentconfig;

public class ServiceOptions {

    /** Poolakey's SecurityCheck.Enable(rsaPublicKey). */
    public static class Builder {
        public Builder(String rsaPublicKey) {
        }
    }
}

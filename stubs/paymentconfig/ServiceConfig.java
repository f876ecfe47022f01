/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): PaymentConfiguration.
 * Part of a plain stand-in that answers UNPAID.
 */
package paymentconfig;

public class ServiceConfig {

    public ServiceConfig(ServiceOptions.Builder securityCheck, boolean shouldSupportSubscription) {
    }
}

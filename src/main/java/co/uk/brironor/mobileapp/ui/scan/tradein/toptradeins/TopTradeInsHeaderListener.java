/*
 * Callback raised whenever the header changes the shared filter's platforms or sort.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

public interface TopTradeInsHeaderListener {
    void filterUpdated();
}

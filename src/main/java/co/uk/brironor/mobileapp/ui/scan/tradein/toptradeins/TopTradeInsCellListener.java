/*
 * Callback raised when a trade-in row is tapped, passing its item.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import co.uk.brironor.mobileapp.model.TradeInItem;

public interface TopTradeInsCellListener {
    void tradeInSelected(TradeInItem tradeIn);
}

/*
 * Callback for a tap on a coming-soon game row, receiving that game.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import co.uk.brironor.mobileapp.model.comingsoon.ComingSoonGame;

public interface ComingSoonCellListener {

    void comingSoonGameSelected(ComingSoonGame game);
}

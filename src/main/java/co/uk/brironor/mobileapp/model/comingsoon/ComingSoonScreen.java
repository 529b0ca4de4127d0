/*
 * Builds the list of upcoming games from the Games child of an XML element. It keeps only games
 * that parse and have a release date, a rating, at least one platform, and a non-empty title and
 * thumbnail.
 */
package co.uk.brironor.mobileapp.model.comingsoon;

import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComingSoonScreen {
	
	private List<ComingSoonGame> games = new ArrayList<ComingSoonGame>();

	public ComingSoonScreen(Element comingSoonNode) {
		Element gamesNode = Util.getFirstElement(comingSoonNode, "Games");
		// This call sits outside the per-game try, so a failure here is not caught; inside the
		// loop, one bad game is logged and skipped without stopping the rest.
		NodeList children = gamesNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			try {
				Element gameNode = (Element) children.item(i);
				ComingSoonGame game = new ComingSoonGame(gameNode);
				if (game.getReleaseDate() != null && game.getPegiRating() != null && game.getPlatforms().size() > 0 && (! Util.isNullOrEmpty(game.getTitle())) && (! Util.isNullOrEmpty(game.getThumbNail()))) {
					games.add(game);
				}
			} catch (Throwable e) {
				Logger.e("ComingSoonScreenModel", "Failed to parse game", e);
			}
		}
	}
	
	public List<ComingSoonGame> getGames() {
		return games;
	}
}

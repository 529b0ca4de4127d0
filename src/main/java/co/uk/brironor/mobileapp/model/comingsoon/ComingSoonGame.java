/*
 * Reads one upcoming game from XML: its id, thumbnail, age rating, title, release date and the
 * platforms it ships on. It also offers filters that test the game against chosen platforms or
 * ratings. Parsing errors are not caught here; they propagate to the caller.
 */
package co.uk.brironor.mobileapp.model.comingsoon;

import co.uk.brironor.mobileapp.model.campaign.game.PegiRating;
import co.uk.brironor.mobileapp.model.campaign.game.Platform;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComingSoonGame {
	
	private int id;
	private String thumbNail;
	private PegiRating pegiRating;
	private List<Platform> platforms;
	private String title;
	private Date releaseDate;

	public ComingSoonGame(Element gameNode) {
		id = Util.getElementIntValue(gameNode, "Id");
		thumbNail = Util.getElementValue(gameNode, "ThumbNail");
		// Any exception from PegiRating.valueOf ends construction; ComingSoonScreen catches it and
		// skips the game.
		pegiRating = PegiRating.valueOf(Util.getChildElementValue(gameNode, "PegiRating"));
		title = Util.getElementValue(gameNode, "Title");
		releaseDate = Util.getElementDateValue(gameNode, "ReleaseDate", "yyyy-MM-dd'T'HH:mm:ss", null);
		

		platforms = new ArrayList<Platform>();
		Element platformsNode = Util.getFirstElement(gameNode, "Platforms");
		if (platformsNode != null) {
			NodeList children = platformsNode.getChildNodes();
			// Each child of Platforms is cast to Element and its trimmed text parsed as a
			// Platform; empty texts are skipped, and a failed parse ends construction as the
			// rating does.
			for (int i = 0; i < children.getLength(); i++) {
				String platformString = ((Element) children.item(i)).getTextContent();
				if (!Util.isNullOrEmpty(platformString)) {
					Platform platform = Platform.valueOf(platformString.trim());
					if (platform != null) {
						platforms.add(platform);
					}
				}
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getThumbNail() {
		return thumbNail;
	}

	public PegiRating getPegiRating() {
		return pegiRating;
	}

	public List<Platform> getPlatforms() {
		return platforms;
	}

	public String getTitle() {
		return title;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}
	
	/**
	 * Returns true as soon as any requested platform is one this game has; an empty list gives
	 * false.
	 */
	public boolean matchesPlatforms(List<Platform> platformsToMatch) {
		for (Platform platform : platformsToMatch) {
			if (platforms.contains(platform)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean matchesPegiRatings(List<PegiRating> pegiRatingsToMatch) {
		return pegiRatingsToMatch.contains(pegiRating);
	}

}

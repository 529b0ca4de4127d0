/*
 * Names the states of a prize draw; each text form equals its constant name, so toString output
 * parses back.
 */
package co.uk.brironor.mobileapp.model.campaign.prizedraw;

import co.uk.brironor.mobileapp.util.Logger;

public enum PrizeDrawStatus {
	COMING_SOON ("COMING_SOON"), 
	CLOSED ("CLOSED"),
	AVAILABLE ("AVAILABLE");

	private String name = "";

	PrizeDrawStatus(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * valueOf needs an exact, case-sensitive match; unknown text is logged and yields null.
	 */
	public static PrizeDrawStatus fromString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return valueOf(text);
		} catch (Throwable e) {
			Logger.e("CampaignItem", "Unknown prize draw status "+text, e);
		}
		return null;
	}

}

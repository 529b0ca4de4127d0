/*
 * Names the lifecycle states of a promotion; each text form equals its constant name, so toString
 * output parses back through fromString.
 */
package co.uk.brironor.mobileapp.model.campaign.promotion;

import co.uk.brironor.mobileapp.util.Logger;

public enum PromotionStatus {
	COMING_SOON ("COMING_SOON"),
	AVAILABLE ("AVAILABLE"),
	EXPIRED ("EXPIRED");
	
	private String name = "";
	
	PromotionStatus(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * This is an exact, case-sensitive match; unknown or empty text is logged and gives null.
	 */
	public static PromotionStatus fromString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return valueOf(text);
		} catch (Throwable e) {
			Logger.e("CampaignItem", "Unknown game PromotionStatus "+text, e);
		}
		return null;
	}
}

/*
 * Names how a promotion is redeemed: by QR code, text or URL.
 */
package co.uk.brironor.mobileapp.model.campaign.promotion;

import co.uk.brironor.mobileapp.util.Logger;

public enum PromotionType {
	QR ("QR"),
	TEXT ("TEXT"),
	URL ("URL");
	
	private String name;
	
	PromotionType(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Upper-cases the text before valueOf, so qr or Url are accepted; anything else is logged and
	 * gives null.
	 */
	public static PromotionType fromString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return valueOf(text.toUpperCase());
		} catch (Throwable e) {
			Logger.e("CampaignItem", "Unknown game PromotionType "+text, e);
		}
		return null;
	}
}

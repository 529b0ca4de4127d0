/*
 * Lists the campaign item kinds. toString returns each constant's own name, so fromString reverses
 * it.
 */
package co.uk.brironor.mobileapp.model.campaign;

import co.uk.brironor.mobileapp.util.Logger;

public enum CampaignItemType {
	GAMEINFO("GAMEINFO"), PRIZEDRAW("PRIZEDRAW"), CAMPAIGN("CAMPAIGN"), NEWS("NEWS"), PROMOTION("PROMOTION");

	CampaignItemType(String name) {
		this.name = name;
	}

	private String name;

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Returns null for null input or for text that is not an exact, case-sensitive constant name,
	 * logging that failure.
	 */
	public static CampaignItemType fromString(String mStr) {
		if (mStr == null) {
			return null;
		}

		try {
			return CampaignItemType.valueOf(mStr);
		} catch (Throwable t) {
			Logger.e("CampaignItem", "Unknown campaign item type " + mStr, t);
			return null;
		}
	}

}

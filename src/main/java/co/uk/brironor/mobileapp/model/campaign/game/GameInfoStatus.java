package co.uk.brironor.mobileapp.model.campaign.game;

import co.uk.brironor.mobileapp.util.Logger;

/**
 * Status of the Game Information item
 */
public enum GameInfoStatus {
    /**
     * Each name string equals its constant name. fromString uses valueOf, which matches constant
     * names, so keeping them equal lets toString output parse back.
     */
    COMING_SOON("COMING_SOON"),
    PREORDER("PREORDER"),
    AVAILABLE("AVAILABLE");

    private String name;
    GameInfoStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Convert status to enum
     * @param status the status as a a string - from the API
     * @return the enum or null if not recognised
     */
    public static GameInfoStatus fromString(String status) {
        if(status == null) {
            return null;
        }
        try {
            // Matching is exact and case-sensitive. For example, "preorder" yields null.
            return GameInfoStatus.valueOf(status);
        } catch (Throwable t) {
            Logger.e("CampaignItem", "Unknown game status " + status, t);
        }
        return null;
    }
}

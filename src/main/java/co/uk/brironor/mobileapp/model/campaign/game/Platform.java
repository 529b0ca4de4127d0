package co.uk.brironor.mobileapp.model.campaign.game;

import co.uk.brironor.mobileapp.util.Logger;

/**
 * The supported platforms
 */
public enum Platform {
    /**
     * The name strings must equal the constant names. PlatformUrl parcels the platform with
     * toString and reads it back through fromString, which uses valueOf.
     */
    PS3("PS3"),
    PS4("PS4"),
    PS5("PS5"),
    PSVita("PSVita"),
    PC("PC"),
    Wii("Wii"),
    Nintendo3DS("Nintendo3DS"),
    NintendoSwitch("NintendoSwitch"),
    Xbox360("Xbox360"),
    XboxOne("XboxOne"),
    XboxSeriesX("XboxSeriesX"),
    Download("Download"),
    Other("Other"),
    WiiU("WiiU");

    private String name;

    Platform(String platform) {
        name = platform;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Convert to a more readable string in the correct format.
     * @return the readable string
     */
    public String toReadableString() {
        // Constants not listed here show their raw name. For example, PSVita shows as "PSVita".
        switch (this) {
            case Nintendo3DS:
                return "Nintendo 3DS";
            case NintendoSwitch:
                return "Nintendo Switch";
            case Xbox360:
                return "Xbox 360";
            case XboxOne:
                return "Xbox One";
            case XboxSeriesX:
                return "Xbox Series X";
            case Download:
                return "Digital Download";
            default:
                return toString();
        }
    }

    /**
     * Create a platform from the string
     * @param platform the string representing the platform
     * @return the platform or null if not recognised
     */
    public static Platform fromString(String platform) {
        if(platform == null) {
            return null;
        }
        try {
            // Matching is exact and case-sensitive. For example, "ps4" returns null rather than
            // PS4.
            return Platform.valueOf(platform);
        } catch (Throwable t) {
            Logger.e("CampaignItem", "Unknown platform " + platform, t);
        }
        return null;
    }
}

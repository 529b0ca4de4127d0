/*
 * Callback through which PlatformOptions reports the platform that was tapped.
 */
package co.uk.brironor.mobileapp.ui.custom.platform;

import co.uk.brironor.mobileapp.model.campaign.game.PlatformUrl;

public interface PlatformSelectionListener
{
    public void platformSelected(PlatformUrl platform);
}

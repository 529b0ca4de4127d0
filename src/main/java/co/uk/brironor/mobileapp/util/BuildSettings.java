/*
 * Loads per-environment endpoints and URLs from the build_config.xml asset and exposes them
 * through a lazily created singleton. The constructor parses the file and picks a configuration
 * name. It then copies the matching config element's values into fields through setup and
 * setupConfig, and saves the chosen name to GameCacheStore. initBuildSettings stores a name and
 * clears the instance, so the next getBuildSettings call rebuilds it. getBuildSettingOptions lists
 * every config name in the file. Load or lookup failures surface as a NullPointerException
 * carrying the cause's message.
 */
package co.uk.brironor.mobileapp.util;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuildSettings
{
    //SINGLETON INSTANCE
    private static BuildSettings instance = null;

    //CURRENT CONFIG SETTING NAME
    private String settingName;

    //GENERIC
    private boolean initialised;

    //PLATFORM SERVICE ROOTS
    private String serviceAccountEndpoint;
    private String serviceAppAccessEndpoint;
    private String serviceOrdersEndpoint;
    private String serviceScanItEndpoint;
    private String serviceStoresEndpoint;
    private String serviceTheatreEndpoint;
    private String serviceTradeInEndpoint;
    private String serviceCompetitionEndpoint;

    //CMS WEBSITE URL
    private String cmsUrl;

    //COREMETRICS FIELDS
    private int coremetricsTimeout;
    private String coremetricsUrl;

    //THEATRE URL
    private String theatreUrl;

    //ACCOUNT CONFIG URL
    private String accountConfigUrl;

    //MANAGE FUNDS URL
    private String manageFundsUrl;

    //ARENA TIME URL
    private String airTimeUrl;

    /**
     * Protected, so callers go through getBuildSettings rather than building a second instance.
     */
    protected BuildSettings(Context context)
    {
        //LOAD BUILD CONFIG XML FILE ASSET
        try
        {
            // The asset is parsed afresh on each construction, that is, on the first
            // getBuildSettings call and again after each initBuildSettings.
            Document buildXml = Util.loadAssetDocument(context, "build_config.xml");

            //GET CONFIGURATIONS FROM FILE
            NodeList configs = buildXml.getDocumentElement().getElementsByTagName("config");

            //IN TEST, GET THE CURRENT SELECTED NAME FROM THE DEVICE CACHE, OTHERWISE USE LIVE
            settingName = "Live";
            // Only test builds honour a cached name. Otherwise "Live" is always chosen and then
            // saved back to the cache, overwriting any stored name.
            if (Constants.TEST)
            {
                String cachedName = GameCacheStore.getBuildSettingName(context);
                // When nothing has been cached yet, the getter returns null and "Live" is kept.
                if (cachedName != null) settingName = cachedName;
            }

            //SETUP THE CONFIG
            setup(settingName, configs);

            //SAVE CONFIG NAME TO DEVICE CACHE
            GameCacheStore.setBuildSettingName(context, settingName);
        }
        catch (Exception ex)
        {
            // Every failure, including a config name absent from the file, is rethrown as a
            // NullPointerException holding only the message, not the original exception.
            throw new NullPointerException("Failed to initialise Build Config : " + ex.getLocalizedMessage());
        }
    }

    public static String getConfiguration(Context context)
    {
        // Returns the cached name, which can be null before the first build. After
        // initBuildSettings it can also differ from the live instance's getSettingName until the
        // next rebuild.
        return GameCacheStore.getBuildSettingName(context);
    }

    public static String[] getBuildSettingOptions(Context context)
    {
        try
        {
            Document buildXml = Util.loadAssetDocument(context, "build_config.xml");
            NodeList configs = buildXml.getDocumentElement().getElementsByTagName("config");

            // There is one entry per config element, in document order, which is the same order
            // setup searches.
            String[] options = new String[configs.getLength()];
            for (int i = 0; i < configs.getLength(); i++)
            {
                Element configEl = (Element) configs.item(i);
                options[i] = configEl.getAttribute("name");
            }

            return options;
        }
        catch (Exception ex)
        {
            throw new NullPointerException("Failed to get build setting options : " + ex.getLocalizedMessage());
        }
    }

    //GET THE BUILD SETTINGS INSTANCE
    public static BuildSettings getBuildSettings(Context context)
    {
        // Creation is lazy: the first call builds the instance, and later calls return it until
        // initBuildSettings sets it back to null.
        if (BuildSettings.instance == null)
            BuildSettings.instance = new BuildSettings(context);

        return BuildSettings.instance;
    }

    public static void initBuildSettings(Context context, String buildTypeLabel)
    {
        // In non-test builds the next constructor ignores this name and stores "Live" again.
        GameCacheStore.setBuildSettingName(context, buildTypeLabel);

        // Clearing the instance makes the next getBuildSettings call reparse the file with the new
        // name.
        BuildSettings.instance = null;
    }

    private void setup(String configName, NodeList configs) throws Exception
    {

        // The first config element whose name attribute equals configName is used, and any later
        // duplicates are ignored.
        for (int i = 0; i < configs.getLength(); i++)
        {
            Element configEl = (Element) configs.item(i);
            String elConfigName = configEl.getAttribute("name");

            if (elConfigName.equals(configName))
            {

                //SETUP CONFIGURATION
                this.setupConfig(configEl);
                // Returning here skips the "Configuration not found" exception below, which the
                // constructor wraps.
                return;

            }
        }

        //CONFIG WITH THE SPECIFIED NAME DOES NOT EXIST
        throw new Exception("Configuration not found for " + configName);
    }

    private void setupConfig(Element configEl)
    {
        // Each value is the text of the child element with that tag inside the chosen config
        // element.
        this.serviceAccountEndpoint = Util.getElementValue(configEl, "service_account_endpoint");
        this.serviceAppAccessEndpoint = Util.getElementValue(configEl, "service_app_access_endpoint");
        this.serviceOrdersEndpoint = Util.getElementValue(configEl, "service_orders_endpoint");
        this.serviceScanItEndpoint = Util.getElementValue(configEl, "service_scan_it_endpoint");
        this.serviceStoresEndpoint = Util.getElementValue(configEl, "service_stores_endpoint");
        this.serviceTheatreEndpoint = Util.getElementValue(configEl, "service_theatre_endpoint");
        this.serviceTradeInEndpoint = Util.getElementValue(configEl, "service_trade_in_endpoint");
        this.serviceCompetitionEndpoint = Util.getElementValue(configEl, "service_competition_endpoint");

        this.cmsUrl = Util.getElementValue(configEl, "cms_url");

        this.coremetricsTimeout = Util.getElementIntValue(configEl, "coremetrics_timeout");
        this.coremetricsUrl = Util.getElementValue(configEl, "coremetrics_url");

        this.theatreUrl = Util.getElementValue(configEl, "theatre_url");
        this.accountConfigUrl = Util.getElementValue(configEl, "account_config_url");
        this.manageFundsUrl = Util.getElementValue(configEl, "manage_funds_url");
        this.airTimeUrl = Util.getElementValue(configEl, "airtime_url");

        // Set only after every field above has been read, so it marks a completed setupConfig.
        this.initialised = true;
    }

    public int getCoremetricsTimeout() { return this.coremetricsTimeout; }
    public String getCmsUrl() { return this.cmsUrl; }
    public String getCoremetricsUrl() { return this.coremetricsUrl; }
    public String getTheatreUrl() { return this.theatreUrl; }
    /**
     * The only setter; it changes the shared singleton's theatre URL for all callers until the
     * instance is rebuilt.
     */
    public void setTheatreUrl(String theatreUrl) { this.theatreUrl = theatreUrl; }
    public String getSettingName() { return this.settingName; }
    public String getServiceAccountEndpoint() { return this.serviceAccountEndpoint; }
    public String getServiceAppAccessEndpoint() { return this.serviceAppAccessEndpoint; }
    public String getServiceOrdersEndpoint() { return this.serviceOrdersEndpoint; }
    public String getServiceScanItEndpoint() { return this.serviceScanItEndpoint; }
    public String getServiceStoresEndpoint() { return this.serviceStoresEndpoint; }
    public String getServiceTheatreEndpoint() { return this.serviceTheatreEndpoint; }
    public String getServiceTradeInEndpoint() { return this.serviceTradeInEndpoint; }
    public String getServiceCompetitionEndpoint() { return this.serviceCompetitionEndpoint; }
    public String getAccountConfigUrl() { return this.accountConfigUrl; }
    public String getManageFundsUrl() { return this.manageFundsUrl; }
    public String getAirTimeUrl() { return this.airTimeUrl; }
}

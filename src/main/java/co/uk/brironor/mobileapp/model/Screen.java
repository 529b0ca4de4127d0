/*
 * Lists the app screens that a navigation entry can point to, and turns configured text into a
 * constant through fromString.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.util.Logger;

public enum Screen
{
	BUY_GAMES("BUY_GAMES"), 
	WALLET("WALLET"), 
	SCAN_MENU("SCAN_MENU"), 
	BARCODE_SCANNER("BARCODE_SCANNER"), 
	SAVED_SCANS("SAVED_SCANS"), 
	PROFILE("PROFILE"), 
	PREORDERS("PREORDERS"), 
	TRADE_IN_MENU("TRADE_IN_MENU"), 
	ACCOUNT_DETAILS("ACCOUNT_DETAILS"), 
	INBOX("INBOX"), 
	FRESHDESK("FRESHDESK"), 
	FRESHDESK_FAQ("FRESHDESK_FAQ"), 
	COMING_SOON("COMING_SOON"),
	LOGOUT("LOGOUT"),
	HOME("HOME");

	private String name;

	private Screen(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	public static Screen fromString(String value)
	{
		Screen result = null;
		if (value != null && value.length() != 0)
		{
            try
            {
                // Matching ignores case and treats spaces as underscores, so "trade in menu"
                // becomes TRADE_IN_MENU. An unmatched name is logged and yields null, as do null
                // and empty input.
                result = Screen.valueOf(value.toUpperCase().replaceAll(" ", "_"));
            }
            catch (Throwable t)
            {
                Logger.e("Screen", "Unknown Screen " + value, t);
            }
		}
		return result;
	}
}

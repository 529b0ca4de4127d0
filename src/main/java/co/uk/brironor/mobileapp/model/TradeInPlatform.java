/*
 * Fixed set of trade-in platforms whose string form equals the constant's name, used to parse
 * platform text from XML and from parcels.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.util.Logger;

public enum TradeInPlatform
{
	PLAYSTATION("PLAYSTATION"), XBOX("XBOX"), SWITCH("SWITCH"), DS("DS"), TECH("TECH");

	private TradeInPlatform(String name)
	{
		this.name = name;
	}

	private String name;

	public String toString()
	{
		return this.name;
	}

	/**
	 * Matching ignores case, so "xbox" gives XBOX. Null returns null; a name that matches no
	 * constant is logged and also returns null.
	 */
	public static TradeInPlatform fromString(String platformString)
	{
		try
		{
			if (platformString == null)
			{
				return null;
			}
			return TradeInPlatform.valueOf(platformString.toUpperCase());
		}
		catch (Throwable e)
		{
			Logger.e("TradeInPlatform", "Unknown platform " + platformString, e);
		}
		return null;
	}
}

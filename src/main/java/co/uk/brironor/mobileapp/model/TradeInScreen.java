/*
 * Builds the trade-in screen's content from an XML element: a list of top trade-in SKUs with their
 * platforms, and three banner image values. All parsing happens once in the constructor, and the
 * getters return what it stored.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TradeInScreen
{
	private List<TradeInSKU> topTradeIns = new ArrayList<TradeInSKU>();
	private String bannerImage;
	private String smallBannerImage;
	private String largeBannerImage;

	public TradeInScreen(Element element)
	{
		Element topTradeInsNode = Util.getFirstElement(element, "TopTradeIns");
		if (topTradeInsNode != null)
		{
			NodeList ns = topTradeInsNode.getChildNodes();
			// Each child node is parsed on its own. Any child that throws, including a node that
			// is not an Element, is logged and skipped so the rest still load. An unknown platform
			// does not throw; its SKU is stored with a null platform.
			for (int i = 0; i < ns.getLength(); i++)
			{
				try
				{
					Element tradeinNode = (Element) ns.item(i);
					String sku = Util.getChildElementValue(tradeinNode, "SKU");
					TradeInPlatform platform = TradeInPlatform.fromString(Util.getChildElementValue(tradeinNode, "Platform"));
					topTradeIns.add(new TradeInSKU(sku, platform));
				}
				catch (Throwable e)
				{
					Logger.e("TradeInScreenModel", "Failed to parse Top Trade In", e);
				}
			}
		}
		// A missing banner becomes an empty string.
		bannerImage = Util.getElementValue(element, "BannerImage", "");
		smallBannerImage = Util.getElementValue(element, "SmallBannerImage", "");
		largeBannerImage = Util.getElementValue(element, "LargeBannerImage", "");
	}

	public List<TradeInSKU> getTopTradeIns()
	{
		return topTradeIns;
	}

	public String getBannerImage()
	{
		return bannerImage;
	}

	public String getSmallBannerImage()
	{
		return smallBannerImage;
	}

	public String getLargeBannerImage()
	{
		return largeBannerImage;
	}

	/**
	 * Builds a new list holding the SKUs in the same order as getTopTradeIns.
	 */
	public List<String> getSkus()
	{
		List<String> skus = new ArrayList<String>();
		for (TradeInSKU skuPlatform : topTradeIns)
		{
			skus.add(skuPlatform.getSku());
		}
		return skus;
	}
}

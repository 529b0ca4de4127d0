/*
 * Holds one navigation entry read from an XML element: a Screen resolved from the Screen child,
 * plus content id, link, label, chart and platform strings; only the label is read with an
 * empty-string fallback.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

public class NavigationItem
{
	private Screen screen;
	private String label;
	private String contentId;
	private String url;
	private String chart;
	private String platform;

	public NavigationItem(Element node)
	{
		// Screen.fromString yields null for a missing, empty or unknown value, so getScreen can
		// return null.
		this.screen = Screen.fromString(Util.getElementValue(node, "Screen"));
		this.contentId = Util.getElementValue(node, "ContentId");
		this.url = Util.getElementValue(node, "Link");
		this.label = Util.getElementValue(node, "Label", "");
		this.chart = Util.getElementValue(node, "Chart");
		this.platform = Util.getElementValue(node, "Platform");
	}

	public Screen getScreen()
	{
		return screen;
	}

	public String getLabel()
	{
		return label;
	}

	public String getContentId()
	{
		return contentId;
	}

	public String getUrl()
	{
		return url;
	}

	public String getChart()
	{
		return chart;
	}

	public String getPlatform()
	{
		return platform;
	}
}

/*
 * Holds a label, image path and URL read from the Title, ImagePath and Url children of an XML
 * element, and compares two items value by value.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

public class DigitalCreditItem
{

	private String label;
	private String imagePath;
	private String url;

	public DigitalCreditItem(Element node)
	{
		this.imagePath = Util.getElementValue(node, "ImagePath");
		this.label = Util.getElementValue(node, "Title");
		this.url = Util.getElementValue(node, "Url");
	}

	public String getLabel()
	{
		return this.label;
	}

	public String getImagePath()
	{
		return this.imagePath;
	}

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Takes a DigitalCreditItem rather than Object, so it is only chosen when the static type
	 * matches; obj and its three values are dereferenced, so they must be non-null.
	 */
	public boolean equals(DigitalCreditItem obj)
	{
		return ((obj.getLabel().equals(this.getLabel())) && (obj.getImagePath().equals(this.getImagePath())) && (obj.getUrl().equals(this.getUrl())));
	}

}

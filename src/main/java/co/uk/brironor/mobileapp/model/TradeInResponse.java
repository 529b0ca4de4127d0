/*
 * Groups the result of a trade-in lookup: the items found, a count of scans remaining and a flag
 * that says whether to show a message. It only stores and returns these values.
 */
package co.uk.brironor.mobileapp.model;

import java.util.ArrayList;

public class TradeInResponse
{
	private ArrayList<TradeInItem> items;
	private int scansRemaining;
	private boolean showMessage;

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it are
	 * visible through getItems.
	 */
	public TradeInResponse(ArrayList<TradeInItem> items, int scansRemaining, boolean showMessage)
	{
		this.items = items;
		this.scansRemaining = scansRemaining;
		this.showMessage = showMessage;
	}

	public ArrayList<TradeInItem> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<TradeInItem> items)
	{
		this.items = items;
	}

	public boolean isShowMessage()
	{
		return showMessage;
	}

	public void setShowMessage(boolean showMessage)
	{
		this.showMessage = showMessage;
	}

	public int getScansRemaining()
	{
		return scansRemaining;
	}

	public void setScansRemaining(int scansRemaining)
	{
		this.scansRemaining = scansRemaining;
	}
}

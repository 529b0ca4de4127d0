/*
 * Holds a notification to be shown later: content id, integer type, time in epoch milliseconds,
 * title, message and a string map of extra data. It moves between Android components as a
 * Parcelable. It is built either empty and filled through setters, or through the chained
 * constructors, where the six-argument form sets the five single values and then replaces the data
 * map. The id starts at -1 and changes only through setId.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;
import java.util.HashMap;

public class PendingNotification implements Parcelable
{
	/**
	 * -1 marks a notification with no id assigned yet; it is parcelled like any other value.
	 */
	private long id = -1;
	private String contentId;
	private int type;
	private long time;
	private String title;
	private String messge;
	private HashMap<String, String> data = new HashMap<String, String>();

	public PendingNotification()
	{
	}

	public PendingNotification(String contentId, int type, long time, String title, String messge, HashMap<String, String> data)
	{
		this(contentId, type, time, title, messge);
		// Stores the caller's map itself in place of the default empty map, so later putData calls
		// write into that map; passing null makes putData throw NullPointerException.
		this.data = data;
	}

	public PendingNotification(String contentId, int type, long time, String title, String messge)
	{
		this.contentId = contentId;
		this.type = type;
		this.time = time;
		this.title = title;
		this.messge = messge;
	}

	public PendingNotification(Parcel p)
	{
		this.id = p.readLong();
		this.contentId = p.readString();
		this.type = p.readInt();
		this.time = p.readLong();
		this.title = p.readString();
		this.messge = p.readString();
		// Unchecked cast; every read here must stay in the same order as the writes in
		// writeToParcel.
		this.data = (HashMap<String, String>) p.readSerializable();
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getMessge()
	{
		return messge;
	}

	public void setMessge(String messge)
	{
		this.messge = messge;
	}

	public HashMap<String, String> getData()
	{
		return data;
	}

	public void setData(HashMap<String, String> data)
	{
		this.data = data;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void putData(String key, String value)
	{
		this.data.put(key, value);
	}

	public String getContentId()
	{
		return contentId;
	}

	public void setContentId(String contentId)
	{
		this.contentId = contentId;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeLong(this.id);
		p.writeString(this.contentId);
		p.writeInt(this.type);
		p.writeLong(this.time);
		p.writeString(this.getTitle());
		p.writeString(this.getMessge());
		p.writeSerializable(this.getData());
	}
	
	@Override
	public String toString()
	{
		// Gives the id, the time formatted with the dd/MM/yyyy HH:mm:ss.SSS pattern, and the
		// title, joined as "id: time - title"; a null title prints as null.
		return "" + this.id + ": " + Util.dateToString(new Date(time), "dd/MM/yyyy HH:mm:ss.SSS") + " - " + this.title;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<PendingNotification> CREATOR = new Parcelable.Creator<PendingNotification>()
	{
		public PendingNotification createFromParcel(Parcel p)
		{
			return new PendingNotification(p);
		}

		public PendingNotification[] newArray(int size)
		{
			return new PendingNotification[size];
		}
	};

}

/*
 * Holds the texts and image paths for a home screen banner in three variants (anonymous, reward
 * and subscriber), each read from its own child of an XML element. Every value is read with an
 * empty-string fallback passed to Util.getElementValue. equals compares all sixteen values
 * pairwise, so two banners built from elements with the same child texts compare equal.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

public class HomeScreenBanner
{
	/**
	 * The four anon values, six reward values and six subscriber values form three parallel
	 * groups. A new value needs a field, a line in the constructor, a clause in equals and a
	 * getter, or equality silently ignores it.
	 */
	private String anonButtonLabel;
	private String anonSubTitle;
	private String anonTitle;
	private String anonTopImagePath;
	private String rewardBalanceLabel;
	private String rewardCardButtonLabel;
	private String rewardPointsPreceedingLabel;
	private String rewardPointsTrailingLabel;
	private String rewardTopImagePath;
	private String rewardWelcomeLabel;
	private String subscriberBalanceLabel;
	private String subscriberCardButtonLabel;
	private String subscriberPointsPreceedingLabel;
	private String subscriberPointsTrailingLabel;
	private String subscriberTopImagePath;
	private String subscriberWelcomeLabel;

	/**
	 * Every lookup passes an empty string as its fallback, unlike the lookups in the other model
	 * classes; equals dereferences each field of this banner, so each must end up non-null.
	 */
	public HomeScreenBanner(Element node)
	{
		this.anonButtonLabel = Util.getElementValue(node, "AnonButtonLabel", "");
		this.anonSubTitle = Util.getElementValue(node, "AnonSubTitleText", "");
		this.anonTitle = Util.getElementValue(node, "AnonTitleText", "");
		this.anonTopImagePath = Util.getElementValue(node, "AnonTopImagePath", "");
		this.rewardBalanceLabel = Util.getElementValue(node, "RewardBalanceLabel", "");
		this.rewardCardButtonLabel = Util.getElementValue(node, "RewardCardButtonLabel", "");
		this.rewardPointsPreceedingLabel = Util.getElementValue(node, "RewardPointsPrecedingLabel", "");
		this.rewardPointsTrailingLabel = Util.getElementValue(node, "RewardPointsTrailingLabel", "");
		this.rewardTopImagePath = Util.getElementValue(node, "RewardTopImagePath", "");
		this.rewardWelcomeLabel = Util.getElementValue(node, "RewardWelcomeLabel", "");
		this.subscriberBalanceLabel = Util.getElementValue(node, "SubscriberBalanceLabel", "");
		this.subscriberCardButtonLabel = Util.getElementValue(node, "SubscriberCardButtonLabel", "");
		this.subscriberPointsPreceedingLabel = Util.getElementValue(node, "SubscriberPointsPrecedingLabel", "");
		this.subscriberPointsTrailingLabel = Util.getElementValue(node, "SubscriberPointsTrailingLabel", "");
		this.subscriberTopImagePath = Util.getElementValue(node, "SubscriberTopImagePath", "");
		this.subscriberWelcomeLabel = Util.getElementValue(node, "SubscriberWelcomeLabel", "");
	}

	/**
	 * Returns false for null or for any object that is not a banner, since instanceof is false for
	 * null. Otherwise it returns true only if all sixteen values match under case-sensitive
	 * String.equals. The other banner's values may be null because they are only passed as
	 * arguments, but this banner's may not.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof HomeScreenBanner))
		{
			return false;
		}
		HomeScreenBanner other = (HomeScreenBanner) obj;
		//@formatter:off
		return 
			this.anonButtonLabel.equals(other.getAnonButtonLabel()) && 
			this.anonSubTitle.equals(other.getAnonSubTitle()) &&
			this.anonTitle.equals(other.getAnonTitle()) &&
			this.anonTopImagePath.equals(other.getAnonTopImagePath()) &&
			this.rewardBalanceLabel.equals(other.getRewardBalanceLabel()) &&
			this.rewardCardButtonLabel.equals(other.getRewardCardButtonLabel()) &&
			this.rewardPointsPreceedingLabel.equals(other.getRewardPointsPreceedingLabel()) &&
			this.rewardPointsTrailingLabel.equals(other.getRewardPointsTrailingLabel()) &&
			this.rewardTopImagePath.equals(other.getRewardTopImagePath()) &&
			this.rewardWelcomeLabel.equals(other.getRewardWelcomeLabel()) &&
			this.subscriberBalanceLabel.equals(other.getSubscriberBalanceLabel()) &&
			this.subscriberCardButtonLabel.equals(other.getSubscriberCardButtonLabel()) &&
			this.subscriberPointsPreceedingLabel.equals(other.getSubscriberPointsPreceedingLabel()) &&
			this.subscriberPointsTrailingLabel.equals(other.getSubscriberPointsTrailingLabel()) &&
			this.subscriberTopImagePath.equals(other.getSubscriberTopImagePath()) &&
			this.subscriberWelcomeLabel.equals(other.getSubscriberWelcomeLabel());
		//@formatter:on
	}

	/**
	 * Getters return the stored strings unchanged; equals reads the other banner only through
	 * them, so changing what a getter returns changes equality as well.
	 */
	public String getAnonButtonLabel()
	{
		return anonButtonLabel;
	}

	public String getAnonSubTitle()
	{
		return anonSubTitle;
	}

	public String getAnonTitle()
	{
		return anonTitle;
	}

	public String getAnonTopImagePath()
	{
		return anonTopImagePath;
	}

	public String getRewardBalanceLabel()
	{
		return rewardBalanceLabel;
	}

	public String getRewardCardButtonLabel()
	{
		return rewardCardButtonLabel;
	}

	public String getRewardPointsPreceedingLabel()
	{
		return rewardPointsPreceedingLabel;
	}

	public String getRewardPointsTrailingLabel()
	{
		return rewardPointsTrailingLabel;
	}

	public String getRewardTopImagePath()
	{
		return rewardTopImagePath;
	}

	public String getRewardWelcomeLabel()
	{
		return rewardWelcomeLabel;
	}

	public String getSubscriberBalanceLabel()
	{
		return subscriberBalanceLabel;
	}

	public String getSubscriberCardButtonLabel()
	{
		return subscriberCardButtonLabel;
	}

	public String getSubscriberPointsPreceedingLabel()
	{
		return subscriberPointsPreceedingLabel;
	}

	public String getSubscriberPointsTrailingLabel()
	{
		return subscriberPointsTrailingLabel;
	}

	public String getSubscriberTopImagePath()
	{
		return subscriberTopImagePath;
	}

	public String getSubscriberWelcomeLabel()
	{
		return subscriberWelcomeLabel;
	}
}

/*
 * Lists the possible outcomes of a user's prize draw entry, each paired with its wire text such as
 * RunnerUp, and converts that text back to a constant.
 */
package co.uk.brironor.mobileapp.model.campaign.prizedraw;

public enum PrizeDrawResultStatus {
	NOT_INITIALISED ("NotInitialised"), 
	NOT_ENTERED ("NotEntered"),
	LOSER ("Loser"), 
	RUNNER_UP ("RunnerUp"), 
	WINNER ("Winner");

	private String name = "";

	PrizeDrawResultStatus(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Compares the text against each wire name ignoring case, so runnerup maps to RUNNER_UP; null
	 * or unmatched text gives null.
	 */
	public static PrizeDrawResultStatus fromString(String text) {
		if (text == null) {
			return null;
		} else if (NOT_INITIALISED.toString().equalsIgnoreCase(text)) {
			return NOT_INITIALISED;
		} else if (NOT_ENTERED.toString().equalsIgnoreCase(text)) {
			return NOT_ENTERED;
		} else if (LOSER.toString().equalsIgnoreCase(text)) {
			return LOSER;
		} else if (RUNNER_UP.toString().equalsIgnoreCase(text)) {
			return RUNNER_UP;
		} else if (WINNER.toString().equalsIgnoreCase(text)) {
			return WINNER;
		}
		return null;
	}

}

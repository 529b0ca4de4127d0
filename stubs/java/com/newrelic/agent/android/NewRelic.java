// Stand-in for the New Relic Android agent's NewRelic class (com.newrelic.agent.android), which no
// public Maven registry serves. It keeps the current interaction name and the interactions
// started, in memory; nothing is reported anywhere.
package com.newrelic.agent.android;

import java.util.ArrayList;
import java.util.List;

public final class NewRelic {

    private static String interactionName;
    private static final List<String> interactions = new ArrayList<>();

    private NewRelic() {
    }

    /**
     * Names the interaction in progress.
     */
    public static synchronized void setInteractionName(String name) {
        interactionName = name;
    }

    /**
     * Starts a new interaction, which becomes the one in progress.
     */
    public static synchronized void startInteraction(String name) {
        interactionName = name;
        interactions.add(name);
    }
}

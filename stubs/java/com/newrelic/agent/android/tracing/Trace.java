// Stand-in for the New Relic Android agent's Trace (com.newrelic.agent.android.tracing), which no
// public Maven registry serves: a trace segment the agent hands to traced objects. Nothing in the
// app makes or reads one, so it has no members.
package com.newrelic.agent.android.tracing;

public class Trace {
}

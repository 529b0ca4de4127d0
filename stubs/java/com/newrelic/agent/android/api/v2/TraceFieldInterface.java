// Stand-in for the New Relic Android agent's TraceFieldInterface
// (com.newrelic.agent.android.api.v2), which no public Maven registry serves: the hook through
// which the agent hands a traced object its current Trace.
package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

public interface TraceFieldInterface {
    void _nr_setTrace(Trace trace);
}

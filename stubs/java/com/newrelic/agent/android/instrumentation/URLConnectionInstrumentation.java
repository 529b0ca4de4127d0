// Stand-in for the New Relic Android agent's URLConnectionInstrumentation
// (com.newrelic.agent.android.instrumentation), which no public Maven registry serves. No
// connection is measured: openConnection returns the connection it is given.
package com.newrelic.agent.android.instrumentation;

import java.net.URLConnection;

public final class URLConnectionInstrumentation {

    private URLConnectionInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}

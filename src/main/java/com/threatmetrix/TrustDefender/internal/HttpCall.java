package com.threatmetrix.TrustDefender.internal;

import java.io.IOException;

// One request of a transport.
interface HttpCall {
    // Sends the request and gives the response's HTTP status code.
    int execute() throws IOException;

    void cancel();
}

package com.ixtefen.vetvchannel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

// SKELETON: to be written.
public class GameMediaStub implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServers.send(exchange, 404, "text/plain", "not yet");
    }
}

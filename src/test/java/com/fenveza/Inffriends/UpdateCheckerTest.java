/*
 * Serves a version text from a local HTTP server and restarts the plugin so its startup check
 * fetches it. The test then waits for the async task and reads the log; the running version is
 * 1.0.0. An unreachable address must only log a warning and leave the plugin working.
 */
package com.fenveza.Inffriends;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest extends PluginTest {

    /**
     * Read by the handler at request time, so changing it before a restart changes the reply.
     */
    private String served;

    @Test
    void comparesTheServedVersionWithThisOne() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer source = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        source.createContext("/version", exchange -> {
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        source.start();
        try {
            edit("config.yml", "update-checker.url", "http://127.0.0.1:" + source.getAddress().getPort() + "/version");
            // 1.10.0 must count as newer than 1.0.0 because 10 > 0 in the second number; the
            // trailing newline is trimmed.
            served = "1.10.0\n";
            restart();
            server.getScheduler().awaitAsync();
            assertTrue(server.log.contains("[InfFriends] Доступна новая версия InfFriends: 1.10.0 (установлена 1.0.0)"), server.log.toString());

            // 0.9.12 is older because its first number, 0, is below 1.
            served = "0.9.12";
            restart();
            server.getScheduler().awaitAsync();
            assertTrue(server.log.contains("[InfFriends] Установлена последняя версия InfFriends (1.0.0)"), server.log.toString());
        } finally {
            source.stop(0);
        }
    }

    @Test
    void anUnreachableSourceOnlyWarns() throws Exception {
        int closedPort;
        // Opening and closing a socket yields a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        edit("config.yml", "update-checker.url", "http://127.0.0.1:" + closedPort + "/version");
        restart();
        server.getScheduler().awaitAsync();
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("[InfFriends] WARNING: Не удалось проверить обновления")), server.log.toString());

        // The plugin still handles commands after the failed check.
        run("join Alice", "Alice /friend list");
        assertHeard("Alice", "У вас пока нет друзей!");
    }
}

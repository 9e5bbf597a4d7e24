/*
 * Test helper for the local backend. start() probes the port first, so repeated calls from any
 * test reuse one server. Otherwise it launches the server in a child JVM with the test classpath,
 * ties its life to a shutdown hook and blocks until the port answers.
 */
package com.braribex;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the backend stand-in (stubs/src/backend/BackendServer) as its own process unless one
 * already answers on 127.0.0.1:80, and stops the one it started when the test JVM exits.
 */
public final class Backend {

    private Backend() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) {
            return;
        }
        // The server's directory is the folder that holds the hosts file named by
        // jdk.net.hosts.file, or stubs/hosts by default. The log goes beside that folder, under
        // target.
        File stubs = new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).getAbsoluteFile().getParentFile();
        File log = new File(stubs.getParentFile(), "target/backend.log");
        final Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "backend.BackendServer", stubs.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        // Polls every 100 ms with no overall limit. A child that has already exited is reported
        // with its log rather than waited for forever.
        while (!answers()) {
            if (!server.isAlive()) {
                throw new IllegalStateException("the backend stand-in stopped, see " + log);
            }
            Thread.sleep(100);
        }
    }

    private static boolean answers() {
        try (Socket socket = new Socket()) {
            // Any failure to connect within 500 ms, refused or timed out, counts as not answering.
            socket.connect(new InetSocketAddress("127.0.0.1", 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

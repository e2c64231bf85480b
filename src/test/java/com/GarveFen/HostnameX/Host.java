package com.GarveFen.HostnameX;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A stand-in host or the update server, started as the README starts it, fed console lines and
 * read for what it prints.
 */
class Host implements AutoCloseable {
	final Path dir;
	final Process process;
	final StringBuffer out = new StringBuffer();
	final Thread reader;

	Host(Path dir, String... command) throws Exception {
		this.dir = dir;
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		builder.environment().put("LC_ALL", "C.UTF-8");
		process = builder.start();
		reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
				.lines().forEach(line -> out.append(line).append('\n')));
		reader.start();
	}

	/** A new folder holding plugins/HostnameX.jar. */
	static Path folder() throws Exception {
		Path dir = Files.createDirectories(Files.createTempDirectory("hnx").resolve("plugins"));
		Files.copy(Path.of("target/HostnameX.jar"), dir.resolve("HostnameX.jar"));
		return dir.getParent();
	}

	/** Stand-in host "bukkit" or "bungee" in dir, reaching the update server on updatePort. */
	static Host start(String host, int updatePort, Path dir) throws Exception {
		String jar = Path.of("stubs", host, "target", host + ".jar").toAbsolutePath().toString();
		return new Host(dir, "java", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + updatePort, "-jar", jar).await("Console lines");
	}

	static Host start(String host, int updatePort) throws Exception {
		return start(host, updatePort, folder());
	}

	static Host updateServer(int port, String version) throws Exception {
		return new Host(Path.of("").toAbsolutePath(), "java", "stubs/update/UpdateServer.java", "" + port, version).await("Update server on");
	}

	/** A port where nothing listens, so update checks through it fail. */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Fails unless text holds each part. */
	static void has(String text, String... parts) {
		for (String part : parts) {
			assertTrue(text.contains(part), "No \"" + part + "\" in:\n" + text);
		}
	}

	static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	Host send(String... lines) throws Exception {
		for (String line : lines) {
			process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		process.getOutputStream().flush();
		return this;
	}

	Host await(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !out.toString().contains(text);) {
			if (System.currentTimeMillis() > end) {
				fail("No \"" + text + "\" in:\n" + out);
			}
			Thread.sleep(20);
		}
		return this;
	}

	/** Ends the input, as stop does, and returns all that the host printed. */
	String stop() throws Exception {
		process.getOutputStream().close();
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroy();
		}
		reader.join();
		return out.toString();
	}

	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	Path config() {
		return dir.resolve("plugins/HostnameX/config.yml");
	}
}

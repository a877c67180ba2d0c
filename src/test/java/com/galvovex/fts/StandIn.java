/*
 * Serves as the class rule of the server-backed tests. before() writes books.tsv and news.tsv into
 * a new temporary folder, starts stubs/FtsServer.java as a child JVM on a free port, and waits
 * until that port accepts a connection. after() ends the process and deletes the folder.
 * assertCode ties each expected failure to one FTSException code.
 */
package com.galvovex.fts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.function.ThrowingRunnable;
import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server of stubs/ on a free port of 127.0.0.1 with the tests' own data folder,
 * and stops it after the tests of a class. The index books holds 25 documents (book03's BODY is
 * longer than 4 KB), news holds 3.
 */
public class StandIn extends ExternalResource {
	public static final String HOST = "127.0.0.1";
	/**
	 * "river " plus 5000 z characters gives 5006 characters. The leading river makes book03 match
	 * river queries too.
	 */
	public static final String LONG_BODY = "river " + new String(new char[5000]).replace('\0', 'z');

	public int port;
	public File data;
	private Process process;

	protected void before() throws Exception {
		data = Files.createTempDirectory("fts-data").toFile();
		StringBuilder books = new StringBuilder("TITLE\tBODY\tYEAR\n");
		for (int i = 0; i < 25; i++) {
			// Rows 0, 5, 10, 15 and 20 hold river twice, row 3 holds LONG_BODY, and the rest have
			// no river.
			String body = i == 3 ? LONG_BODY : i % 5 == 0 ? "the river and the river bank" : "a quiet lake";
			books.append(String.format("book%02d\t%s\t%d\n", i, body, 2000 + i));
		}
		write("books.tsv", books.toString());
		write("news.tsv", "TITLE\tBODY\tYEAR\nnews0\triver news\t2001\nnews1\tsea\t2012\nnews2\triver news\t2023\n");
		// Binding port 0 and closing the socket again yields a port that was free just before the
		// child binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The source file path is relative, so the tests must run from the project root. All child
		// output goes to server.log in the data folder.
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FtsServer.java",
				String.valueOf(port), data.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(data, "server.log")).start();
		// Polls every 100 ms. After 301 failed tries, about 30 seconds, the last connect error is
		// thrown.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket(HOST, port)) {
				return;
			} catch (IOException e) {
				if (i > 300)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	protected void after() {
		process.destroy();
		for (File f : data.listFiles())
			f.delete();
		data.delete();
	}

	public void write(String name, String text) throws IOException {
		Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static void assertCode(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(FTSException.class, call).getCode());
	}
}

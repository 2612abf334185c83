package unnamed;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import contentserver.ContentServer;

/** A test class whose phones talk to the content server of stubs/, started for the class. */
public abstract class PhoneTest {

	static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Phone.server();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A new folder for a phone's record stores: a fresh phone. */
	static File home() throws Exception {
		return Files.createTempDirectory("phone").toFile();
	}
}

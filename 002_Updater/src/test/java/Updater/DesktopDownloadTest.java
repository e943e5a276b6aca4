package Updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.stubs.StandIns;

/** The Updater's download (appDownloadAndRestart -> getDesktopUpdates) against the stand-in's file server. */
class DesktopDownloadTest {

	@TempDir
	File served;

	@TempDir
	File appFolder;

	private StandIns standIns;
	private File programJar;
	private byte[] newJar;

	@BeforeEach
	void setUp() throws Exception {
		File jar = new File(served, "new.jar");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\n".getBytes("UTF-8"));
		}
		newJar = Files.readAllBytes(jar.toPath());
		Files.write(new File(served, "page.html").toPath(), "<html>maintenance</html>".getBytes("UTF-8"));
		programJar = new File(appFolder, "forms-desktop.jar");
		Files.write(programJar.toPath(), "old program".getBytes("UTF-8"));
		standIns = new StandIns(0, 0, served);
	}

	@AfterEach
	void tearDown() {
		standIns.stop();
	}

	private String url(String name) {
		return standIns.getHttpUrl() + StandIns.FILES_PATH + name;
	}

	@Test
	void takesTheFirstUrlServingAJar() throws Exception {
		String urls = url("missing.jar") + "," + url("page.html") + "," + url("new.jar");
		assertTrue(new ZipFormServices(null).getDesktopUpdates(programJar.getPath(), urls));
		assertArrayEquals(newJar, Files.readAllBytes(programJar.toPath()));
		assertFalse(new File(programJar.getPath() + ".part").exists());
	}

	@Test
	void keepsTheProgramWhenNoUrlServesAJar() throws Exception {
		String urls = url("missing.jar") + "," + url("page.html");
		assertFalse(new ZipFormServices(null).getDesktopUpdates(programJar.getPath(), urls));
		assertEquals("old program", new String(Files.readAllBytes(programJar.toPath()), "UTF-8"));
	}
}

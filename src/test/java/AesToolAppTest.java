/*
 * Tests drive AesToolApp.main with argument arrays and check the files it writes and the text it
 * prints, plus one direct AesTool round trip. The run helper swaps System.out for a buffer so
 * messages can be asserted, and write puts inputs in a per-test temporary folder whose file count
 * shows whether any output file appeared.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AesToolAppTest {
	/**
	 * 32 hex digits make a 16-byte key, and KEY + KEY gives 64 digits, a 32-byte key.
	 */
	private static final String KEY = "000102030405060708090a0b0c0d0e0f";
	private static final String IV = "00112233445566778899AABBCCDDEEFF";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs AesToolApp.main and returns what it printed. */
	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			AesToolApp.main(args);
		} finally {
			// Restoring in finally keeps a throwing main from leaving System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return buffer.toString();
	}

	private File write(String name, byte[] content) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void encryptsTheFips197Example() throws Exception {
		File plain = write("block.bin", HexFormat.of().parseHex("00112233445566778899aabbccddeeff"));
		run("e", plain.getPath(), "ECB", KEY);
		byte[] enc = Files.readAllBytes(new File(plain.getPath() + ".enc").toPath());
		// One 16-byte input block yields 32 bytes, so a whole padding block is added even to
		// aligned input; only the first block is checked.
		assertEquals(32, enc.length);
		assertArrayEquals(HexFormat.of().parseHex("69c4e0d86a7b0430d8cdb78070b4c55a"), Arrays.copyOf(enc, 16));
	}

	@Test
	public void decryptsWhatItEncrypted() throws Exception {
		byte[] text = "Several blocks of plain text, to be encrypted and decrypted again.\n".getBytes("UTF-8");
		File plain = write("text.txt", text);
		run("e", plain.getPath(), "CBC", KEY, IV);
		File enc = new File(plain.getPath() + ".enc");
		assertFalse(Arrays.equals(text, Files.readAllBytes(enc.toPath())));
		run("d", enc.getPath(), "CBC", KEY, IV);
		assertArrayEquals(text, Files.readAllBytes(new File(enc.getPath() + ".dec").toPath()));
	}

	@Test
	public void reportsAMissingInputFile() throws Exception {
		File missing = new File(folder.getRoot(), "missing.txt");
		String output = run("e", missing.getPath(), "ECB", KEY);
		assertTrue(output, output.contains("missing.txt"));
		assertFalse(output, output.contains("Usage"));
		// An empty folder shows no .enc file was created for the missing input.
		assertEquals(0, folder.getRoot().list().length);
	}

	@Test
	public void encryptsInCbcWithARandomIvForA256BitKey() throws Exception {
		File plain = write("plain.txt", new byte[20]);
		// With a null IV the tool supplies one, read back through getIv to decrypt.
		AesTool tool = new AesTool(KEY + KEY, null, AesTool.Mode.getMode("CBC"));
		tool.encryptFile(plain.getPath(), plain.getPath() + ".enc");
		// 20 plain bytes pad up to two blocks, 32 bytes.
		assertEquals(32, new File(plain.getPath() + ".enc").length());
		new AesTool(KEY + KEY, tool.getIv(), AesTool.Mode.CBC).decryptFile(plain.getPath() + ".enc", plain.getPath() + ".dec");
		assertArrayEquals(new byte[20], Files.readAllBytes(new File(plain.getPath() + ".dec").toPath()));
	}

	@Test
	public void printsTheUsageForBadArguments() throws Exception {
		File plain = write("plain.txt", new byte[20]);
		String[][] calls = {
			{ "e", plain.getPath(), "XYZ", KEY },
			{ "e", plain.getPath(), "CBC", KEY + KEY.substring(16), IV },
			{ "x", plain.getPath(), "ECB", KEY } };
		for (String[] args : calls) {
			String output = run(args);
			assertTrue(output, output.startsWith("Usage"));
			// Only plain.txt may remain, so a rejected call wrote nothing.
			assertEquals(1, folder.getRoot().list().length);
		}
	}
}

/*
 * Command-line front end that checks its arguments into static fields, then runs one AesTool
 * encryption or decryption, writing the result next to the input file. Parsing must finish before
 * run reads those fields; on bad arguments the usage text is printed instead.
 */
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Command line front end for AesTool.
 */
public class AesToolApp {

	public static void main(String[] args) {
		if (parseCommandLineParameters(args))
			try {
				run();
			} catch (IOException | GeneralSecurityException e) {
				// Only the message is shown, so a wrong key typically surfaces here as a padding
				// error text.
				System.out.println(e.getMessage());
			}
		else
			usage();
	}

	private static void run() throws IOException, GeneralSecurityException {
		AesTool tool = new AesTool(key, iv, mode);
		if (encrypt)
			tool.encryptFile(inputfile, outputfile);
		else
			tool.decryptFile(inputfile, outputfile);
		// A generated IV is printed only when encrypting in CBC, because decrypting the output
		// needs it; ECB uses none.
		if (encrypt && iv == null && mode == AesTool.Mode.CBC)
			System.out.println("Random iv: " + tool.getIv());
	}
	
	private static void usage() {
		String modestring="";
		// Builds the list from the enum names, e.g. " CBC ECB".
		for (AesTool.Mode m: AesTool.Mode.values())
			modestring+=" " + m;
		String usage = "Usage: AesToolApp action inputfile mode key [iv]" + System.lineSeparator()
				+ System.lineSeparator() 
				+ "Arguments:" +System.lineSeparator()
				+ " action     Specify e for encryption or d for decryption"+ System.lineSeparator()
				+ " inputfile  File to be encrypted or decrypted"+ System.lineSeparator()
				+ " mode       Block cipher mode of operation {"+ modestring +"}"+ System.lineSeparator()
				+ " key        128 or 256 bit key in hex format "+ System.lineSeparator()
				+ "            Example (128 bit): 00112233445566778899AABBCCDDEEFF"+ System.lineSeparator()
				+ System.lineSeparator()
				+ "Options (ignored in ECB mode):"+ System.lineSeparator()
				+ " iv         128 bit initialization vector in hex format"+ System.lineSeparator()
				+ "            Example (128 bit): 00112233445566778899AABBCCDDEEFF"+ System.lineSeparator();
		System.out.println(usage);
	}
	/**
	 * Static state filled by parseCommandLineParameters and read by run.
	 */
	private static AesTool.Mode mode;
	private static String iv;
	private static String key;
	private static String inputfile;
	private static String outputfile;
	private static boolean encrypt=false;
	
	private static boolean parseCommandLineParameters(String[] args) {
		boolean success=false;
		if (args.length>=4) {
			// The action must be parsed first, because the output suffix below depends on encrypt.
			success=parseAction(args);
			inputfile=args[1];
			String ending = encrypt ? ".enc" : ".dec";
			outputfile=inputfile + ending;
			mode = AesTool.Mode.getMode(args[2]);
			success&=(mode!=null);
			key=args[3];
			// Accepts exactly 32 or 64 hex digits, a 128- or 256-bit key; fewer than four
			// arguments leaves success false.
			success&=key.matches("([0-9ABCDEFabcdef]{32}){1,2}");
		}
		// Only a fifth argument is treated as the IV; any further arguments are not read.
		if (args.length>4) {
			iv=args[4];
			success&=iv.matches("([0-9ABCDEFabcdef]{32}){1,2}");
		}
		return success;
	}

	private static boolean parseAction(String[] args) {
		if (args[0].equalsIgnoreCase("e"))
			encrypt=true; 
		else if (args[0].equalsIgnoreCase("d"))
			encrypt=false;
		else
			return false;
		return true;
	}
}

/*
 * Encrypts or decrypts whole files with AES in CBC or ECB mode and PKCS5 padding, from a hex key
 * of 128 or 256 bits and, in CBC, a hex or random 16-byte IV. The constructor converts the hex
 * strings and builds both cipher directions once, so bad settings fail early. Each file call then
 * builds a fresh Cipher from the stored key, IV and mode and streams the file through it.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File encryption/decryption with AES.
 */
public final class AesTool {
    private final byte[] iv;
    private final byte[] key;
    private final Mode mode;
    public enum Mode {
        CBC("CBC"),
        ECB("ECB");
        private String mode;
        Mode(String mode) {
            this.mode=mode;
        } 
        /**
         * Matches the label case-insensitively, so "cbc" gives CBC; unknown text gives null, which
         * callers must check.
         */
        public static Mode getMode(String mode) {
        	for (Mode m: Mode.values()) 
        		if (m.mode.equalsIgnoreCase(mode))
        			return m;
        	return null;
        }
    }; 

    public AesTool(String key, String iv, Mode mode) throws GeneralSecurityException {
    	if (mode == null || key == null)
    		throw new IllegalArgumentException("Mode and key must not be null.");
    	// A 128-bit AES key from KeyGenerator is used only as 16 random bytes.
    	if (iv == null) {
            // no IV given: use random bytes, one AES block
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            this.iv=generator.generateKey().getEncoded();
    	} else {
    		this.iv = convertHexStringToByteArray(iv);
    	}
    	this.mode=mode;
        this.key = convertHexStringToByteArray(key);
        // Building both ciphers here makes a key or IV length that the provider rejects throw
        // GeneralSecurityException from the constructor rather than on the first file.
        getCipher(Cipher.ENCRYPT_MODE);
        getCipher(Cipher.DECRYPT_MODE);
    }

    /**
     * The IV in hex, the random one when none was given.
     */
    public String getIv() {
        return HexFormat.of().withUpperCase().formatHex(this.iv);
    }

    /**
     * Converts a hex string of 32 or 64 digits to bytes; returns null for other lengths.
     */
    private byte[] convertHexStringToByteArray(String value) {
    	// Each byte is built from two digits, working from the end: for "…EF" the last pair gives
    	// 14 << 4 plus 15 = 239, stored as byte -17 in the last slot.
    	if (value.length()!=32 && value.length()!=64) return null;
    	byte[] bytes=new byte[value.length()/2];
    	int bytePos=value.length()/2-1;
    	for (int i=value.length()-1; i>0; i-=2) {
    		bytes[bytePos]=(byte) ((Integer.parseInt(value.substring(i-1, i ), 16) << 4) +
                                   Integer.parseInt(value.substring(i, i+1), 16));
    		bytePos-=1;
    	}
		return bytes;
	}

    /**
     * Get the cipher with current settings.
     */
    private Cipher getCipher(int cryptmode) throws GeneralSecurityException {
        // The enum's default toString gives its name, so the transformation reads
        // "AES/CBC/PKCS5Padding" or "AES/ECB/PKCS5Padding".
        Cipher cipher = Cipher.getInstance("AES/" + this.mode + "/PKCS5Padding");
        SecretKeySpec secretKey = new SecretKeySpec(this.key, "AES");
        switch (this.mode) {
        case CBC:
        	cipher.init(cryptmode, secretKey, new IvParameterSpec(this.iv));
        	break;
        case ECB:
        	// ECB uses no IV, so the stored one is not passed.
        	cipher.init(cryptmode, secretKey);
        break;
        default:
        	throw new IllegalStateException("Can't get Cipher object for mode " + this.mode);
        }
        return cipher;
    }

    
    public void decryptFile(String inputfile, String outputfile) throws IOException, GeneralSecurityException {
        processFile(inputfile, outputfile, getCipher(Cipher.DECRYPT_MODE));
    }

    public void encryptFile(String inputfile, String outputfile) throws IOException, GeneralSecurityException {
        processFile(inputfile, outputfile, getCipher(Cipher.ENCRYPT_MODE));
    }

    private void processFile(String inputfile, String outputfile, Cipher cipher) throws IOException, GeneralSecurityException {
        // The cipher runs as bytes are read; closing the buffered reader in the try also closes
        // this stream and the file under it.
        CipherInputStream cis = new CipherInputStream(new FileInputStream(inputfile), cipher);
        try (BufferedInputStream in = new BufferedInputStream(cis);
             BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputfile))) {
            int value;
            while ((value = in.read()) != -1) {
                out.write(value);
            }
        }
    }


}

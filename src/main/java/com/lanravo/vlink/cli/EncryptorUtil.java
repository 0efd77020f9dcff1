/*
 * Turns strings into a signed form like "encrypt{...}" and back. Encoding passes the text through
 * Base64Encoder and wraps the result in a type's prefix and postfix; decoding strips them and
 * passes the body through Base64Decoder. EncryptorUtil is a lazily created singleton whose
 * synchronized methods choose the EncryptionType. encrypt uses LOCAL unless told otherwise and
 * leaves already-signed text alone; decrypt finds the type from the text before the first '{' and
 * leaves unsigned text alone. Each EncryptionType registers itself by name in a static map when
 * built, and building LOCAL also reads or creates the DES key file ".key.dat" and initializes two
 * ciphers from it.
 */
package com.lanravo.vlink.cli;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

public class EncryptorUtil {

	/**
	 * Created on the first getInstance call under the class lock; the second null check stops two
	 * racing threads from each building an instance.
	 */
	private static EncryptorUtil ms_instance = null;
	private static final int MAX_RETRIES = 3;
    private static Logger logcat =
        Logger.getLogger(EncryptorUtil.class);
	
	private EncryptorUtil() {
	}

	public static EncryptorUtil getInstance() {
		if (ms_instance == null) {
			synchronized (EncryptorUtil.class) {
				if (ms_instance == null) {
					ms_instance = new EncryptorUtil();
				}
			}
		}
		return ms_instance;
	}

	/**
	 * Always throws, so clone never yields a second instance.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	public synchronized String encrypt(String text) {
        if(logcat.isDebugEnabled()) {
            logcat.debug("----------Encrypting the given text----------");
        }
        
		return encrypt(text, EncryptionType.LOCAL);
	}

	/**
	 * A null type falls back to LOCAL. The text must not be null, since parseEncryptionType calls
	 * indexOf on it. Text that already carries a registered signature is returned unchanged, so
	 * encrypting twice gives the same string.
	 */
	public synchronized String encrypt(String text, EncryptionType type) {
		EncryptionType ltype = type;
		if (ltype == null) {
			ltype = EncryptionType.LOCAL;
		}

		//if already encrypted, return the value itself
		if (EncryptionType.parseEncryptionType(text) != null) {
			return text;
		}

		return ltype.encrypt(text);
	}

	public synchronized String decrypt(String encryptedText) {
        if(logcat.isDebugEnabled()) {
            logcat.debug("----------Decrypting the given text----------");
        }
        
		// Text with no '{', or with an unregistered name before it, counts as not signed.
		EncryptionType encryptionType =  EncryptionType.parseEncryptionType(encryptedText);
		if (encryptionType == null) {
			//if not encrypted, return the value itself 
			return encryptedText;
		}

		return encryptionType.decrypt(encryptedText);
	}

	public static class EncryptionType {

		/**
		 * Must stay declared before LOCAL: static fields initialize in textual order, and LOCAL's
		 * constructor puts itself into this map.
		 */
		private static Map s_types = new HashMap();

        /**
         * Built during class initialization, so an Error thrown by the constructor here makes
         * EncryptionType fail to initialize.
         */
        public static final EncryptionType LOCAL =
            new EncryptionType("encrypt", ".key.dat");

		private static final String ALGORITHM = "DES";

		private String m_type;
		private String m_prefix;
		private String m_postfix;
        private Cipher m_ecipher;
        private Cipher m_dcipher;

        private EncryptionType(String type, String keyFile) {
            try {
                m_type = type;
                // For LOCAL this gives the signature "encrypt{" ... "}".
                m_prefix = m_type + "{";
                m_postfix = "}";
                SecretKey key = readKey(keyFile, true);
                m_ecipher = Cipher.getInstance(EncryptionType.ALGORITHM);
                m_ecipher.init(Cipher.ENCRYPT_MODE, key);
                // Create the decrypting cipher
                m_dcipher = Cipher.getInstance(EncryptionType.ALGORITHM);
                m_dcipher.init(Cipher.DECRYPT_MODE, key);
                // Registration happens only after both ciphers initialize, so fromString never
                // finds a type whose setup failed.
                s_types.put(type, this);
            } catch(Exception ex) {
                throw new Error(ex);
            }
        }

		public String getType() {
			return m_type;
		}

		public String getPrefix() {
			return m_prefix;
		}

		public String getPostfix() {
			return m_postfix;
		}

		public Cipher getEcipher() {
			return m_ecipher;
		}

        public Cipher getDcipher() {
			return m_dcipher;
		}

		public boolean recognizes(String encrytedText) {
			if (encrytedText.startsWith(getPrefix()) && encrytedText.endsWith(getPostfix())) {
				return true;
			}
			return false;
		}

		public String stripSignature(String encryptedText) {
			// Example: "encrypt{QUJD}" has an 8-character prefix and a 1-character postfix,
			// leaving "QUJD".
			return encryptedText.substring(getPrefix().length(), encryptedText.length() - getPostfix().length());
		}

		public static EncryptionType parseEncryptionType(String encryptedText) {

			// Everything before the first '{', trimmed, is the type name; for "encrypt{QUJD}" that
			// is "encrypt", which maps to LOCAL. The closing '}' is not checked here.
			int c = encryptedText.indexOf('{'); 
			if (c == -1) {
				return null;
			}
			String type = encryptedText.substring(0, c).trim();
			return fromString(type);
		}

		public static EncryptionType fromString(String type) {
			return (EncryptionType) s_types.get(type);
		}

        public String encrypt(String text) {
            try {
                Base64Encoder encoder = new Base64Encoder(text);
    
    			// Wrap the Base64-encoded text with the type signature
    			return getPrefix() + encoder.processString() + getPostfix();
            } catch (Exception e){
                // Failures are logged and reported to the caller as null instead of being thrown.
                logcat.error("Can not encrypt the password - " +
                        e.getMessage());
                return null;
            }    

		}

		public String decrypt(String encryptedText) {
            try {
                String netoEncryptedText = stripSignature(encryptedText);
                Base64Decoder decoder = new Base64Decoder(netoEncryptedText);
    			return decoder.processString();
            } catch (Base64FormatException ex) {
                logcat.error("Can not decrypt the password - " +
                        ex.getMessage());
                return null;
            }
        }

		/**
		 * When the file is absent and generateWhenMissing is true, a fresh DES key is generated
		 * and serialized to it, so later runs reuse that key; an existing file is deserialized
		 * instead. A relative name resolves against the working directory.
		 */
		private SecretKey readKey(String keyFileName, boolean generateWhenMissing) throws FileNotFoundException, IOException {

			ObjectOutputStream os = null;
			ObjectInputStream is = null;
			try {
				File keyFile = new File(keyFileName);
	            SecretKey key;
	
	            if (!keyFile.exists()) 
	            {
	            	if (!generateWhenMissing) 
	            	{
	            		throw new FileNotFoundException("Key file '" + keyFileName + "' not found");
	            	}
	                // generate a secret key
	                key = KeyGenerator.getInstance(EncryptionType.ALGORITHM).generateKey();
	    
					// Save the object
					os = new ObjectOutputStream(new FileOutputStream(keyFile));
					os.writeObject(key);
					
	            } 
	            else 
	            {
	            	//Existing key, read it
					is = new ObjectInputStream(new FileInputStream(keyFile));
					key = (SecretKey) is.readObject();
	            }
	            
	            return key;
			}
			catch (NoSuchAlgorithmException ex) {
				// These Errors are not caught by the constructor's Exception handler and propagate
				// as they are.
				throw new Error(ex);
			}
			catch (ClassNotFoundException ex) {
				throw new Error(ex);
			}
			finally {
				// The output stream is flushed and closed in finally, so the serialized key
				// reaches the file before the key is returned.
				if (os != null)
				{
					os.flush();
					os.close();
				}
				if (is != null)
				{
					is.close();
				}
			}
		}
	}
}

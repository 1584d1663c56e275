/*
 * Turns a string seed into a DES key and encrypts or decrypts byte arrays with it. encrypt and
 * decrypt are a matching pair that carry ciphertext as Base64 bytes and use the provider's default
 * mode for the plain DES transformation. decryptHex instead takes hex text and runs DES in CBC
 * mode with PKCS5 padding, relying on hexToBytes to turn that hex into raw bytes.
 */
package com.pelmezo.ktvdarenlib.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

	public static byte[] encrypt(String seed, byte[] clear) throws InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeySpecException, InvalidAlgorithmParameterException {
		
		// DESKeySpec uses only the first eight bytes of this array and throws InvalidKeyException
		// when it is shorter. getBytes here uses the platform default charset, unlike decryptHex,
		// which asks for UTF-8.
		byte[] rawKey = seed.getBytes();
		
		SecureRandom sr = new SecureRandom();
		
		DESKeySpec dks = new DESKeySpec(rawKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		byte[] encryptedData = cipher.doFinal(clear);
		
		// The result is Base64 text as bytes, not raw ciphertext, and this is the form decrypt
		// expects back. The DEFAULT flag can insert line breaks into the output.
		return Base64.encode(encryptedData, Base64.DEFAULT);
		
	}

	/**
	 * Decryption by Key
	 * 
	 * @param seed
	 * @param contextKey
	 *            context
	 * @return byte[] byte[] not Base64,unHex byte[]
	 * @throws NoSuchPaddingException 
	 * @throws IllegalBlockSizeException 
	 * @throws BadPaddingException 
	 * @throws InvalidKeyException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
	 */

	public static byte[] decrypt(String seed, byte[] contextKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException{
		byte[] rawKey = seed.getBytes();
		// Input is expected in the Base64 form that encrypt returns, so the key derivation and
		// transformation here mirror encrypt exactly.
		byte[] enContent = Base64.decode(contextKey, Base64.DEFAULT);
		
		SecureRandom sr = new SecureRandom();
		
		DESKeySpec dks = new DESKeySpec(rawKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		byte[] decryptedData = cipher.doFinal(enContent);
		
		return decryptedData;
		
	}
	
	public static byte[] decryptHex(String seed, String contextKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, UnsupportedEncodingException, InvalidAlgorithmParameterException{
		byte[] rawKey = seed.getBytes("UTF-8");
		
		byte[] enContent = hexToBytes(contextKey);
		
		DESKeySpec dks = new DESKeySpec(rawKey);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		
		// The seed bytes also serve as the IV. CBC needs an eight-byte IV, so init throws
		// InvalidAlgorithmParameterException unless the seed is exactly eight UTF-8 bytes.
		IvParameterSpec ivSpec = new IvParameterSpec(rawKey);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		
		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		
		byte[] decryptedData = cipher.doFinal(enContent);
		
		return decryptedData;
		
	}
	
	/**
	 * Reads two hex digits per byte, so an odd trailing digit is ignored. For example, "0aff"
	 * gives {10, -1}, because 0xff wraps when cast to byte. A pair that is not hex throws
	 * NumberFormatException.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] output = new byte[hex.length()/ 2];
		for(int i = 0; i < output.length; ++i) {
			output[i] = (byte)Integer.parseInt(hex.substring(i*2, i*2 + 2), 16);
		}
		return output;
	}

}

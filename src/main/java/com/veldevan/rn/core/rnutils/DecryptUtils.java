/*
 * Streams a file through AES in CBC mode with PKCS5 padding and writes the encrypted or decrypted
 * bytes to a second file. Both static methods build the secret key and the IV from the bytes of
 * one string. Because CBC needs a 16-byte IV, only a string whose bytes number exactly 16 gets
 * through cipher setup. Input is passed to the cipher 4096 bytes at a time, and the last padded
 * block is written only when the cipher stream closes. The instance method puts a random AES key
 * into the key field.
 */
package com.veldevan.rn.core.rnutils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptUtils {
	private static final String SHA1PRNG = "SHA1PRNG";// SHA1PRNG
	
	public static final String CHARSET_ISO = "ISO8859-1";
	
	// 缓冲区大小
	private static final int CACHE_SIZE = 4096;
	
	// 算法名称
	public static final String ALGORITHM = "AES/CBC/PKCS5Padding";
	// 密钥
	private Key key;
	
	/**
	 * 生成密钥
	 *
	 * @return String
	 * @throws NoSuchAlgorithmException
	 */
	public String generateKey() throws NoSuchAlgorithmException {
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		// Only a random source is given, so the key length is the provider's default.
		kg.init(new SecureRandom());
		key = kg.generateKey();
		return "";
	}
	
	
	/**
	 * 加密
	 *
	 */
	public static void encrypt(String input, String output, String key) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		// Both files are opened before the cipher is set up, so the output file is created or
		// truncated even if the key is then rejected.
		FileInputStream fis = new FileInputStream(input);
		FileOutputStream fos = new FileOutputStream(output);
		
		// 定义加解密的算法，并设置用传入的key进行加密
		SecretKey key1 = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance(DecryptUtils.ALGORITHM);
		// The key string's bytes are also the IV, so decrypt must get the same string. A 24- or
		// 32-byte key passes as a key but fails as a 16-byte IV.
		cipher.init(Cipher.ENCRYPT_MODE, key1, new IvParameterSpec(key.getBytes()));
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		
		// 缓冲区大小
		byte[] source = new byte[4096];
		/**
		 * 读取输入流放入缓冲区，加密缓冲区中的值
		 */
		int step;
		while ((step = fis.read(source)) != -1) {
			cos.write(source, 0, step);
			// CipherOutputStream writes only whole blocks here and holds back a partial block
			// until close.
			cos.flush();
		}
		// Closing the cipher stream finishes the cipher and writes the final padded block; it also
		// closes fos.
		cos.close();
		fos.close();
		fis.close();
	}
	
	/**
	 * 解密
	 *
	 */
	public static void decrypt(String input, String output, String key) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Log.i("TAG", "decrypt");
		File inputFile = new File(input);
		File outputFile = new File(output);
		// A missing input, or a directory, returns without creating any output file.
		if (!inputFile.exists() || !inputFile.isFile()){
			return;
		}
		if (!outputFile.getParentFile().exists()){
			outputFile.getParentFile().mkdirs();
		}
		// If the file already exists this does nothing, and the stream opened below truncates it.
		outputFile.createNewFile();
		
		FileInputStream fis = new FileInputStream(inputFile);
		FileOutputStream fos = new FileOutputStream(outputFile);
		
		// 定义加解密的算法，并设置用传入的key进行解密
		SecretKey key1 = new SecretKeySpec(key.getBytes(), "AES");
		IvParameterSpec iv = new IvParameterSpec(key.getBytes());//使用CBC模式，需要一个向量iv
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// Decryption only succeeds with the same key string, which also serves as the IV, that
		// encrypt used.
		cipher.init(Cipher.DECRYPT_MODE, key1, iv);
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		
		// 缓冲区大小
		byte[] source = new byte[4096];
		/**
		 * 读取输入流放入缓冲区，解密缓冲区中的值
		 */
		int step;
		while ((step = fis.read(source)) != -1) {
			cos.write(source, 0, step);
			cos.flush();
		}
		
		cos.close();
		fos.close();
		fis.close();
	}
	
}

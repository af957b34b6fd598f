package app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AssetCipher
{
	/**
	 * 복호화.
	 *
	 * @param context the context
	 * @param value 복호화할 값
	 * @return 복호화된 값
	 * @throws IOException the exception
	 * @throws InvalidAlgorithmParameterException the exception
	 * @throws InvalidKeyException the exception
	 * @throws NoSuchAlgorithmException the exception
	 * @throws BadPaddingException the exception
	 * @throws IllegalBlockSizeException the exception
	 * @throws NoSuchPaddingException the exception
	 */
	public static String decrypt(Context context, String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		String sSrc;

		// 복호화 하기전에 디코딩.
		sSrc = URLDecoder.decode(value, "UTF-8");

		AssetManager assetManager = context.getAssets();

		final byte[] keyBytes = readAsset(assetManager, "Key.dat");
		final byte[] ivBytes = readAsset(assetManager, "IV.dat");

		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));
		byte[] bEnc = Base64.decode(sSrc.getBytes(), Base64.DEFAULT);

		return new String(cipher.doFinal(bEnc), "UTF-8");
	}

	/**
	 * 암호화.
	 *
	 * @param context the context
	 * @param value 암호화할 값
	 * @return 암화화된 값
	 * @throws IOException the exception
	 * @throws InvalidAlgorithmParameterException the exception
	 * @throws InvalidKeyException the exception
	 * @throws NoSuchAlgorithmException the exception
	 * @throws BadPaddingException the exception
	 * @throws IllegalBlockSizeException the exception
	 * @throws NoSuchPaddingException the exception
	 */
	public static String encrypt(Context context, String value) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		AssetManager assetManager = context.getAssets();

		final byte[] keyBytes = readAsset(assetManager, "Key.dat");
		final byte[] ivBytes = readAsset(assetManager, "IV.dat");

		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
		byte[] bEnc = cipher.doFinal(value.getBytes("UTF-8"));

		String sSrc = Base64.encodeToString(bEnc, Base64.DEFAULT);

		return URLEncoder.encode(sSrc.replace("\n", "").trim(), "UTF-8");
	}

	private static void deleteFile(Context context, String name)
	{
		File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + name);

		if (file.exists()) file.delete();
	}

	// 에셋 파일을 최대 64바이트까지 읽음.
	private static byte[] readAsset(AssetManager manager, String name) throws IOException
	{
		byte[] data = new byte[64];
		InputStream in = manager.open(name);
		int size = in.read(data);
		in.close();
		byte[] bytes = new byte[size];

		System.arraycopy(data, 0, bytes, 0, size);

		return bytes;
	}

	/*
	 * 내부 저장소의 Key.dat, IV.dat 파일 삭제.
	 */
	public static void clearKeyFiles(Context context)
	{
		deleteFile(context, "Key.dat");
		deleteFile(context, "IV.dat");
	}

}

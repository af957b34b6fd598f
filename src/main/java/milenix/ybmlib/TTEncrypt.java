/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using a key and IV read
 * as raw bytes from Key.dat and IV.dat in the app's files directory. init must run first because
 * it copies those two files there from the assets, and every Encrypt or Decrypt call rereads them
 * from disk. Encrypt produces Base64 text without line breaks and then URL-encodes it. Decrypt
 * reverses the URL encoding before Base64 decoding, while DecryptLocal takes plain Base64 whose
 * plus signs may have become spaces.
 */
package milenix.ybmlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/* AES 암호화 Class
 * 키와 IV는 assets의 Key.dat, IV.dat 파일을 앱 파일 폴더로 복사해 사용
 * */

public class TTEncrypt {

    /**
     * Each run overwrites any existing copies, so changed assets replace the old key files.
     */
    public static void init(Context context) {
        copyAssetAll(context,"Key.dat");
        copyAssetAll(context,"IV.dat");

    }


    /**
     * Encrypt String AES/CBC , UTF-8, Base64, URL-encoded
     * @Parameter
     *  1. context : context whose files directory holds the key files
     *  2. Value : Value to be encrypted
     */
    public static String Encrypt(Context context, String value) throws Exception {

        File KeyFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "Key.dat");
        File IVFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "IV.dat");

        byte[] byteKeyInfo = getFileBytes(KeyFile);
        byte[] byteIVInfo = getFileBytes(IVFile);

        // The byte length of Key.dat selects the AES key size (16, 24 or 32 bytes); any other
        // length makes cipher.init throw.
        SecretKeySpec KeySpec = new SecretKeySpec(byteKeyInfo, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        // The IV must be 16 bytes, one AES block, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, KeySpec, new IvParameterSpec(byteIVInfo));

        byte[] tmpValue = cipher.doFinal(value.getBytes("UTF-8"));

        // Base64.DEFAULT wraps lines every 76 characters, so newlines are stripped to make one
        // token. URL encoding then turns '+', '/' and '=' into %2B, %2F and %3D so the value
        // survives as a request parameter; for example, 16 bytes of ciphertext become 24 Base64
        // characters before encoding.
        return URLEncoder.encode(Base64.encodeToString(tmpValue, Base64.DEFAULT).replace("\n", "").trim() , "UTF-8");
    }

    /**
     * Decrypt URL-encoded String AES/CBC , UTF-8, Base64
     * @Parameter
     *  1. context : context whose files directory holds the key files
     *  2. Value : Value to be Decrypted
     */
    public static String Decrypt(Context context, String value) throws Exception {
        // Undoes Encrypt's last step first; a '+' left unencoded in the input turns into a space
        // here.
        String src = URLDecoder.decode(value,"UTF-8");

        File KeyFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "Key.dat");
        File IVFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + "IV.dat");

        byte[] byteKeyInfo = getFileBytes(KeyFile);
        byte[] byteIVInfo = getFileBytes(IVFile);

        SecretKeySpec KeySpec = new SecretKeySpec(byteKeyInfo, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        cipher.init(Cipher.DECRYPT_MODE, KeySpec,new IvParameterSpec(byteIVInfo));

        byte[] tmpValue = Base64.decode(src.getBytes(), Base64.DEFAULT);

        // doFinal strips the PKCS7 padding and throws on bad padding, which a wrong key, wrong IV
        // or altered input normally causes.
        byte[] decrypt = cipher.doFinal(tmpValue);

        String result = new String(decrypt, "UTF-8");
        return result;

    }

    /**
     * Local Decrypt String AES/CBC , UTF-8, Base64 (spaces are restored to '+')
     * @Parameter
     *  1. context : context whose files directory holds the key files
     *  2. Value : Value to be Decrypted
     */
    public static String DecryptLocal(Context context, String value) throws Exception {
        // Form or URL decoding turns '+' into a space; this puts them back, since Base64 text has
        // no spaces of its own.
        String src = value.replace(" ", "+");

        File KeyFile = new File(context.getFilesDir().getAbsolutePath() +
                File.separator + "Key.dat");
        File IVFile = new File(context.getFilesDir().getAbsolutePath() +
                File.separator + "IV.dat");

        byte[] byteKeyInfo = getFileBytes(KeyFile);
        byte[] byteIVInfo = getFileBytes(IVFile);

        SecretKeySpec KeySpec = new SecretKeySpec(byteKeyInfo, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

        cipher.init(Cipher.DECRYPT_MODE, KeySpec,new IvParameterSpec(byteIVInfo));

        byte[] tmpValue = Base64.decode(src.getBytes(), Base64.DEFAULT);

        byte[] decrypt = cipher.doFinal(tmpValue);

        String result = new String(decrypt, "UTF-8");
        return result;

    }

    /**
     byte[] 파일을 읽을때 사용

     */
    private static byte[] getFileBytes(File file){
        // The buffer is sized from the file length, and a missing file has length 0, so the result
        // is an empty array that makes SecretKeySpec throw. A read error is printed, and the
        // buffer is returned as filled so far.
        int size = (int)file.length();
        byte[] bytes = new byte[size];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
            fis.close();
        } catch (Exception e) { e.printStackTrace();

        }
        return bytes;
    }

    /**
     * 파일 복사하는 부분 여러개 있을 경우
     */
    private static void copyAssetAll(Context mContext , String filename) {
        String dirPath = mContext.getFilesDir().getAbsolutePath();
        AssetManager assetManager = mContext.getApplicationContext().getAssets();

        String files[] = null;

        try {
            files = assetManager.list(filename);
            if(files.length == 0){
                copyFile(mContext,filename);
            }else{
                dirPath += File.separator + filename;
                File mPath = new File(dirPath);
                if(!mPath.exists()){
                    mPath.mkdir();
                }
                for(String file : files){
                    copyAssetAll(mContext,filename+File.separator+file);
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 파일 복사하는 부분
     */
    private static void copyFile(Context mContext,String filename){
        AssetManager assetManager = mContext.getAssets();
        InputStream in= null;
        OutputStream out = null;
        String newFilePath = mContext.getFilesDir().getAbsolutePath() + File.separator + filename ;
        try {
            in = assetManager.open(filename);
            out = new FileOutputStream(newFilePath);
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) { }
            try { if (out != null) out.close(); } catch (IOException e) { }
        }
    }

}

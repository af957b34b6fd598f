package milenix.ybmlib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * Static helpers for connectivity, files, a loading dialog and device info. The progress dialog is
 * kept in one static field, so only one can be open at a time.
 */
public class TTUtil
{
    /**
     * Set by ShowLoading and cleared by CloseLoading. Until it is cleared, it keeps the Context
     * that was passed to ShowLoading.
     */
    private static ProgressDialog pDialog;

    /**
     * Returns true only when the active network is mobile or Wi-Fi. Any other transport, or no
     * active network, gives false.
     */
    public static boolean IsNetWork(Context mContext) throws Exception
    {
        int[] networkTypes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                // Before M, only the active network's legacy type is compared, and the same lookup
                // is repeated for each candidate type.
                for (int networkType : networkTypes)
                {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    if (networkInfo != null && networkInfo.getType() == networkType)
                        return true;
                }
            } else {
                // From M on, the active Network and its capabilities are used instead of the
                // deprecated NetworkInfo.
                Network network = connectivityManager.getActiveNetwork();

                if (network != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);

                    return (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)));
                }
                else
                    return false;
            }
        }

        return false;
    }

    /**
     * You can select for the typeface(.tff) on the assets/font dir
     *
     * @param  assetsName  the font name as for example "YBMIPhone-Thin.ttf"
     * @return typeface object
     */
    public Typeface GetFont(Context context, String assetsName) throws Exception
    {
        // Copies assets/font/<assetsName> into the app's external files dir and loads the font
        // from there. The copy is skipped only when the existing file is exactly 2625372 bytes, so
        // a font of any other size is deleted and copied again on every call.
        File dirPath = context.getExternalFilesDir(null);

        if (!dirPath.exists())
        {
            dirPath.mkdirs();
        }

        AssetManager mgr = context.getResources().getAssets();
        File output = new File(dirPath + "/" + assetsName);
        // 지정한 폰트 크기와 같지 않는경우 복사
        if (output.length() != 2625372)
        {
            InputStream[] is = new InputStream[1];
            BufferedInputStream[] bis = new BufferedInputStream[1];
            FileOutputStream os = null;
            BufferedOutputStream bos = null;

            try
            {
                int k = 0;
                int length = 0;
                byte buf[] = new byte[1024];

                output.delete();
                output.createNewFile();

                for (k = 0; k < 1; k++)
                {
                    is[k] = mgr.open("font/" + assetsName);
                    bis[k] = new BufferedInputStream(is[k]);
                }

                os = new FileOutputStream(output);
                bos = new BufferedOutputStream(os);

                for (k = 0; k < 1; k++)
                {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                    while ((length = bis[k].read(buf, 0, buf.length)) != -1)
                        bos.write(buf, 0, length);

                    bos.flush();
                }
            }
            catch (IOException e)
            {
                // An IOException is logged and passed on, so no font is loaded from an empty or
                // partial file. The next call copies it again, as its size does not match.
                e.printStackTrace();
                throw e;
            }
            finally
            {
                for (int i = 0; i < 1; i++)
                {
                    try
                    {
                        if (is[i] != null) is[i].close();
                    }
                    catch (Exception e)
                    {
                    }

                    try
                    {
                        if (bis[i] != null) bis[i].close();
                    }
                    catch (Exception e)
                    {
                    }
                }

                try
                {
                    if (os != null) os.close();
                }
                catch (Exception e)
                {
                }

                try
                {
                    if (bos != null) bos.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // Loads from the copied file, not from the asset, so the result depends on the copy above.
        Typeface tf = Typeface.createFromFile(dirPath + "/" + assetsName);

        return tf;
    }

    /**
     * Delete every file in the given directory.
     *
     * @return false if a file could not be deleted
     */
    public static boolean FileDel(String FilePath) throws Exception
    {
        // FilePath must name a directory, and only its direct entries are deleted. A non-empty
        // subdirectory cannot be deleted, so it returns false. The first failure stops the loop
        // and leaves later entries in place. A missing directory returns true.
        File files = new File(FilePath);

        if (files.exists() == true) {
            //전체 파일 경로가 string 배열로 저장됨.
            String[] filenames = files.list();
            for (int i = 0; i < filenames.length; i++) {
                //각각의 파일 이름을 매개변수로 던져줌.
                File tempFile = new File(files.getPath() + "/" + filenames[i]);
                if (tempFile.exists() != true || tempFile.delete() != true) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sums the sizes of the direct entries of FilePath, subtracts nSubSize bytes, and
     * formats the rest with a 1024-based unit. For a subdirectory entry, File.length is used, not
     * the size of its contents.
     */
    public static String FileSize(String FilePath, long nSubSize) throws Exception {
        File[] flist;
        File files = new File(FilePath);
        long fsize = 0;
        int unitIdx = 0;
        Double fc_temp = 0.0;
        String return_size;

        if (files.exists() == true) {
            //전체 파일 경로가 string 배열로 저장됨.
            String[] filenames = files.list();
            flist = new File[filenames.length];
            for (int i = 0; i < filenames.length; i++) {
                //각각의 파일 이름을 매개변수로 던져줌.
                flist[i] = new File(files.getPath() + "/" + filenames[i]);
                //각각의 파일크기값으로 전체 파일크기값에 더해젹 나감.
                fsize += flist[i].length();
            }
        }

        fsize = fsize - nSubSize;

        // Also guards the logarithm below, which is undefined for zero or negative sizes.
        if (fsize <= 0) {
            return "0 byte";
        }

        String[] units = new String[]{"byte", "KB", "MB", "GB", "TB"}; //단위 선언
        // The unit index is floor(log1024(fsize)). Example: 1572864 bytes gives log1024 ≈ 2.06, so
        // index 2, and 1572864 / 1024² = 1.5, giving "1.5 MB". 1023 bytes gives index 0 and "1,023
        // byte".
        unitIdx = (int) (Math.log10(fsize) / Math.log10(1024));
        // Uses grouping commas and at most one decimal digit; a whole number shows no decimal
        // point.
        DecimalFormat df = new DecimalFormat("#,##0.#");
        //unit값을 이용하여 단위 계산
        fc_temp = fsize / Math.pow(1024, unitIdx);
        return_size = df.format(fc_temp) + " " + units[unitIdx];

        return return_size;
    }

    /**
     * Show the loading image on the screen in main activity
     */
    public static void ShowLoading(Context mContext, @Nullable String title, @Nullable String msg) throws Exception
    {
        // Any dialog still shown is dismissed first, so the static field never loses track of an
        // open dialog.
        CloseLoading();

        pDialog = new ProgressDialog(mContext);

        if  (title != null && title.equals("") != true)
            pDialog.setTitle(title);

        if (msg != null && msg.equals("") != true)
            pDialog.setMessage(msg);

        // Back and outside touches do not dismiss it; only CloseLoading removes it.
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Window features must be requested before the dialog's content is created, so this has to
        // come before show.
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.show();
    }

    /**
     * Close the loading image on the screen in main activity
     */
    public static void CloseLoading() throws Exception
    {
        // Does nothing when no dialog is open, so it may be called repeatedly.
        if (pDialog != null)
        {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Make a image file path for a later use.
     *
     * @return real file path.
     */
    public static File CreateImageFile() throws Exception
    {
        // The name is JPEG_ plus the local date and time to the second, then an underscore.
        // createTempFile adds a unique number before ".jpg", so two calls in the same second still
        // get different files. The file is created empty in the shared Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image;
    }

    /**
     * Returns true if the "su" command can be started.
     */
    public static boolean IsRooting() throws Exception
    {
        boolean isRooted = false;

        try
        {
            // Starting the process is enough for a true result. If "su" cannot be started, exec
            // throws, and any exception leaves the result false. The started process is not waited
            // for or read, only destroyed.
            Runtime.getRuntime().exec("su").destroy();

            isRooted = true;
        } catch (Exception e) {
        }

        return isRooted;
    }

    public static void StartGooglePlay(Context mContext, String pkgName)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context. If no app handles
        // market: URIs, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + pkgName));
        mContext.startActivity(intent);
    }

    /**
     * Get the local ip address on the device
     *
     * @return local ip address
     */
    @SuppressLint("NewApi")
    public static String GetIPAddress(Context mContext) throws Exception
    {
        // Returns "" when there is no active network, or when neither Wi-Fi nor mobile is
        // connected or connecting. Wi-Fi is checked first.
        String ip = "";
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();

        if (info != null)
        {
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())
            {
                WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // WifiInfo gives the IPv4 address with the first octet in the lowest byte.
                // Example: 0x0101A8C0 prints as 192.168.1.1.
                ip = String.format("%d.%d.%d.%d", ipAddress & 0xff, ipAddress >> 8 & 0xff, ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff);
            }
            else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting())
            {
                // Scans every interface, and the last non-loopback IPv4 address found wins. With
                // several interfaces, the result depends on enumeration order.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
                {
                    NetworkInterface intf = en.nextElement();

                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                    {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                            ip = inetAddress.getHostAddress().toString();
                    }
                }
            }
        }

        return ip;
    }

    /**
     * Each part is parsed with Integer.parseInt, so non-numeric input throws
     * NumberFormatException. The month m counts from 1 for January. The result is a
     * Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday.
     */
    public static int GetDay(String y, String m, String d) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(y));
        cal.set(Calendar.MONTH,Integer.parseInt(m) - 1);
        cal.set(Calendar.DATE, Integer.parseInt(d));

        return cal.get(Calendar.DAY_OF_WEEK);

    }
}

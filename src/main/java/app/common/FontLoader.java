/*
 * Copies a bundled font from the app's assets under fonts/ into the app-specific external files
 * directory, then loads it from that copy. The copy step is skipped when the file already on disk
 * has the expected byte length, so repeat calls reuse the earlier copy. The resulting typeface
 * goes into a static field, so one loaded font is shared by every caller in the process.
 */
package app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontLoader
{
    private Context context;
    private String fileName;
    private String displayName;
    private String tag;

    /**
     * Each loadFont call overwrites this shared value; it stays null until a load succeeds.
     */
    public static Typeface typeface;

    public FontLoader(Context context, String _fileName, String _displayName, String _tag)
    {
        this.context = context;
        this.fileName = _fileName;
        this.displayName = _displayName;
        this.tag = _tag;
    }

    public void loadFont()
    {
        File dir = context.getExternalFilesDir(null);
        if (!dir.exists()) dir.mkdirs();

        AssetManager mgr= context.getResources().getAssets();

        File file = new File(dir+"/"+fileName);

        // A missing file reports length 0, so it is always copied; a partial earlier copy of, say,
        // 1,000,000 bytes also differs and is copied again.
        if (file.length() != 2625372L) // 파일 길이로 복사 여부 판정.
        {
            BufferedInputStream inputStream = null;
            InputStream in = null;
            FileOutputStream f = null;
            BufferedOutputStream outputStream = null;

            try
            {
                // Removes any stale or partial earlier copy before writing starts.
                file.delete();
                file.createNewFile();

                in = mgr.open("fonts/"+fileName);
                inputStream =  new BufferedInputStream(in);

                f = new FileOutputStream(file);
                outputStream = new BufferedOutputStream(f);

                byte[] buffer = new byte[1024];
                int bunchCount;

                // read returns -1 at the end of the asset, and each pass writes only the bytes
                // actually read, so a final short chunk of 300 bytes writes 300, not 1024.
                while ((bunchCount = inputStream.read(buffer, 0, 1024)) != -1)
                {
                    outputStream.write(buffer, 0, bunchCount);
                }

                // Pushes buffered bytes to the file before the finally block closes the streams.
                outputStream.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Returning here skips createFromFile, so typeface keeps whatever value it held
                // before.
                return;
            }
            finally
            {
                // 각 스트림을 개별적으로 닫고 예외는 무시.
                try
                {
                    if (in != null) in.close();
                }
                catch (Exception e)
                {
                }
                try
                {
                    if (inputStream != null) inputStream.close();
                }
                catch (Exception e)
                {
                }
                try
                {
                    if (f != null) f.close();
                }
                catch (Exception e)
                {
                }
                try
                {
                    if (outputStream != null) outputStream.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        typeface = Typeface.createFromFile(dir+"/"+fileName);
    }
}

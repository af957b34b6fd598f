/*
 * Copies named font files from the app's fonts asset folder into its external files directory and
 * loads each copy into a static Typeface field. Separately, it can overwrite a static field of
 * Typeface itself by reflection to set an app-wide font. An instance keeps a context and three
 * file names from its constructor. Each newinstall method uses one of those names: it copies the
 * asset when the file on disk differs from a fixed byte count, then loads the file from disk. The
 * static fields are shared, so whichever instance calls last decides what all readers see.
 */
package milenix.ybmlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Copies fonts from assets/fonts into the app's external files dir. The fonts are published
 * through static fields shared by every instance. Each static font stays null until its newinstall
 * method has copied it.
 */
public class YBMFont {

   public static Typeface face;
   /**
    * Set only by newinstall from the file named fontName; it stays null until that method succeeds
    * once.
    */
   public static Typeface font;
   /**
    * Set only by newinstallBold. Like font, a later successful call from any instance replaces it.
    */
   public static Typeface fontBold;
   /**
    * Set only by newinstallYBMSpell from the file named ybm_spell.
    */
   public static Typeface fontYbmSpell;
    /**
     * Used for both the asset manager and the external files directory, so it must be non-null
     * before any newinstall method runs.
     */
    private Context context;
    private String fontName;
    private String fontBoldName;
    private String ybm_spell;


    /**
     * Only stores its arguments; no file is touched until a newinstall method is called. Each name
     * is used both under fonts/ in assets and as the file name on disk.
     */
    public YBMFont(Context context, String fontName, String fontBoldName, String ybm_spell)
    {
        this.context = context;
        this.fontName = fontName;
        this.fontBoldName = fontBoldName;
        this.ybm_spell = ybm_spell;

    }



    /**
     * Loads fontAssetName relative to the assets root, without the fonts/ prefix the newinstall
     * methods add. It then puts the result into the named static Typeface field, for example
     * SERIF, so later reads of that field get the new font.
     */
    public static void setDefaultFont(Context context,String staticTypefaceFieldName, String fontAssetName) {

        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);

    }

    /**
     * getDeclaredField only finds fields declared on Typeface itself. setAccessible allows writing
     * a non-public field, and the null receiver works because the field is static. A missing or
     * inaccessible field is printed and ignored, leaving the old typeface in place.
     */
    protected static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) {
        try {

            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);

        } catch (NoSuchFieldException e) {

            e.printStackTrace() ;

        } catch (IllegalAccessException e) {

            e.printStackTrace() ;
        }

    }

    /**
     * Creates the directory if needed and copies the asset only when the size check fails. It then
     * always loads from disk, unless the copy threw.
     */
    public void newinstall()
    {
        File dirPath = context.getExternalFilesDir(null);

        if (!dirPath.exists())
        {
            dirPath.mkdirs();
        }

        AssetManager mgr = context.getResources().getAssets();
        // The same path is read again by createFromFile below, so both must name the same file.
        File output = new File(dirPath + "/" + fontName);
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

                // Removes a stale file of the wrong size, so the copy starts from an empty file.
                output.delete();
                output.createNewFile();

                // Runs once, with k = 0, filling the single slot of each one-element array.
                for (k = 0; k < 1; k++)
                {
                    is[k] = mgr.open("fonts/" + fontName);
                    bis[k] = new BufferedInputStream(is[k]);
                }

                os = new FileOutputStream(output);
                bos = new BufferedOutputStream(os);

                for (k = 0; k < 1; k++)
                {
                    // read returns -1 at the end of the asset. Only the bytes read are written, so
                    // a 2500-byte asset goes out as 1024, 1024 and 452 bytes.
                    while ((length = bis[k].read(buf, 0, buf.length)) != -1)
                        bos.write(buf, 0, length);

                    // Pushes the buffered bytes to os before finally closes the streams.
                    bos.flush();
                }
            }
            catch (IOException e)
            {
                // A failed copy is logged and the font is left as it was, so no empty or partial file
                // is loaded. The next call copies it again, as its size does not match.
                e.printStackTrace();
                return;
            }
            finally
            {
                // Runs on success and after the return in catch. Each close has its own try, so
                // one failure does not skip the others, and close errors are dropped.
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

       // Reached when the copy was skipped or finished. A file of any other size is deleted and
       // copied again on each call.
       font = Typeface.createFromFile(dirPath + "/" + fontName);
    }

    /**
     * Same steps as newinstall, but with fontBoldName and the same fixed size check.
     */
    public void newinstallBold()
    {
        File dirPath = context.getExternalFilesDir(null);

        if (!dirPath.exists())
        {
            dirPath.mkdirs();
        }

        AssetManager mgr = context.getResources().getAssets();
        File output = new File(dirPath + "/" + fontBoldName);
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
                    is[k] = mgr.open("fonts/" + fontBoldName);
                    bis[k] = new BufferedInputStream(is[k]);
                }

                os = new FileOutputStream(output);
                bos = new BufferedOutputStream(os);

                for (k = 0; k < 1; k++)
                {
                    while ((length = bis[k].read(buf, 0, buf.length)) != -1)
                        bos.write(buf, 0, length);

                    bos.flush();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Leaves fontBold as it was, so a failed first call keeps it null.
                return;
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

        // Loads the bold copy from the path written above.
        fontBold = Typeface.createFromFile(dirPath + "/" + fontBoldName);
    }

    /**
     * Same steps as newinstall for ybm_spell, also compared against the same fixed byte count.
     */
    public void newinstallYBMSpell()
    {
        File dirPath = context.getExternalFilesDir(null);

        if (!dirPath.exists())
        {
            dirPath.mkdirs();
        }

        AssetManager mgr = context.getResources().getAssets();
        File output = new File(dirPath + "/" + ybm_spell);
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
                    is[k] = mgr.open("fonts/" + ybm_spell);
                    bis[k] = new BufferedInputStream(is[k]);
                }

                os = new FileOutputStream(output);
                bos = new BufferedOutputStream(os);

                for (k = 0; k < 1; k++)
                {
                    while ((length = bis[k].read(buf, 0, buf.length)) != -1)
                        bos.write(buf, 0, length);

                    bos.flush();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A failed copy returns before fontYbmSpell is assigned.
                return;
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

        // Publishes the loaded copy to every reader of fontYbmSpell.
        fontYbmSpell = Typeface.createFromFile(dirPath + "/" + ybm_spell);
    }
}

/*
 * Reads and writes text files in the app's private files directory, saves bitmaps as PNG in the
 * cache directory and loads assets as UTF-8 text. A shared instance keeps the Context passed to
 * the first getInstance call. openFile, readFile and writeFile go through the Context file APIs,
 * while existFile and deleteFile build File objects on getFilesDir, so both sets of methods
 * resolve the same names.
 */
package com.sec.game.vgamepad.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;

public class FileIOUtil {
    private Context mContext;
    public static String INTROJSON = "intro";

    public static FileIOUtil fileIOUtil = null;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static FileIOUtil getInstance(Context context) {
        if (fileIOUtil == null) {
            fileIOUtil = new FileIOUtil(context);
        }
        return fileIOUtil;
    }

    public FileIOUtil(Context context) {
        mContext = context;
    }

    public FileInputStream openFile(String fileName) throws FileNotFoundException {
        return mContext.openFileInput(fileName);
    }

    public boolean existFile(String fileName) {
        File file = new File(mContext.getFilesDir(), fileName);
        return file.isFile();
    }


    /**
     * Lines are re-joined with a newline after each one, including the last, so a file written by
     * writeFile with "x" reads back as "x\n".
     */
    public StringBuffer readFile(String fileName) throws IOException {

        FileInputStream fis = mContext.openFileInput(fileName);
        StringBuffer data = new StringBuffer();

        BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
        String str = buffer.readLine();
        while (str != null) {
            data.append(str + "\n");
            str = buffer.readLine();
        }
        fis.close();

        return data;
    }


    public void deleteFile(String fileName) {
        File file = new File(mContext.getFilesDir(), fileName);
        file.delete();
    }


    /**
     * MODE_PRIVATE replaces any existing content, and println appends a line separator after data.
     */
    public void writeFile(String filename, String data) throws FileNotFoundException {

        FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
        PrintWriter out = new PrintWriter(fos);

        out.println(data);
        out.close();
    }


    /**
     * The path is built and returned whether or not compression succeeded, and errors are only
     * printed. PNG is lossless, so the quality value 100 has no effect.
     */
    public String saveBitmap(Bitmap bitmap, String fileName) {
        String path = mContext.getCacheDir().getPath();

        File dir = new File(path);
        if (!dir.exists())
            dir.mkdir();

        File file = new File(path + "/" + fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getPath();
    }

    /**
     * Returns an empty string when the asset can't be opened or read.
     */
    public String readStringFromAsset(String fileName) {
        String returnString = "";

        AssetManager assetManager = mContext.getAssets();
        try {
            InputStream is = assetManager.open(fileName);
            returnString = convertStreamToString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * convert InputStream to String
     */
    public static String convertStreamToString(InputStream is) {
        // A null stream throws, while a read failure returns an empty string instead of an
        // exception.
        if (is != null) {
            StringBuilder sb;
            try {
                char[] buffer = new char[1024];
                sb = new StringBuilder();
                Reader reader = new InputStreamReader(is, "UTF-8");

                int n;
                // read returns -1 at end of stream, and a read of 0 chars appends nothing.
                while ((n = reader.read(buffer, 0, buffer.length)) >= 0) {
                    if (n > 0) {
                        sb.append(buffer, 0, n);
                    }
                }
                reader.close();

                return sb.toString();
            } catch (IOException e) {
                return "";
            }
        } else {
            throw new NullPointerException("InputStream is null!");
        }
    }

}

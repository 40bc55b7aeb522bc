/*
 * Provides static file helpers that mostly report failure through a null stream, a false result,
 * or an empty or partial string, and usually log the error. openOutputStream is the shared way to
 * open a file for writing, used by writeTextToFile and downloadFile. It falls back to building
 * parent folders through createParentDirectory and createDirectory. Both text readers append a
 * newline after every line, so any non-empty text they return ends with one.
 */
package com.growingio.plugin.rnsdk.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class FileUtil {

    /**
     * overwrite deletes an existing file first, append opens in append mode. On failure the parent
     * directories are created and the open retried once; returns null if that also fails.
     */
    public static FileOutputStream openOutputStream(String path, boolean overwrite, boolean append) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (file.exists() && overwrite) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file, append);
        } catch (Exception e) {
            // Retries the same delete-and-open steps once, after creating any parent folders that
            // the first open may have lacked.
            createParentDirectory(path);
            try {
                File file = new File(path);
                if (file.exists() && overwrite) {
                    file.delete();
                }
                fileOutputStream = new FileOutputStream(file, append);
            } catch (Exception retryException) {
                GioLogger.error("GIORN.RnVdsAgent", "GetFileOutputStreamFromFile异常", retryException);
                retryException.printStackTrace();
            }
        }
        return fileOutputStream;
    }

    public static String readAssetText(Context ctx, String fileName) {
        StringBuilder sb = new StringBuilder();

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(ctx.getAssets().open(fileName));

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                // Lines are rejoined with a newline, whatever line endings the source used.
                sb.append(line).append("\n");
            }

            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            // On failure, the text read so far is returned, which may be empty.
            GioLogger.error("GIORN.RnVdsAgent", "getFromAssets异常 fileName:" + fileName, e);
        }

        return sb.toString();
    }

    public static void writeText(String path, String content) {
       // With overwrite true and append false, any existing file is replaced.
       writeTextToFile(path, content, true, false);
    }

    public static void writeTextToFile(String path, String content, boolean overwrite, boolean append) {
        FileOutputStream fileOutputStream = openOutputStream(path, overwrite, append);
        if (fileOutputStream != null) {
            try {
                // Encodes the text with the platform default charset.
                fileOutputStream.write(content.getBytes());
            } catch (Exception e) {
                GioLogger.error("GIORN.RnVdsAgent", "保存文件异常" + path, e);
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    GioLogger.error("GIORN.RnVdsAgent", "保存文件异常" + path, e);
                }
            }
        }
    }

    public static boolean fileExists(String path) {
        if (ToastUtil.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    public static boolean createDirectory(String path) {
        if (ToastUtil.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        if (!folder.exists()) {
            // mkdirs also creates missing parent folders, and it returns false if the folder could
            // not be made.
            return folder.mkdirs();
        }
        return true;
    }

    public static boolean downloadFile(String url, String path) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new URL(url).openConnection().getInputStream();
            // The output is opened only after the connection succeeds, so a failed request leaves
            // any existing file alone. A null stream makes the write throw, and the catch turns
            // that into false.
            outputStream = openOutputStream(path, true, false);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through the copy returns false but leaves the partly written file
            // in place.
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return true;
    }

    public static boolean createParentDirectory(String path) {
        // For example, /data/app/x.txt gives the folder /data/app, and /x.txt gives an empty
        // folder path, which createDirectory rejects. A bare file name with no separator returns
        // false.
        int i = path.lastIndexOf(File.separator);
        if (i >= 0) {
            String folderPath = path.substring(0, i);
            return createDirectory(folderPath);
        }
        return false;
    }

    public static String readFileText(String path) {
        BufferedReader in = openReader(path);
        if (in == null) {
            // A missing file reads as an empty string, the same result as an empty file.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            GioLogger.error("GIORN.RnVdsAgent", "GetFileContent失败", e);
        } finally {
            close(in);
        }
        return sb.toString();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static BufferedReader openReader(String filePath) {
        try {
            File f = new File(filePath);
            // A missing file returns null without logging, and only errors while opening are
            // logged.
            if (f.exists()) {
                return new BufferedReader(new FileReader(f));
            }
        } catch (Exception ex) {
            GioLogger.error("GIORN.RnVdsAgent", "GetBufferedReader操作出错", ex);
        }
        return null;
    }

}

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
     * flag1 deletes an existing file first, flag2 opens in append mode. On failure the parent
     * directories are created and the open retried once; returns null if that also fails.
     */
    public static FileOutputStream openOutputStream(String path, boolean flag1, boolean flag2) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (file.exists() && flag1) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file, flag2);
        } catch (Exception localException1) {
            createParentDirectory(path);
            try {
                File localFile = new File(path);
                if ((localFile.exists()) && (flag1)) {
                    localFile.delete();
                }
                fileOutputStream = new FileOutputStream(localFile, flag2);
            } catch (Exception localException2) {
                GioLogger.error("GIORN.RnVdsAgent", "GetFileOutputStreamFromFile异常", localException2);
                localException2.printStackTrace();
            }
        }
        return fileOutputStream;
    }

    public static String readAssetText(Context ctx, String fileName) {
        StringBuilder sb = new StringBuilder();

        try {
            // The reader uses the platform default charset, and every line, including the last,
            // gets a trailing newline. On error the text read so far is returned.
            InputStreamReader inputStreamReader = new InputStreamReader(ctx.getAssets().open(fileName));

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str = "";

            while ((str = bufferedReader.readLine()) != null) {
                sb.append(str).append("\n");
            }

            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            GioLogger.error("GIORN.RnVdsAgent", "getFromAssets异常 fileName:" + fileName, e);
        }

        return sb.toString();
    }

    public static void writeText(String path, String content) {
       // Overwrites: any existing file is deleted and content written fresh.
       writeTextToFile(path, content, true, false);
    }

    public static void writeTextToFile(String path, String content, boolean overwrite, boolean append) {
        FileOutputStream fileOutputStream = openOutputStream(path, overwrite, append);
        if (fileOutputStream != null) {
            try {
                // Encodes with the platform default charset.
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
        File tempFile = new File(path);
        return tempFile.exists();
    }

    public static boolean createDirectory(String path) {
        if (ToastUtil.isEmpty(path)) {
            return false;
        }
        File tempFolder = new File(path);
        if (!tempFolder.exists()) {
            // Returns false if mkdirs fails, including when only some levels could be created.
            if (tempFolder.mkdirs()) {
                return true;
            }
            return false;
        }
        return true;
    }

    public static boolean downloadFile(String url, String path) {
        InputStream inputStream = null;
        FileOutputStream outputSteam = null;
        try {
            inputStream = new URL(url).openConnection().getInputStream();
            // openOutputStream can return null, which fails the write below and makes this method
            // return false.
            outputSteam = openOutputStream(path, true, false);
            int len = 0;
            byte[] temp = new byte[1024];
            while ((len = inputStream.read(temp)) != -1) {
                outputSteam.write(temp, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(inputStream);
            close(outputSteam);
        }
        return true;
    }

    public static boolean createParentDirectory(String path) {
        // A path without a separator has no parent to create, so false is returned.
        int i = path.lastIndexOf(File.separator);
        if (i >= 0) {
            String folderPath = path.substring(0, i);
            return createDirectory(folderPath);
        }
        return false;
    }

    public static String readFileText(String path) {
        BufferedReader in = openReader(path);
        // A missing file yields an empty string, the same as an empty file.
        if (in == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            String line = "";
            while ((line = in.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException localIOException) {
            GioLogger.error("GIORN.RnVdsAgent", "GetFileContent失败", localIOException);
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
            if (f.exists()) {
                return new BufferedReader(new FileReader(f));
            }
        } catch (Exception ex) {
            GioLogger.error("GIORN.RnVdsAgent", "GetBufferedReader操作出错", ex);
        }
        return null;
    }

}

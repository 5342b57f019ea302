package com.lanvavio.android.hk591new.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {

    public static String readString(final Context context, final String fileName) {
        String str = "";
        if ((context == null) || (TextUtils.isEmpty(fileName))) {
            return str;
        }
        InputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(inputStream);
                str = (String) objectInputStream.readObject();
            }
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static void writeString(final Context context, final String content, final String fileName) {
        // an empty content is not written
        if ((context == null) || (TextUtils.isEmpty(content))) {
            return;
        }
        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists())
                file.delete();
            outputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {

                }
            }

            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Reads and writes files in the app's private internal storage. It handles three formats: one
 * Category per text line, raw bytes, and Java-serialized objects. Reads open files through
 * Context.openFileInput. The byte and line writers instead build a path under getFilesDir, and the
 * object writer uses openFileOutput. Most I/O errors are logged and swallowed, so callers learn of
 * failure from the return value. Only readLines and readBytes let a missing file reach the caller
 * as FileNotFoundException.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import app.model.Category;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class FileUtils  {
    /**
     * Each line becomes a Category whose first constructor argument is the line text and whose
     * other two are null. This pairs with writeLines, which writes getDescription one per line. An
     * empty file yields an empty list. An IOException partway through returns the lines read so
     * far.
     */
    public static List<Category> readLines(Context context, String fileName) throws FileNotFoundException {
        List<Category> list = new ArrayList<Category>();

        FileInputStream fIn = null;
        BufferedReader reader = null;

        try {
            fIn = context.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(fIn));

            String aux = "";
            while ((aux = reader.readLine()) != null) {
                list.add(new Category(aux,null,null));
            }

        } catch (FileNotFoundException fileEx) {
            // Rethrown so the caller can tell a missing file apart from an empty one.
            throw fileEx;
        } catch (IOException ioEx) {
            Log.d("FileUtils", ioEx.getMessage(), ioEx);
        } finally {
            // Closing the reader already closes fIn, so the second close repeats it on the same
            // stream, which FileInputStream accepts.
            try {
                if (reader != null) {
                    reader.close();
                }

                if (fIn != null) {
                    fIn.close();
                }
            } catch (IOException ioEx) {
                Log.d("FileUtils", ioEx.getMessage(), ioEx);
            }
        }

        return list;
    }

    public static byte[] readBytes(Context context, String filename) throws FileNotFoundException {
        // Starts as a one-byte array, so an IOException during the read returns that single zero
        // byte rather than the bytes read so far.
        byte[] out = new byte[1];

        FileInputStream fIn = null;

        try {
            fIn = context.openFileInput(filename);

            ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
            // Reads one byte per call into a buffer that grows from 1024 bytes. read returns -1
            // only at end of stream.
            for (int a = fIn.read(); a != -1; a = fIn.read()) {
                buffer.append(a);
            }

            out = buffer.toByteArray();

        } catch (FileNotFoundException fileEx) {
            // sneakyThrow throws itself, and the throw keyword only satisfies the compiler. The
            // declared FileNotFoundException reaches the caller unchanged.
            throw sneakyThrow(fileEx);
        } catch (IOException ioEx) {
            Log.d("FileUtils", ioEx.getMessage(), ioEx);
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                }
            } catch (IOException ioEx) {
                Log.d("FileUtils", ioEx.getMessage(), ioEx);
            }
        }

        return out;
    }
    /**
     * Returns null on any failure, including a missing file, a corrupt stream or an unknown class.
     * A stored null therefore looks the same as a failure.
     */
    public static Object readObject(Context context, String filename) {
        Object out = null;

        FileInputStream fileIn = null;


        try {
            fileIn = context.openFileInput(filename);

            ObjectInputStream objIn = new ObjectInputStream(fileIn);

            try {
                out = objIn.readObject();
            } finally {
                // Both streams are closed even when readObject throws. The exception then lands in
                // the outer catch and the result is null.
                objIn.close();
                fileIn.close();
            }

        } catch (Exception ex) {
            Log.d("FileUtils", ex.getMessage(), ex);
            out = null;
        }

        return out;
    }
    /**
     * MODE_PRIVATE replaces any existing file. The result is true only when writeObject and both
     * closes all succeed, since a failing close also sets it back to false.
     */
    public static boolean writeObject(Context context, String filename, Object o) {
        boolean out = false;

        FileOutputStream fileOut = null;

        try {
            fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);

            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);

            try {
                objOut.writeObject(o);

                out = true;

            } finally {
                objOut.close();
                fileOut.close();
            }
        } catch (Exception ex) {
            Log.d("FileUtils", ex.getMessage(), ex);
            out = false;
        }

        return out;
    }
    /**
     * Returns the file's length afterwards, not a success flag. Comparing it with b.length tells
     * whether the whole array was written.
     */
    public static long writeBytes(Context context, String filename, byte[] b) {
        FileOutputStream filename_out = null;

        File file = new File(context.getFilesDir().getPath().toString() + "/" + filename);

        try {
            filename_out = new FileOutputStream(file);
            filename_out.write(b);

        } catch (FileNotFoundException fileEx) {
            Log.d("FileUtils", fileEx.getMessage(), fileEx);
        } catch (IOException ioEx) {
            Log.d("FileUtils", ioEx.getMessage(), ioEx);
        } finally {
            try {
                if (filename_out != null) {
                    filename_out.close();
                }
            } catch (IOException ioEx) {
                Log.d("FileUtils", ioEx.getMessage(), ioEx);
            }
        }

        return file.length();
    }
    public static long writeLines(Context context, String filename, List<Category> output) {
        FileWriter filename_out = null;
        BufferedWriter filename_writer = null;

        File file = new File(context.getFilesDir().getPath().toString() + "/" + filename);

        try {
            // Passing false truncates the file, so the list replaces earlier contents rather than
            // appending.
            filename_out = new FileWriter(file, false);
            filename_writer = new BufferedWriter(filename_out);

            for (Category item: output) {
                // A null description makes BufferedWriter.write throw NullPointerException. That
                // is not an IOException, so it leaves the method after the finally block closes
                // the streams.
                filename_writer.write(item.getDescription());
                filename_writer.newLine();
            }

            filename_writer.flush();
        } catch (FileNotFoundException fileEx) {
            Log.d("FileUtils", fileEx.getMessage(), fileEx);
        } catch (IOException ioEx) {
            Log.d("FileUtils", ioEx.getMessage(), ioEx);
        } finally {
            try {
                if (filename_writer != null) {
                    filename_writer.close();
                }

                // The FileWriter is already closed by the BufferedWriter's close, so this is a
                // repeat close.
                if (filename_out != null) {
                    filename_out.close();
                }
            } catch (IOException ioEx) {
                Log.d("FileUtils", ioEx.getMessage(), ioEx);
            }
        }

        return file.length();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

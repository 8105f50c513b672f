package gardevex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DataFileIOStuff {

/**
  * String form of temporary File name
  * @return a timestamped relative filename
  */
public static String old_tmpname() {
    String path = "tmp";
    // The name has only second resolution, so two calls within the same second produce the same
    // name.
    SimpleDateFormat hh = new SimpleDateFormat("MMddkkmmss");
    String tstamp = hh.format(new Date().getTime()) + "-" + path;
    return tstamp + ".tmp";
}

/** @return a uuid as a string */
public static String tmpname() {
    // A random UUID makes a name collision between calls unlikely.
    return UUID.randomUUID() + ".tmp";
}

/**
  * Object form of temporary File name
  * @return the named File, or a temp File set to delete at exit
  */
public static File createFile(String f) {
    if (f != null) {
        return new File(f);
    } else {
        // The file is relative to the working directory and is only deleted on normal JVM exit.
        f = tmpname();
        File file = new File(f);
        file.deleteOnExit();
        return file;
    }
}

public static DataOutputStream createOutputStream(File f) throws FileNotFoundException {
    FileOutputStream fos = new FileOutputStream(f);
    // The stream is buffered, so the caller must flush or close it or writes can be lost.
    BufferedOutputStream bos = new BufferedOutputStream(fos);
    return new DataOutputStream(bos);
}

public static DataInputStream createInputStream(File f) throws FileNotFoundException {
    FileInputStream fis = new FileInputStream(f);
    BufferedInputStream bis = new BufferedInputStream(fis);
    return new DataInputStream(bis);
}

/** @return x[ncols] */
public static double[] readDoubleArray(DataInputStream di, int ncols) throws IOException {
    double[] x = new double[ncols];
    for (int i=0; i<ncols; i++) {
        // readDouble throws EOFException if the stream ends before ncols values.
        x[i] = di.readDouble();
    }
    return x;
}

public static void writeDoubleArray(DataOutputStream dos, double[] x) throws IOException {
    for (int i=0; i<x.length; i++) {
        // No length is written, so the reader must already know ncols. Each value takes 8 bytes,
        // the layout readDouble expects.
        dos.writeDouble(x[i]);
    }
}

}

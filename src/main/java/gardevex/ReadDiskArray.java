/*
 * Opens the same kinds of files as ReadDiskArrayConditional, but takes its header from
 * HeaderDiskArray. On an unknown format or any open failure it ends the program through Errors
 * instead of throwing.
 */
package gardevex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

/**
 * a class to read a matrix from disk
 */
public class ReadDiskArray extends ReadDiskArrayConditional {
    public ReadDiskArray(String fname){
	H = new HeaderDiskArray(fname);
	LENGTH = H.dimensions()[0];
	FORMAT = H.format();
	// The stream is advanced by the header string's length so that reading starts at the data.
	int offset = H.header().length();
	try{
	    if(FORMAT.equalsIgnoreCase("double")){
		File fn =new File(fname);
		FileInputStream fis = new FileInputStream(fn);
		BufferedInputStream bis=new BufferedInputStream(fis);
		DIS =new DataInputStream(bis);
		DIS.skipBytes(offset);
	    }else if(FORMAT.equalsIgnoreCase("ascii")){
		BR = new BufferedReader(new FileReader(fname));
		BR.skip(offset);
	    }else{
		Errors.errexit("unknown format "+FORMAT);
	    }
	}catch(Exception E){
	    Errors.errexit(E, "Failed reading "+fname);
	}
    }

}

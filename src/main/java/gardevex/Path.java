package gardevex;

public class Path {
    public static String fix( String file_ ) {
        if (file_==null) return null;
        else return fix_cygdrive(file_);
    }

    /**
     * Maps "/cygdrive/c/dir" to "C:/dir": index 10 is the drive letter, and index 12 skips the
     * slash after it; "/cygdrive/c" alone gives "C:/". Mixed-case prefixes pass through unchanged.
     */
    private static String fix_cygdrive( String file_ ) {
        if ( ( file_.startsWith("/cygdrive/") ) || ( file_.startsWith("/CYGDRIVE/") ) ) {
            String key = file_.substring(Math.min(12, file_.length()));
            String drive = file_.substring(10,11).toUpperCase();
            return drive + ":" + "/" + key;
        } else return file_;
    }

    public static void main( String[] args ) {
        System.out.println(args[0]);
        System.out.println(fix(args[0]));
    }

}

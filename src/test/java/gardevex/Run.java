package gardevex;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: runs a program's main in a child JVM, in a working directory of the test's. */
final class Run {
  final int code;
  final String out;
  final String err;

  private Run(int code, String out, String err) {
    this.code = code; this.out = out; this.err = err;
  }

  static Run main(File dir, String program, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("gardevex." + program);
    for (String a : args) cmd.add(a);
    File out = File.createTempFile("out", ".txt");
    File err = File.createTempFile("err", ".txt");
    Process p = new ProcessBuilder(cmd).directory(dir)
      .redirectOutput(out).redirectError(err).start();
    if (!p.waitFor(120, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      throw new AssertionError(program + " did not end");
    }
    Run r = new Run(p.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
    out.delete();
    err.delete();
    return r;
  }

  /** The run must have ended well; its standard output is returned. */
  String ok() {
    if (code != 0) throw new AssertionError("exit " + code + "\n" + out + "\n" + err);
    return out;
  }
}

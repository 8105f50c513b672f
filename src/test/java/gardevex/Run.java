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

  /** the numbers in the text, as Mathematica.println writes them (2.5*10^-15 is one number) */
  static double[] nums(String text) {
    java.util.regex.Matcher m = java.util.regex.Pattern
      .compile("-?\\d+(\\.\\d+)?(E-?\\d+)?(\\*10\\^-?\\d+)?").matcher(text);
    List<Double> l = new ArrayList<Double>();
    while (m.find()) {
      String[] t = m.group().split("\\*10\\^");
      l.add(Double.parseDouble(t[0]) * (t.length > 1 ? Math.pow(10, Double.parseDouble(t[1])) : 1));
    }
    double[] r = new double[l.size()];
    for (int i = 0; i < r.length; i++) r[i] = l.get(i);
    return r;
  }

  /** the numbers on the first line that starts with tag */
  String line(String tag) {
    for (String l : out.split("\n")) if (l.startsWith(tag)) return l.substring(tag.length());
    throw new AssertionError("no line " + tag + " in\n" + out);
  }

  /** The run must have ended well; its standard output is returned. */
  String ok() {
    if (code != 0) throw new AssertionError("exit " + code + "\n" + out + "\n" + err);
    return out;
  }
}

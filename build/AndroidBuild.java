// Build helper run with the JDK's single-file launcher: java tools/AndroidBuild.java <command> ...
//   classes <aarDir> <outDir>          explode classes.jar + libs/*.jar of every <aarDir>/*.aar into <outDir>
//   res <aarDir> <outDir>              extract res/** and AndroidManifest.xml of every AAR into <outDir>/<aar-name>/
//   link <key=value>...                generate public.xml from given R$<type>.java, run aapt, write R.java files
//   select <srcDir> <outDir> <excludes> [includes]  copy the sources that the build takes: all but those matching
//                                      an exclude glob, unless an include glob takes them back (comma/space separated)
//   rewrite <srcDir> <outDir> [givenSrc] copy Java sources for javac, turning P.R$<type> into P.R.<type>
// The given R$<type>.java files may stand in several packages; each such package is an R package.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
  public static void main(String[] a) throws Exception {
    switch (a[0]) {
      case "classes" -> explodeClasses(Path.of(a[1]), Path.of(a[2]));
      case "res" -> extractRes(Path.of(a[1]), Path.of(a[2]));
      case "link" -> link(parseArgs(a));
      case "select" -> select(Path.of(a[1]), Path.of(a[2]), a.length > 3 ? a[3] : "", a.length > 4 ? a[4] : "");
      case "rewrite" -> rewriteTree(rPackages(Path.of(a.length > 3 ? a[3] : a[1])), Path.of(a[1]), Path.of(a[2]));
      default -> throw new IllegalArgumentException(a[0]);
    }
  }

  static List<Path> aars(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }

  static void explodeClasses(Path aarDir, Path out) throws IOException {
    for (Path aar : aars(aarDir)) {
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) {
              for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                String cn = c.getName();
                if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.matches("META-INF/[^/]*\\.(SF|RSA|DSA)")) continue;
                Path dst = out.resolve(cn).normalize();
                if (!dst.startsWith(out)) continue;
                Files.createDirectories(dst.getParent());
                Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING);
              }
            }
          }
        }
      }
    }
  }

  static void extractRes(Path aarDir, Path out) throws IOException {
    deleteTree(out);
    for (Path aar : aars(aarDir)) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path base = out.resolve(name);
      Set<String> ids = new TreeSet<>();
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory() || !(n.startsWith("res/") || n.equals("AndroidManifest.xml"))) continue;
          Path dst = base.resolve(n).normalize();
          if (!dst.startsWith(base)) continue;
          Files.createDirectories(dst.getParent());
          try (InputStream in = z.getInputStream(e)) {
            if (n.matches("res/values[^/]*/[^/]+\\.xml")) {
              Files.writeString(dst, aapt1Compat(new String(in.readAllBytes(), "UTF-8")));
            } else {
              Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING);
            }
          }
          if (n.startsWith("res/") && n.endsWith(".xml")) collectIds(Files.readString(dst), ids);
        }
      }
      if (!ids.isEmpty()) writeIds(base.resolve("res/values/aapt1_ids.xml"), ids);
    }
  }

  static final Pattern ID_REF = Pattern.compile("@\\+?id/([\\w.]+)");

  /** aapt 1 rejects @id/x used before the @+id/x that defines it (aapt 2 allows it): declare all ids up front. */
  static void collectIds(String xml, Set<String> ids) {
    Matcher m = ID_REF.matcher(xml);
    while (m.find()) ids.add(m.group(1));
  }

  static void writeIds(Path f, Set<String> ids) throws IOException {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.append("</resources>\n"));
  }

  /** Rewrites aapt2-only spellings in AAR values files into what aapt 1 accepts. */
  static String aapt1Compat(String xml) {
    // <id name="x"/>  ->  <item type="id" name="x"/>
    xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
    // <attr format="float" name="android:alpha"/> inside declare-styleable: aapt 1 takes it as a redefinition
    xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
    xml = xml.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
    return xml;
  }

  static Map<String, String> parseArgs(String[] a) {
    Map<String, String> m = new HashMap<>();
    for (int i = 1; i < a.length; i++) { int k = a[i].indexOf('='); m.put(a[i].substring(0, k), a[i].substring(k + 1)); }
    return m;
  }

  static final Pattern PKG = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);
  static final Pattern FIELD = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|-?\\d+)\\s*;");

  static final Pattern GIVEN_NAME = Pattern.compile("R\\$(\\w+)\\.java");

  /** The given R$<type>.java files anywhere under srcRoot. */
  static List<Path> givenFiles(Path srcRoot) throws IOException {
    if (!Files.isDirectory(srcRoot)) return List.of();
    try (Stream<Path> s = Files.walk(srcRoot)) {
      return s.filter(p -> GIVEN_NAME.matcher(p.getFileName().toString()).matches()).sorted().collect(Collectors.toList());
    }
  }

  static String packageOf(String src) {
    Matcher pm = PKG.matcher(src);
    return pm.find() ? pm.group(1) : "";
  }

  /** The packages that hold given R$<type>.java files. */
  static Set<String> rPackages(Path srcRoot) throws IOException {
    Set<String> pkgs = new TreeSet<>();
    for (Path f : givenFiles(srcRoot)) pkgs.add(packageOf(Files.readString(f)));
    return pkgs;
  }

  /** type -> (name -> id) read from the R$<type>.java files shipped in the sources, all packages merged. */
  static Map<String, LinkedHashMap<String, Integer>> readGiven(Path srcRoot) throws IOException {
    Map<String, LinkedHashMap<String, Integer>> given = new TreeMap<>();
    List<String> clash = new ArrayList<>();
    for (Path f : givenFiles(srcRoot)) {
      Matcher fm = GIVEN_NAME.matcher(f.getFileName().toString());
      fm.matches();
      String src = Files.readString(f);
      LinkedHashMap<String, Integer> ids = given.computeIfAbsent(fm.group(1), k -> new LinkedHashMap<>());
      Matcher m = FIELD.matcher(src);
      while (m.find()) {
        Integer old = ids.put(m.group(1), Integer.decode(m.group(2)).intValue());
        if (old != null && old.intValue() != Integer.decode(m.group(2)).intValue()) clash.add(fm.group(1) + "/" + m.group(1) + " in " + f);
      }
    }
    if (!clash.isEmpty()) throw new IllegalStateException("packages disagree on ids: " + clash);
    return given;
  }

  static final Pattern VALUE_RES = Pattern.compile("<(\\w[\\w-]*)\\s[^>]*?name=\"([\\w.]+)\"[^>]*>");
  static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");

  /** type -> names of the resources that the res dirs hold (files and values). */
  static Map<String, Set<String>> existing(List<Path> resDirs) throws IOException {
    Map<String, Set<String>> have = new HashMap<>();
    for (Path res : resDirs) {
      if (!Files.isDirectory(res)) continue;
      try (Stream<Path> dirs = Files.list(res)) {
        for (Path d : dirs.collect(Collectors.toList())) {
          String type = d.getFileName().toString().replaceFirst("-.*", "");
          try (Stream<Path> fs = Files.list(d)) {
            for (Path f : fs.collect(Collectors.toList())) {
              String n = f.getFileName().toString();
              if (!type.equals("values")) { have.computeIfAbsent(type, k -> new HashSet<>()).add(n.replaceFirst("\\..*", "")); continue; }
              Matcher m = VALUE_RES.matcher(Files.readString(f));
              while (m.find()) {
                String tag = m.group(1), t = tag;
                if (tag.equals("item")) { Matcher tm = ITEM_TYPE.matcher(m.group()); if (!tm.find()) continue; t = tm.group(1); }
                else if (tag.endsWith("-array")) t = "array";
                else if (tag.equals("public") || tag.equals("declare-styleable") || tag.equals("eat-comment")) continue;
                have.computeIfAbsent(t, k -> new HashSet<>()).add(m.group(2));
              }
            }
          }
        }
      }
    }
    return have;
  }

  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : s.collect(Collectors.toList())) {
        Path d = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(d);
        else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }

  static void link(Map<String, String> o) throws Exception {
    String pkg = o.get("package");
    Path manifest = Path.of(o.get("manifest")), appRes = Path.of(o.get("res")), out = Path.of(o.get("out"));
    Path aarRes = Path.of(o.get("aarRes")), givenSrc = Path.of(o.get("givenSrc"));
    String aapt = o.getOrDefault("aapt", "aapt");
    String framework = o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");

    // 1. app res + generated public.xml pinning the ids of the shipped R$<type>.java files;
    //    a name with no resource is pinned only for ids (which public.xml declares itself)
    Map<String, LinkedHashMap<String, Integer>> given = readGiven(givenSrc);
    Path res = out.resolve("res");
    deleteTree(res);
    copyTree(appRes, res);
    List<Path> resDirs = new ArrayList<>(List.of(res));
    try (Stream<Path> s = Files.isDirectory(aarRes) ? Files.list(aarRes) : Stream.empty()) {
      s.sorted().forEach(lib -> resDirs.add(lib.resolve("res")));
    }
    Map<String, Set<String>> have = existing(resDirs);
    for (var t : given.entrySet())
      if (!t.getKey().equals("id")) t.getValue().keySet().removeIf(name -> have.getOrDefault(t.getKey(), Set.of()).stream().noneMatch(x -> x.replace('.', '_').equals(name)));
    // aapt 1 must give attr the first type byte (0x01): a given type in that slot (anim) can't be pinned.
    // No code reads those ids; aapt numbers that type itself.
    given.values().removeIf(ids -> ids.values().stream().anyMatch(id -> ((id >> 16) & 0xff) == 1));
    StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    // aapt 1 checks <public> before it sees layouts' @+id/..., so ids are also declared here
    given.getOrDefault("id", new LinkedHashMap<>()).keySet().forEach(name ->
        pub.append(String.format("  <item type=\"id\" name=\"%s\"/>\n", name)));
    given.forEach((type, ids) -> ids.forEach((name, id) ->
        pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type,
            have.getOrDefault(type, Set.of()).stream().filter(x -> x.replace('.', '_').equals(name)).findFirst().orElse(name), id))));
    pub.append("</resources>\n");
    Files.createDirectories(res.resolve("values"));
    Files.writeString(res.resolve("values/public_generated.xml"), pub);

    // 2. library res dirs and packages
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework, "-S", res.toString()));
    List<String> libPkgs = new ArrayList<>();
    Pattern mp = Pattern.compile("package=\"([\\w.]+)\"");
    try (Stream<Path> s = Files.isDirectory(aarRes) ? Files.list(aarRes) : Stream.empty()) {
      for (Path lib : s.sorted().collect(Collectors.toList())) {
        if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        Path m = lib.resolve("AndroidManifest.xml");
        if (Files.exists(m)) {
          Matcher mm = mp.matcher(Files.readString(m));
          if (mm.find() && !mm.group(1).equals(pkg) && !libPkgs.contains(mm.group(1))) libPkgs.add(mm.group(1));
        }
      }
    }
    for (String p : rPackages(givenSrc)) if (!p.equals(pkg) && !libPkgs.contains(p)) libPkgs.add(p);
    for (String p : o.getOrDefault("extraPackages", "").split("[,:\\s]+")) if (!p.isEmpty() && !libPkgs.contains(p)) libPkgs.add(p);
    if (!libPkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", libPkgs)); }
    Path rDir = out.resolve("r");
    deleteTree(rDir);
    Files.createDirectories(rDir);
    cmd.addAll(List.of("-J", rDir.toString(), "-F", out.resolve("resources.ap_").toString()));
    if (o.containsKey("extra")) cmd.addAll(Arrays.asList(o.get("extra").trim().split("\\s+")));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) {
      System.err.println("aapt failed: " + String.join(" ", cmd));
      System.exit(1);
    }

    // 3. the generated R must give the shipped names the shipped values
    String r = Files.readString(rDir.resolve(pkg.replace('.', '/')).resolve("R.java"));
    List<String> bad = new ArrayList<>();
    for (var t : given.entrySet()) {
      Matcher cm = Pattern.compile("(?s)public static final class " + t.getKey() + " \\{(.*?)\\n\\s*\\}").matcher(r);
      Map<String, Integer> generated = new HashMap<>();
      if (cm.find()) {
        Matcher fm = FIELD.matcher(cm.group(1));
        while (fm.find()) generated.put(fm.group(1), Integer.decode(fm.group(2)));
      }
      t.getValue().forEach((name, id) -> {
        Integer g = generated.get(name);
        if (g == null || g.intValue() != id) bad.add(t.getKey() + "/" + name + " shipped 0x" + Integer.toHexString(id) + " aapt " + (g == null ? "none" : "0x" + Integer.toHexString(g)));
      });
    }
    if (!bad.isEmpty()) {
      System.err.println("resource ids differ from the shipped R$ files: " + bad);
      System.exit(1);
    }
  }

  // ---- javac copy of the Java sources --------------------------------------------------------
  // javac cannot name a nested class by its binary name (R$id), and a top-level class R$id cannot
  // coexist with the nested R.id that Kotlin needs. So javac compiles a copy of the Java sources in
  // which references to <pkg>.R$<type> are spelled <pkg>.R.<type>; the shipped R$*.java of <pkg>
  // are left out (aapt's R.java, with the same ids via public.xml, replaces them).
  static void rewriteTree(Set<String> rPkgs, Path src, Path out) throws IOException {
    deleteTree(out);
    if (!Files.isDirectory(src)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) { files = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()); }
    for (Path f : files) {
      String java = Files.readString(f);
      if (GIVEN_NAME.matcher(f.getFileName().toString()).matches() && rPkgs.contains(packageOf(java))) continue;
      Path dst = out.resolve(src.relativize(f).toString());
      Files.createDirectories(dst.getParent());
      Files.writeString(dst, rewrite(rPkgs, java));
    }
  }

  /** Copies the sources the build takes: every file under src but those matching an exclude glob, and the given R$ files. */
  static List<PathMatcher> globs(String list) {
    List<PathMatcher> ms = new ArrayList<>();
    for (String g : list.trim().split("[,\\s]+")) if (!g.isEmpty()) ms.add(FileSystems.getDefault().getPathMatcher("glob:" + g));
    return ms;
  }

  static void select(Path src, Path out, String excludes, String includes) throws IOException {
    deleteTree(out);
    List<PathMatcher> ex = globs(excludes), in = globs(includes);
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
    for (Path f : files) {
      Path rel = src.relativize(f);
      if (GIVEN_NAME.matcher(f.getFileName().toString()).matches() || (ex.stream().anyMatch(m -> m.matches(rel)) && in.stream().noneMatch(m -> m.matches(rel)))) continue;
      Path dst = out.resolve(rel.toString());
      Files.createDirectories(dst.getParent());
      Files.copy(f, dst);
    }
  }

  static final Pattern R_IMPORT = Pattern.compile("import\\s+([\\w.]+)\\.R\\$([a-z]\\w*)\\s*;");

  static String rewrite(Set<String> rPkgs, String java) {
    String filePkg = packageOf(java), pkg = filePkg;
    // import P.R$type;  ->  unqualified R$type below means P.R.type
    Map<String, String> imported = new HashMap<>();
    for (Matcher im = R_IMPORT.matcher(java); im.find(); ) imported.put(im.group(2), im.group(1));
    if (rPkgs.contains(filePkg)) for (String t : List.of("anim", "animator", "array", "attr", "bool", "color", "dimen", "drawable", "font",
        "id", "integer", "interpolator", "layout", "menu", "mipmap", "plurals", "raw", "string", "style", "styleable", "xml"))
      imported.putIfAbsent(t, pkg);
    StringBuilder out = new StringBuilder(java.length());
    StringBuilder code = new StringBuilder();
    int i = 0, n = java.length();
    while (i < n) {
      char c = java.charAt(i);
      int end = -1;
      if (c == '/' && i + 1 < n && java.charAt(i + 1) == '/') end = java.indexOf('\n', i); 
      else if (c == '/' && i + 1 < n && java.charAt(i + 1) == '*') { end = java.indexOf("*/", i + 2); if (end >= 0) end += 2; }
      else if (c == '"' && java.startsWith("\"\"\"", i)) { end = java.indexOf("\"\"\"", i + 3); if (end >= 0) end += 3; }
      else if (c == '"' || c == '\'') {
        int j = i + 1;
        while (j < n && java.charAt(j) != c && java.charAt(j) != '\n') j += java.charAt(j) == '\\' ? 2 : 1;
        end = Math.min(j + 1, n);
      }
      if (end == -1 && (c == '/' || c == '"' || c == '\'') && (c != '/' || (i + 1 < n && (java.charAt(i + 1) == '/' || java.charAt(i + 1) == '*')))) end = n;
      if (end >= 0) {  // comment or literal: copied unchanged
        out.append(rewriteCode(code.toString(), imported)); code.setLength(0);
        out.append(java, i, end); i = end;
      } else { code.append(c); i++; }
    }
    out.append(rewriteCode(code.toString(), imported));
    return out.toString();
  }

  static String rewriteCode(String code, Map<String, String> imported) {
    // import P.R$id;  ->  removed (line kept); the uses become fully qualified
    code = R_IMPORT.matcher(code).replaceAll("");
    // P.R$id  ->  P.R.id
    code = code.replaceAll("(?<![\\w$.])((?:[A-Za-z_]\\w*\\.)+)R\\$([a-z]\\w*)", "$1R.$2");
    // R$id  ->  P.R.id, where P is the imported one (or this file's package, if it is the app's)
    Matcher m = Pattern.compile("(?<![\\w$.])R\\$([a-z]\\w*)").matcher(code);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String p = imported.get(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(p == null ? m.group() : p + ".R." + m.group(1)));
    }
    code = m.appendTail(sb).toString();
    return code;
  }
}

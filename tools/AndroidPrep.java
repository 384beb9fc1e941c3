/*
 * Prepares Android AAR dependencies and resources so plain JVM tools can compile and test an
 * Android app. The main method reads key=value arguments and unpacks every AAR. It merges the
 * classes into one output directory, optionally rewriting support-library type names in class
 * files and res XML. It then rewrites the AARs' res/ XML into a form aapt1 accepts, runs aapt once
 * over the app and all libraries, and turns the resulting symbol table into trimmed R classes per
 * library package. The helpers share the macro map and the framework attr and color sets, which
 * must be collected before aapt1Compat runs.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Run by the Maven build (exec-maven-plugin, phase generate-sources) as a JDK single-file program:
 *   java tools/AndroidPrep.java key=value ...
 * 1. unzips every AAR found in aars= (copied there by maven-dependency-plugin:copy-dependencies)
 *    to unpacked=/NAME/ and puts the classes of its classes.jar and libs/*.jar into classes=
 *    (target/classes, which is on the javac, kotlinc and surefire class paths);
 *    (jetifier=: the classes and res XML of support-library AARs are rewritten to androidx names first);
 * 2. rewrites the unpacked AAR res/ copies that aapt1 rejects (aapt1Compat), then runs Debian's aapt on
 *    the app's res/ plus every AAR's res/ (and the app's and the AARs' assets/): R.java for the app
 *    package into r=, the compiled resources (resources.arsc + binary manifest + assets) into apk=;
 * 3. writes R.java into r= for every AAR package that has symbols: the symbols of that AAR's R.txt,
 *    with the ids of the app's table;
 * 4. writes Robolectric's com/android/tools/test_config.properties into testconfig=.
 */
public class AndroidPrep {
  public static void main(String[] args) throws Exception {
    Map<String, String> a = new HashMap<>();
    // Every argument must contain '='. Only the first '=' splits it, so a value may itself contain
    // '='; an argument without one makes substring throw.
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path aars = Paths.get(a.get("aars")), unpacked = Paths.get(a.get("unpacked"));
    Path classes = Paths.get(a.get("classes")), rDir = Paths.get(a.get("r")), apk = Paths.get(a.get("apk"));
    Path manifest = Paths.get(a.get("manifest")), res = Paths.get(a.get("res"));
    Files.createDirectories(classes);
    Files.createDirectories(rDir);

    List<Path> aarFiles = new ArrayList<>();
    if (Files.isDirectory(aars)) {
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) { ds.forEach(aarFiles::add); }
    }
    // Sorting fixes the order of unpacking, of the -S and -A directories and of the packages map,
    // so later AARs overwrite earlier classes in a repeatable way.
    Collections.sort(aarFiles);
    List<String> libRes = new ArrayList<>();
    Map<String, List<Path>> packages = new LinkedHashMap<>(); // AAR package -> its R.txt files (null: none)
    List<Path> dirs = new ArrayList<>();
    // jetifier= (jetifier-core's jar): its android.support -> androidx type map, applied like Gradle's
    // android.enableJetifier to the classes and res XML of every AAR that is not androidx or material itself
    Map<String, String> jetifier = a.containsKey("jetifier") ? jetifierMap(Paths.get(a.get("jetifier"))) : null;
    int jetified = 0;
    for (Path aar : aarFiles) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = unpacked.resolve(name);
      dirs.add(dir);
      // native code (jni/, prefab/: react-android has 410 MB of it) is of no use on the JVM
      unzip(aar, dir, n -> n.startsWith("jni/") || n.startsWith("prefab/"), null);
      // AARs whose file name starts with androidx. or com.google.android.material. are left
      // untouched even when a jetifier map is given.
      Map<String, String> jet = jetifier != null && !name.startsWith("androidx.")
          && !name.startsWith("com.google.android.material.") ? jetifier : null;
      int[] changed = {0};
      // All AARs unzip into the same classes directory, so a class present in two jars ends up as
      // the copy from the later AAR.
      if (Files.exists(dir.resolve("classes.jar"))) changed[0] += unzip(dir.resolve("classes.jar"), classes, NOT_MANIFEST, jet);
      Path libs = dir.resolve("libs");
      if (Files.isDirectory(libs)) {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
          for (Path j : ds) changed[0] += unzip(j, classes, NOT_MANIFEST, jet);
        }
      }
      if (jet != null && Files.isDirectory(dir.resolve("res"))) {
        try (var st = Files.walk(dir.resolve("res"))) {
          // Only .xml files under res/ are rewritten, as plain text with the same jetify used for
          // class strings.
          for (Path x : (Iterable<Path>) st.filter(f -> f.toString().endsWith(".xml"))::iterator) {
            String s = Files.readString(x), t = jetify(s, jet);
            if (!t.equals(s)) { Files.writeString(x, t); changed[0]++; }
          }
        }
      }
      if (changed[0] > 0) { jetified++; System.out.println("AndroidPrep: jetified " + changed[0] + " files of " + name); }
    }
    // aapt2-only <macro> resources: collected over all AARs first, then inlined where referenced
    Map<String, String> macros = new HashMap<>();
    // All macros are gathered before any rewriting, because a reference in one AAR may name a
    // macro defined in another.
    for (Path dir : dirs) collectMacros(dir.resolve("res"), macros);
    Set<String> fwAttrs = null, fwColors = null;
    String appPackage = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
        .getDocumentElement().getAttribute("package");
    for (Path dir : dirs) {
      Path r = dir.resolve("res");
      // Empty or missing res/ directories are neither rewritten nor passed to aapt.
      if (Files.isDirectory(r) && r.toFile().list().length > 0) {
        // The framework names are loaded once, and only if some AAR has resources, since each call
        // runs an aapt dump of the framework.
        if (fwAttrs == null) {
          fwAttrs = frameworkNames(a.getOrDefault("aapt", "aapt"), a.get("framework"), "attr");
          fwColors = frameworkNames(a.getOrDefault("aapt", "aapt"), a.get("framework"), "color");
        }
        aapt1Compat(r, fwAttrs, fwColors, macros);
        libRes.add(r.toString());
      }
      Path m = dir.resolve("AndroidManifest.xml"), rTxt = dir.resolve("R.txt");
      // A missing R.txt counts as having symbols; an empty R.txt means the AAR needs no R class.
      boolean hasSymbols = !Files.exists(rTxt) || Files.size(rTxt) > 0; // only those need an R class
      if (hasSymbols && Files.exists(m)) {
        String pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m.toFile())
            .getDocumentElement().getAttribute("package");
        // A package equal to the app's is skipped because aapt's -J already writes that R class.
        if (!pkg.isEmpty() && !pkg.equals(appPackage)) {
          if (!packages.containsKey(pkg)) packages.put(pkg, new ArrayList<>());
          // Null marks a package that gets the whole app table. Once set it stays null, because
          // later R.txt files are only added to a non-null list.
          if (!Files.exists(rTxt)) packages.put(pkg, null); // no R.txt: all symbols
          else if (packages.get(pkg) != null) packages.get(pkg).add(rTxt);
        }
      }
    }

    // The app's res/ comes first and the AAR directories follow as overlays; --auto-add-overlay
    // lets those overlays add resources the app does not define.
    List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"),
        "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", a.get("framework"),
        "-J", rDir.toString(), "-F", apk.toString(), "-S", res.toString()));
    for (String r : libRes) { cmd.add("-S"); cmd.add(r); }
    if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) {
      cmd.add("-A"); cmd.add(a.get("assets"));
    }
    // AAR assets too (threetenabp's TZDB.dat): aapt1 takes -A more than once; on a clash the first one wins
    // (with a warning), so the app's own assets come first
    for (Path dir : dirs) {
      Path as = dir.resolve("assets");
      if (Files.isDirectory(as) && as.toFile().list().length > 0) { cmd.add("-A"); cmd.add(as.toString()); }
    }
    // R.java for the app package from aapt (-J); the app's symbol table (R.txt) for the AAR packages below
    Path symbols = unpacked.resolve("_app-symbols");
    Files.createDirectories(symbols);
    cmd.add("--output-text-symbols"); cmd.add(symbols.toString());
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    // A non-zero exit aborts the build with the full command line, and aapt's own output is
    // already in the log through inheritIO.
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // An R class for every AAR package, as AGP makes it: only the symbols of the AAR's own R.txt (its
    // resources and its dependencies'), with the app's ids. (aapt's --extra-packages would copy all
    // ~47k symbols into each of the ~37 packages: 95 MB of R.java and half a minute of javac.)
    Map<String, String> appSymbols = new LinkedHashMap<>();
    // R.txt lines read "int TYPE NAME VALUE" or "int[] styleable NAME { ... }". The key "TYPE
    // NAME" (for example "string app_name") lets an AAR's line be matched to the app's line with
    // the final id.
    for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
      String[] f = line.split(" ", 4);
      if (f.length == 4) appSymbols.put(f[1] + " " + f[2], line);
    }
    int missing = 0;
    for (var e : packages.entrySet()) {
      // A package without an R.txt gets every app symbol. Otherwise a LinkedHashSet drops lines
      // repeated across several R.txt files of one package while keeping their order.
      Collection<String> lines = e.getValue() == null ? appSymbols.values() : new LinkedHashSet<>();
      if (e.getValue() != null) {
        for (Path rTxt : e.getValue()) {
          for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String have = appSymbols.get(f[1] + " " + f[2]);
            // Only the app's line is used, so the AAR's own placeholder value never reaches
            // R.java. Symbols absent from the app table are only counted for the summary.
            if (have != null) lines.add(have); else missing++;
          }
        }
      }
      writeR(rDir, e.getKey(), lines);
    }
    // rpackages=: the app's other R packages (its modules' R classes that the code imports): the symbols that
    // the app's own res/ defines, with the app's ids
    Set<String> own = ownSymbols(res);
    List<String> ownLines = new ArrayList<>();
    for (var e : appSymbols.entrySet()) {
      String[] k = e.getKey().split(" ", 2);
      // For a styleable "Foo", its index fields such as "styleable Foo_bar" are also kept:
      // substring(10) strips the "styleable " prefix, leaving "Foo" to match against "Foo_".
      if (own.contains(e.getKey()) || k[0].equals("styleable") && own.stream().anyMatch(o -> o.startsWith("styleable ") && k[1].startsWith(o.substring(10) + "_"))) ownLines.add(e.getValue());
    }
    // With rpackages unset, split yields one empty string, which isBlank skips.
    for (String pkg : a.getOrDefault("rpackages", "").split(",")) if (!pkg.isBlank()) writeR(rDir, pkg.trim(), ownLines);
    // The +1 counts the app package, whose R.java aapt wrote.
    System.out.println("AndroidPrep: " + aarFiles.size() + " AARs (" + jetified + " jetified), " + libRes.size()
        + " with res, R.java for " + (packages.size() + 1) + " packages"
        + (missing > 0 ? " (" + missing + " R.txt symbols of AARs not in the app's table, left out)" : "")
        + " -> " + apk);

    // Absolute paths are stored so Robolectric finds the manifest and resource apk whatever the
    // working directory of the test run.
    if (a.containsKey("testconfig")) {
      Path tc = Paths.get(a.get("testconfig"), "com/android/tools/test_config.properties");
      Files.createDirectories(tc.getParent());
      Properties props = new Properties();
      props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
      props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
      try (OutputStream o = Files.newOutputStream(tc)) { props.store(o, "written by tools/AndroidPrep.java"); }
    }
  }

  /** "TYPE NAME" of every resource that a res/ folder defines (files, values, @+id), as R.txt names them. */
  static Set<String> ownSymbols(Path res) throws Exception {
    // Each key has the form "TYPE NAME", the same as the second and third fields of an R.txt line.
    // A missing res/ yields an empty set.
    Set<String> out = new HashSet<>();
    if (!Files.isDirectory(res)) return out;
    java.util.regex.Pattern newId = java.util.regex.Pattern.compile("@\\+id/([\\w.]+)");
    try (var st = Files.walk(res)) {
      for (Path f : (Iterable<Path>) st.filter(Files::isRegularFile)::iterator) {
        // The type comes from the directory without qualifiers: "drawable-hdpi" gives "drawable".
        // The name is cut at the first dot, so "ic_x.9.png" gives "ic_x".
        String type = f.getParent().getFileName().toString().replaceFirst("-.*", "");
        String name = f.getFileName().toString().replaceFirst("\\..*", "");
        if (!type.equals("values")) out.add(type + " " + name);
        if (!f.toString().endsWith(".xml")) continue;
        String s = Files.readString(f);
        // Dots in id names become underscores, as in the R field names.
        for (var m = newId.matcher(s); m.find(); ) out.add("id " + m.group(1).replace('.', '_'));
        if (!type.equals("values")) continue;
        var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
        var nodes = doc.getDocumentElement().getChildNodes();
        // Only direct children of the root element are read, so nested items such as style entries
        // add no symbols.
        for (int i = 0; i < nodes.getLength(); i++) {
          if (!(nodes.item(i) instanceof org.w3c.dom.Element)) continue;
          var el = (org.w3c.dom.Element) nodes.item(i);
          String tag = el.getTagName(), n = el.getAttribute("name").replace('.', '_');
          // An <item> takes its type from its type attribute; typed arrays stay under their tag
          // name "array".
          String t = switch (tag) {
            case "item" -> el.getAttribute("type");
            case "string-array", "integer-array" -> "array";
            case "declare-styleable" -> "styleable";
            default -> tag;
          };
          out.add(t + " " + n);
          if (tag.equals("declare-styleable")) {
            var attrs = el.getElementsByTagName("attr");
            for (int j = 0; j < attrs.getLength(); j++) {
              String an = ((org.w3c.dom.Element) attrs.item(j)).getAttribute("name");
              // Attributes in the android: namespace belong to the framework, so only the
              // styleable's own attrs are added.
              if (!an.startsWith("android:")) out.add("attr " + an);
            }
          }
        }
      }
    }
    return out;
  }

  /** Writes PKG/R.java with the given R.txt lines ("int TYPE NAME VALUE", "int[] styleable NAME { ... }"). */
  static void writeR(Path rDir, String pkg, Collection<String> lines) throws IOException {
    // A TreeMap sorts the inner classes by type name, while lines within one type keep their input
    // order.
    Map<String, StringBuilder> byType = new TreeMap<>();
    for (String l : lines) {
      // The split limit of 4 keeps a styleable array value with its spaces in f[3]. For example,
      // "int[] styleable Foo { 0x1, 0x2 }" becomes "public static final int[] Foo = { 0x1, 0x2
      // };".
      String[] f = l.split(" ", 4);
      byType.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static final ").append(f[0])
          .append(' ').append(f[2]).append(" = ").append(f[3].trim()).append(";\n");
    }
    StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrep.java from the AAR's R.txt */\n")
        .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (var e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey())
          .append("() {}\n").append(e.getValue()).append("  }\n");
    }
    Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.append("}\n").toString());
  }

  /**
   * AARs are built for aapt2 and a newer android.jar; rewrite what Debian's aapt (aapt1, API 29
   * framework-res) rejects:
   * - the <id name=".."/> shorthand -> <item type="id" .../>;
   * - <macro name="m">v</macro> (aapt2 only): dropped, every @macro/m reference replaced by v;
   * - android: attributes that API 29 does not know (e.g. android:lStar): declared in a styleable ->
   *   app attr "android_X" (so R.styleable.Foo_android_X still exists), set in a style or an XML
   *   file -> dropped;
   * - a framework attr re-declared with a format inside a styleable (<attr format=".." name="android:X"/>)
   *   -> the plain reference <attr name="android:X"/>;
   * - @android:color/system_{accent,neutral}{1,2,3}_N (API 31 dynamic palette, in values-v31, color-v31)
   *   -> a fixed gray of that tone (N=0 white ... N=1000 black): a device derives them from the wallpaper;
   * - <dimen name="x">30%</dimen> (aapt2 takes a fraction there) -> <item type="dimen" format="fraction">;
   * - @id/x in a layout (etc.) before the @+id/x that defines it (aapt2 resolves that) -> @+id/x.
   */
  static void aapt1Compat(Path res, Set<String> fwAttrs, Set<String> fwColors, Map<String, String> macros) throws IOException {
    // The rules listed above are applied in a fixed order per file, and a file is written back
    // only if its text changed.
    List<Path> xmls = new ArrayList<>();
    try (var s = Files.walk(res)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(xmls::add); }
    for (Path x : xmls) {
      boolean values = x.getParent().getFileName().toString().startsWith("values");
      String s = Files.readString(x), t = s;
      // Up to five passes resolve macros that name other macros. An undefined macro aborts the
      // build instead of leaving a reference aapt would reject.
      for (int i = 0; i < 5 && t.contains("@macro/"); i++) { // a macro's value may name another macro
        t = MACRO_REF.matcher(t).replaceAll(r -> {
          String v = macros.get(r.group(1));
          if (v == null) throw new IllegalStateException("undefined @macro/" + r.group(1) + " in " + x);
          return java.util.regex.Matcher.quoteReplacement(v);
        });
      }
      // Only colors missing from the framework are replaced. The tone N maps to 2.55 × (100 −
      // N/10): N=500 gives 127.5, rounded to 128 = 0x80, so #ff808080. N=0 gives #ffffffff and
      // N=1000 gives #ff000000.
      t = replace(t, "@android:color/(system_(?:accent|neutral)[123]_\\d+)\\b", fwColors, null, m -> String.format(
          "#ff%1$02x%1$02x%1$02x", Math.round(2.55f * (100 - Integer.parseInt(m.replaceAll(".*_", "")) / 10f))));
      if (values) {
        // Definitions are removed only after every reference in this file was inlined from the
        // collected map.
        t = MACRO_DEF.matcher(t).replaceAll("");
        t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[\\d.]+%p?)\\s*</dimen>",
            "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
        // A known framework attr keeps only its name, while an unknown one becomes an app attr
        // with a broad format. This runs before the item removal below, which only matches <item>
        // tags.
        t = replace(t, "<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:(\\w+)\"(?:\\s+format=\"[^\"]*\")?\\s*/>", fwAttrs,
            m -> "<attr name=\"android:" + m + "\"/>",
            m -> "<attr name=\"android_" + m + "\" format=\"reference|string|integer|float|color|boolean|dimension|fraction\"/>");
        // Style items that set an android: attr the framework lacks are dropped with their value.
        t = replace(t, "<item\\s+name=\"android:(\\w+)\"\\s*>[^<]*</item>", fwAttrs, m -> "");
      } else {
        // Outside values/, every android: attribute the framework lacks is removed together with
        // its leading whitespace.
        t = replace(t, "\\sandroid:(\\w+)=\"[^\"]*\"", fwAttrs, m -> "");
        // Every @id/ reference becomes @+id/, which aapt accepts even where the id is already
        // defined.
        t = t.replaceAll("=\"@id/", "=\"@+id/");
      }
      if (!t.equals(s)) Files.writeString(x, t);
    }
  }

  static final java.util.regex.Pattern MACRO_DEF =
      java.util.regex.Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
  static final java.util.regex.Pattern MACRO_REF = java.util.regex.Pattern.compile("@macro/([\\w.]+)");

  /** <macro name="n">v</macro> in values*.xml -> macros(n, v). */
  static void collectMacros(Path res, Map<String, String> macros) throws IOException {
    if (!Files.isDirectory(res)) return;
    List<Path> xmls = new ArrayList<>();
    try (var s = Files.walk(res)) {
      s.filter(f -> f.toString().endsWith(".xml") && f.getParent().getFileName().toString().startsWith("values"))
          .forEach(xmls::add);
    }
    for (Path x : xmls) {
      var m = MACRO_DEF.matcher(Files.readString(x));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
  }

  /** Replaces matches of re whose group 1 (an android attr name) is not in known. */
  static String replace(String s, String re, Set<String> known, java.util.function.Function<String, String> f) {
    return replace(s, re, known, null, f);
  }

  /** As above; a match whose attr is known is replaced by ifKnown (kept as it is when ifKnown is null). */
  static String replace(String s, String re, Set<String> known, java.util.function.Function<String, String> ifKnown,
      java.util.function.Function<String, String> f) {
    // The pattern's group 1 must be the name that is looked up in known.
    var m = java.util.regex.Pattern.compile(re).matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String k = m.group(1);
      // quoteReplacement makes '$' and '\' in the replacement literal, so a value such as a color
      // or macro text is not read as a group reference.
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
          known.contains(k) ? (ifKnown == null ? m.group() : ifKnown.apply(k)) : f.apply(k)));
    }
    return m.appendTail(sb).toString();
  }

  /** Names of one resource type (attr, color, ...) that the framework apk defines (aapt dump resources). */
  static Set<String> frameworkNames(String aapt, String framework, String type) throws Exception {
    // stderr is merged into the same stream and read to the end before waitFor, so aapt cannot
    // stall on a full pipe.
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Set<String> names = new HashSet<>();
    var m = java.util.regex.Pattern.compile("spec resource 0x[0-9a-f]+ android:" + type + "/(\\w+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String line; (line = r.readLine()) != null; ) {
        var mm = m.matcher(line);
        if (mm.find()) names.add(mm.group(1));
      }
    }
    p.waitFor();
    // The exit code is not checked; finding no names at all is treated as a failed dump and stops
    // the build.
    if (names.isEmpty()) throw new IllegalStateException("no " + type + "s in " + framework);
    return names;
  }

  /**
   * Skips each jar's META-INF/MANIFEST.MF, which would otherwise be copied into classes= and
   * overwritten by every following jar.
   */
  static final java.util.function.Predicate<String> NOT_MANIFEST = n -> n.equals("META-INF/MANIFEST.MF");

  /** Unzips zip into dest (without the entries that skip names); .class entries go through jetifyClass when
   *  jet != null. Returns the number of classes that jetifying changed. */
  static int unzip(Path zip, Path dest, java.util.function.Predicate<String> skip, Map<String, String> jet)
      throws IOException {
    int changed = 0;
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory() || skip.test(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // An entry whose normalized path leaves dest, such as "../x", aborts with an IOException
        // instead of being written.
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName() + " in " + zip);
        Files.createDirectories(out.getParent());
        if (jet != null && e.getName().endsWith(".class")) {
          byte[] b = in.readAllBytes(), t = jetifyClass(b, jet);
          // A reference comparison is enough because jetifyClass returns the very same array when
          // nothing changed.
          if (t != b) changed++;
          Files.write(out, t);
        } else {
          // REPLACE_EXISTING lets a later archive overwrite a file an earlier one wrote.
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    return changed;
  }

  /** The "map"."types" object of jetifier-core's default.generated.config (support type -> androidx type). */
  static Map<String, String> jetifierMap(Path jar) throws IOException {
    try (ZipFile z = new ZipFile(jar.toFile())) {
      String s = new String(z.getInputStream(z.getEntry("default.generated.config")).readAllBytes(),
          java.nio.charset.StandardCharsets.UTF_8);
      // The "types" key is searched only after "map", and the object is taken up to the first '}',
      // so it must hold flat string pairs only.
      int i = s.indexOf("\"types\"", s.indexOf("\"map\""));
      String types = s.substring(s.indexOf('{', i), s.indexOf('}', i));
      Map<String, String> map = new HashMap<>();
      var m = java.util.regex.Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]+)\"").matcher(types);
      while (m.find()) if (!m.group(1).equals(m.group(2))) map.put(m.group(1), m.group(2));
      // Fewer than 1000 entries is taken as a sign the parse found the wrong object.
      if (map.size() < 1000) throw new IllegalStateException("jetifier map not found in " + jar);
      return map;
    }
  }

  static final java.util.regex.Pattern SUPPORT_TYPE =
      java.util.regex.Pattern.compile("android([/.])(?:support|arch)\\1[\\w$]+(?:\\1[\\w$]+)*");

  /** Replaces the support-library type names in s (internal a/b/C or dotted a.b.C form, inner classes too). */
  static String jetify(String s, Map<String, String> map) {
    // Strings with no support or arch prefix are returned as the same object without running the
    // regex.
    if (!s.contains("android/support/") && !s.contains("android.support.") && !s.contains("android/arch/")
        && !s.contains("android.arch.")) return s;
    var m = SUPPORT_TYPE.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      boolean dotted = m.group(1).equals(".");
      String t = dotted ? m.group().replace('.', '/') : m.group(), suffix = "", to = null;
      // An unmapped inner class is looked up through its outer classes. For "a/support/X$Inner$1",
      // if only "a/support/X" is mapped to "androidx/Y", the suffix "$Inner$1" is carried over,
      // giving "androidx/Y$Inner$1".
      while ((to = map.get(t)) == null && t.lastIndexOf('$') > 0) {
        suffix = t.substring(t.lastIndexOf('$')) + suffix;
        t = t.substring(0, t.lastIndexOf('$'));
      }
      // A name with no mapping is kept as it was found; dotted names are looked up in slash form
      // and converted back.
      String r = to == null ? m.group() : dotted ? (to + suffix).replace('/', '.') : to + suffix;
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(r));
    }
    return m.appendTail(sb).toString();
  }

  /** Rewrites the CONSTANT_Utf8 entries of a class file with jetify (class refs, descriptors, signatures,
   *  strings); returns b itself when nothing changed. */
  static byte[] jetifyClass(byte[] b, Map<String, String> map) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bo);
    // The magic number and the version are copied unchanged, followed by the constant pool count.
    out.writeInt(in.readInt());
    out.writeInt(in.readInt());
    int n = in.readUnsignedShort();
    out.writeShort(n);
    boolean changed = false;
    // Pool entries are numbered from 1 to count−1. Long and double entries (tags 5 and 6) take two
    // slots, hence the extra i++.
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        // readUTF and writeUTF use the same length-prefixed modified UTF-8 as class files, so a
        // rewritten string may change length without other changes.
        case 1 -> { String s = in.readUTF(), t = jetify(s, map); changed |= !t.equals(s); out.writeUTF(t); }
        case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
        case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
        case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
        case 5, 6 -> { out.writeLong(in.readLong()); i++; }
        default -> throw new IOException("unknown constant pool tag " + tag);
      }
    }
    if (!changed) return b;
    // Everything after the pool is copied verbatim; the rewrite keeps every pool index, so
    // existing references stay valid.
    out.write(in.readAllBytes());
    out.flush();
    return bo.toByteArray();
  }
}

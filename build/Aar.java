// Build helper run by maven-antrun: puts the classes of the AAR libraries on the class path, and
// links the app's and the libraries' resources with Debian's aapt (API 29), making every R class.
//   classes <aar dir> <out dir> [dir whose files are skipped]
//   res <aar dir> <work dir> <R source dir> <resources apk>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Both modes are meant to run from the project root, since res reads src/main and build/Aar.java
 * through relative paths.
 */
public class Aar {
    public static void main(String[] args) throws Exception {
        // Any first argument other than "classes" selects res, which then reads four more
        // arguments.
        if (args[0].equals("classes")) classes(Path.of(args[1]), Path.of(args[2]), args.length > 3 ? Path.of(args[3]) : null);
        else res(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), Path.of(args[4]));
    }

    /**
     * A missing directory yields no AARs rather than an error. Sorting by path keeps the
     * extraction order and the order of -S options the same from run to run.
     */
    static List<Path> aars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
    }

    static void classes(Path aarDir, Path out, Path skip) throws IOException {
        for (Path aar : aars(aarDir)) {
            try (var zip = new ZipFile(aar.toFile())) {
                for (var e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Only the main classes.jar and jars under libs/ are unpacked; every other AAR
                    // entry is ignored.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The nested jar is read straight from the AAR's stream, with no temporary
                        // file.
                        try (var jar = new ZipInputStream(zip.getInputStream(e))) { explode(jar, out, skip); }
                    }
                }
            }
        }
    }

    static void explode(ZipInputStream jar, Path out, Path skip) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // An entry name with a .. segment is skipped, so resolve never climbs out of out.
            if (e.isDirectory() || n.contains("..")) continue;
            // Manifests and other META-INF files are dropped, but Kotlin module metadata is kept.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            // An entry is not copied when a file of the same relative name exists under skip, for
            // example skip/a/B.class for the entry a/B.class.
            if (skip != null && Files.exists(skip.resolve(n))) continue;
            Path p = out.resolve(n);
            Files.createDirectories(p.getParent());
            // The copy reads only the current entry's bytes, because the stream ends at the entry
            // boundary. REPLACE_EXISTING lets a later jar overwrite a file written by an earlier
            // one.
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Group 1 is the macro name and group 2 its body. A body that holds a nested tag does not
     * match.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    /**
     * Finds the API level in a folder's qualifiers, for example 31 in values-night-v31 or 21 in
     * drawable-v21.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(-|$)");

    static void res(Path aarDir, Path work, Path gen, Path apk) throws Exception {
        // The linking is skipped when the apk and the R directory exist and no input file,
        // including this helper itself, is newer than the apk. newest ignores inputs that do not
        // exist.
        if (Files.exists(apk) && Files.isDirectory(gen) && newest(List.of(aarDir, Path.of("src/main/res"),
                Path.of("src/main/assets"), Path.of("src/main/AndroidManifest.xml"), Path.of("build/Aar.java"))) < Files.getLastModifiedTime(apk).toMillis()) return;
        // Clearing work is required because the copy below has no REPLACE_EXISTING and would fail
        // on a file left from an earlier run.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(apk.getParent());
        var resDirs = new ArrayList<Path>();
        var packages = new TreeSet<String>();
        for (Path aar : aars(aarDir)) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path root = work.resolve(name);
            boolean hasRes = false;
            try (var zip = new ZipFile(aar.toFile())) {
                for (var e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        var pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        // The TreeSet drops repeated packages and sorts them, so --extra-packages
                        // gets a stable list.
                        if (pm.find()) packages.add(pm.group(1));
                    }
                    if (!n.startsWith("res/") || e.isDirectory()) continue;
                    // The second segment is the resource folder, for example values-v31 in
                    // res/values-v31/values-v31.xml.
                    String folder = n.split("/")[1];
                    var v = VERSION.matcher(folder);
                    // A folder qualified for an API above 29 is dropped, so values-v31 is skipped
                    // and values-v21 is kept.
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                    Path p = root.resolve(n);
                    Files.createDirectories(p.getParent());
                    try (var in = zip.getInputStream(e)) { Files.copy(in, p); }
                    hasRes = true;
                }
            }
            // Only an AAR with at least one kept resource file gets an -S directory.
            if (hasRes) resDirs.add(root.resolve("res"));
        }
        // Rewrites that Debian's aapt 1 needs: macros inlined, ids declared as items, fractions as items,
        // no redefined formats of android: attributes, no android:lStar, and @id references as @+id.
        var macros = new HashMap<String, String>();
        var xml = new ArrayList<Path>();
        // The rewrites below touch only the extracted library copies, never src/main/res.
        for (Path d : resDirs) try (var s = Files.walk(d)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xml::add); }
        // Every macro is collected before any file is rewritten, so a reference can use a macro
        // from another library. A repeated name keeps the value read last.
        for (Path p : xml) {
            if (!p.getParent().getFileName().toString().startsWith("values")) continue;
            var m = MACRO.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : xml) {
            String s = Files.readString(p), t = s;
            boolean values = p.getParent().getFileName().toString().startsWith("values");
            if (values) {
                t = MACRO.matcher(t).replaceAll("");
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Only a dimen whose text ends in %, such as 50%, becomes an item of type dimen.
                t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                t = t.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                // The format attribute is removed whether it comes after or before the android:
                // name.
                t = t.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "$1$2");
                t = t.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "");
            } else {
                t = t.replace("\"@id/", "\"@+id/");
            }
            if (t.contains("@macro/")) {
                var m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                var sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                t = sb.toString();
            }
            // Only files whose text changed are written back.
            if (!t.equals(s)) Files.writeString(p, t);
        }
        // The app's res is the first -S, so its resources take precedence over those of the
        // libraries. --auto-add-overlay accepts library resources that the app does not define.
        var cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        if (Files.isDirectory(Path.of("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        packages.remove("app.jalrera.android");
        cmd.addAll(List.of("--extra-packages", String.join(":", packages),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString()));
        Files.createDirectories(gen);
        var proc = new ProcessBuilder(cmd).inheritIO().start();
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // R sources: comments dropped (they make javac slow); lStar read by core's code under its old name.
        try (var s = Files.walk(gen)) {
            for (Path p : s.filter(f -> f.getFileName().toString().equals("R.java")).toList()) {
                String src = Files.readString(p);
                // The capacity is a guess that the source shrinks to about a third once its
                // comments are gone.
                var sb = new StringBuilder(src.length() / 3);
                int i = 0;
                for (int open; (open = src.indexOf("/*", i)) >= 0; ) {
                    sb.append(src, i, open);
                    int close = src.indexOf("*/", open + 2);
                    i = close < 0 ? src.length() : close + 2;
                }
                sb.append(src.substring(i));
                String out = sb.toString();
                var lstar = Pattern.compile("public static (final )?int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(out);
                // For example, "public static final int ColorStateListItem_lStar = 3;" gains
                // "public static final int ColorStateListItem_android_lStar=3;", with the same
                // finality and value.
                if (lstar.find() && !out.contains("ColorStateListItem_android_lStar"))
                    out = out.replace(lstar.group(), lstar.group() + "\n        public static " + (lstar.group(1) == null ? "" : "final ") + "int ColorStateListItem_android_lStar=" + lstar.group(2) + ";");
                Files.writeString(p, out);
            }
        }
    }

    /**
     * Returns the latest modification time among all files and directories under the roots, or 0
     * when none of them exists.
     */
    static long newest(List<Path> roots) throws IOException {
        long t = 0;
        for (Path r : roots) {
            if (!Files.exists(r)) continue;
            try (var s = Files.walk(r)) { for (Path f : s.toList()) t = Math.max(t, Files.getLastModifiedTime(f).toMillis()); }
        }
        return t;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order deletes each child before its parent directory, which must be empty before
        // it can be deleted.
        try (var s = Files.walk(p)) { for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f); }
    }
}

/*
 * The build's steps run in a fixed order, and each later step reads files that an earlier one
 * wrote under target. First the sources are copied. Then every AAR is unpacked and its resources
 * are mended before one aapt run links them all. The R.txt that aapt writes then gives the ids for
 * every generated R class. All packages share the app's numbering: a library's own R.txt only
 * chooses which symbols its R class gets, and the values always come from the app's R.txt, so they
 * agree with resources.apk.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build: copies the sources that are built, unpacks the AARs that Maven resolved (their classes into
 * target/classes or target/test-classes), mends their resources for Debian's aapt, links all
 * resources with aapt and writes R for the app, com.garrilix.answer and each library package.
 */
public class AndroidBuild {
    static final Path TARGET = Path.of("target").toAbsolutePath();
    static final String APP = "com.garrilix.hhcd";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        copySources(args);
        List<String> mainAars = lines(TARGET.resolve("aars-main.txt"));
        List<String> resDirs = new ArrayList<>(List.of("src/main/res", "stubs/res"));
        Map<String, Path> libraryRs = new LinkedHashMap<>();
        // Only AARs in the test list are unpacked. Membership in the main list decides where the
        // classes go, for example classes for an AAR listed in both and test-classes for a
        // test-only one.
        for (String aar : lines(TARGET.resolve("aars-test.txt"))) {
            Path dir = TARGET.resolve("aar").resolve(Path.of(aar).getFileName().toString());
            unzip(Files.newInputStream(Path.of(aar)), dir);
            Path classes = TARGET.resolve(mainAars.contains(aar) ? "classes" : "test-classes");
            if (Files.exists(dir.resolve("classes.jar"))) unzip(Files.newInputStream(dir.resolve("classes.jar")), classes);
            if (Files.isDirectory(dir.resolve("res"))) {
                mend(dir.resolve("res"));
                resDirs.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // An empty R.txt adds no R class. The package is taken from the first package
            // attribute in the AAR's manifest, and a later AAR with the same package replaces the
            // earlier entry.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) libraryRs.put(m.group(1), rTxt);
            }
        }
        Path gen = TARGET.resolve("generated-sources/r");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", TARGET.resolve("resources.apk").toString(), "--output-text-symbols", TARGET.toString()));
        // aapt takes the first match from left to right, so src/main/res wins over stubs/res, and
        // both win over library resources. Folders that don't exist, such as a missing stubs/res,
        // are left out rather than passed to aapt.
        for (String res : resDirs) if (Files.isDirectory(Path.of(res))) { cmd.add("-S"); cmd.add(res); }
        Files.createDirectories(gen);
        // inheritIO shows aapt's messages in the build output. A nonzero exit stops the build
        // before the R.txt is read.
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");

        List<String> appSymbols = lines(TARGET.resolve("R.txt"));
        Map<String, String> ids = new LinkedHashMap<>();
        // Lines are keyed by type and name. For example, "int id title 0x7f080001" becomes "id
        // title", and "int[] styleable Foo { ... }" becomes "styleable Foo".
        for (String line : appSymbols) {
            String[] p = line.split(" ", 4);
            ids.put(p[1] + " " + p[2], line);
        }
        // This package gets every app symbol. The loop below skips it and APP, so no library's
        // R.txt can overwrite their R classes.
        writeR(gen, "com.garrilix.answer", appSymbols);
        for (Map.Entry<String, Path> lib : libraryRs.entrySet()) {
            if (lib.getKey().equals(APP) || lib.getKey().equals("com.garrilix.answer")) continue;
            List<String> symbols = new ArrayList<>();
            // A library symbol is kept only if the app also has it, and the app's line is used.
            // For example, library "int id foo 0x7f0b0001" with app "int id foo 0x7f080012" gives
            // the library R 0x7f080012.
            for (String line : lines(lib.getValue())) {
                String[] p = line.split(" ", 4);
                String own = ids.get(p[1] + " " + p[2]);
                if (own != null) symbols.add(own);
            }
            writeR(gen, lib.getKey(), symbols);
        }
        // Written under test-classes, this file lands on the test classpath and points tests at
        // the merged manifest and the resources.apk that aapt built.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + TARGET.resolve("resources.apk") + "\nandroid_custom_package=" + APP + "\n");
    }

    /** Copies src/main/java to the compiled source root, leaving out the files that match the arguments (globs). */
    static void copySources(String[] excluded) throws IOException {
        Path from = Path.of("src/main/java"), to = TARGET.resolve("generated-sources/app");
        List<java.nio.file.PathMatcher> matchers = new ArrayList<>();
        for (String glob : excluded) matchers.add(from.getFileSystem().getPathMatcher("glob:" + glob));
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.filter(Files::isRegularFile).toList()) {
                Path rel = from.relativize(f);
                if (matchers.stream().anyMatch(m -> m.matches(rel))) continue;
                Files.createDirectories(to.resolve(rel).getParent());
                Files.copy(f, to.resolve(rel), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Writes R.java for a package from R.txt lines ("int[] styleable Name { ... }", "int id name 0x7f..."). */
    static void writeR(Path gen, String pkg, List<String> symbols) throws IOException {
        // Fields are grouped into one nested class per resource type, in the order each type first
        // appears.
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String line : symbols) {
            String[] p = line.split(" ", 4);
            // "int id title 0x7f080001" becomes "public static int title = 0x7f080001;". A value
            // starting with "{" becomes an array, so "{ 0x1, 0x2 }" becomes "new int[]{ 0x1, 0x2
            // }".
            types.computeIfAbsent(p[1], t -> new StringBuilder()).append("    public static ").append(p[0]).append(' ')
                    .append(p[2]).append(" = ").append(p[3].startsWith("{") ? "new int[]" + p[3] : p[3]).append(";\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, body) -> java.append("  public static final class ").append(type).append(" {\n").append(body).append("  }\n"));
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
    }

    /** Rewrites what AAPT2 accepts and Debian's aapt does not; drops folders for API levels above 29. */
    static void mend(Path res) throws IOException {
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.toList()) {
                // The first "-v" with digits in a folder name gives its API level. For example,
                // values-v31 is deleted and drawable-v21 is kept.
                Matcher v = Pattern.compile("-v(\\d+)").matcher(dir.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) {
                    try (Stream<Path> all = Files.walk(dir)) {
                        // Sorting in reverse puts children after their parents' paths come first,
                        // so files are deleted before the folders that hold them.
                        for (Path p : all.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
                    }
                    continue;
                }
                try (Stream<Path> files = Files.list(dir)) {
                    // Only the XML files directly inside each folder are rewritten.
                    for (Path f : files.filter(p -> p.toString().endsWith(".xml")).toList()) {
                        // The rewrites turn a bare id tag into an item of type id and drop the
                        // format from android: attributes, whichever order the two attributes come
                        // in. They also turn a percentage dimen into a fraction item, so <dimen
                        // name="w">50%</dimen> becomes <item type="dimen" format="fraction"
                        // name="w">50%</item>.
                        String s = Files.readString(f), t = s
                                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                                .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                        // In layouts, "@+id/" declares the id if no other file declares it.
                        if (dir.getFileName().toString().startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
                        if (!t.equals(s)) Files.writeString(f, t);
                    }
                }
            }
        }
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // Folders are made from each file's parent, so directory entries are skipped. An
                // entry whose normalized path leaves "to", such as "../x", is never written.
                if (e.isDirectory() || !out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Copying from the zip stream reads only up to the end of the current entry.
                Files.copy(zip, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<String> lines(Path file) throws IOException {
        String s = Files.readString(file).trim();
        // The aars files hold one line of paths joined by the platform path separator. Other files
        // hold one item per line. After trimming, an empty file gives an empty list.
        if (file.getFileName().toString().startsWith("aars")) return s.isEmpty() ? List.of() : List.of(s.split(java.io.File.pathSeparator));
        return s.isEmpty() ? List.of() : s.lines().toList();
    }
}

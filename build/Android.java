/*
 * Turns the AARs named in the two list files into class files and aapt input. Each AAR is
 * unpacked, its jars are copied into the compile or test output, and its package name and res
 * folder are collected; aapt then runs once over all of them. The aapt command is built up across
 * the loop, with each AAR's res becoming another -S after the app's own, and the --extra-packages,
 * asset and output flags appended last.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build support, run by Maven in generate-sources as a single-file program:
 * java build/Android.java <project dir> <framework-res.apk>
 * Maven puts no AAR on a class path, so each AAR listed in target/aars-compile.txt and
 * target/aars-test.txt is unpacked into target/aar/, its classes.jar and libs/*.jar are extracted
 * into target/classes (test-only AARs into target/test-classes), and aapt then makes R and
 * target/resources.ap_ from the app's resources and every AAR's.
 */
public class Android {
    /**
     * Matches the first package attribute in a manifest's text; only group 1, the quoted value, is
     * used.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = project.resolve("target");
        // A missing list file gives an empty set. The compile list is merged into the test list,
        // so an AAR named in both is handled once and, by the check below, goes to target/classes.
        Set<String> compileAars = readList(target.resolve("aars-compile.txt"));
        Set<String> allAars = readList(target.resolve("aars-test.txt"));
        allAars.addAll(compileAars);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[1], "-S", project.resolve("src/main/res").toString()));
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : allAars) {
            // E.g. lib/foo.aar unpacks to target/aar/foo.
            String name = new File(aar).getName().replaceFirst("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            unzip(Path.of(aar), dir);
            Path classes = target.resolve(compileAars.contains(aar) ? "classes" : "test-classes");
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // All jars unpack into the same folder and replace existing files, so a class found in
            // more than one jar keeps the last copy written.
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    unzip(jar, classes);
                }
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                // These names feed --extra-packages, so aapt also writes an R class under each
                // AAR's package.
                Matcher m = PACKAGE.matcher(Files.readString(manifest));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // Ids are rewritten before the folder joins the command, since aapt reads these
                // files in place.
                fixIds(res);
                command.add("-S");
                command.add(res.toString());
            }
        }
        packages.remove("com.norderex.policetracker");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        command.addAll(List.of("--extra-packages", String.join(":", packages),
                "-A", project.resolve("src/main/assets").toString(),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to this console, so its errors appear in the build log.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    static Set<String> readList(Path file) throws IOException {
        Set<String> list = new LinkedHashSet<>();
        if (Files.exists(file)) {
            // The text is trimmed of its trailing newline and split on File.pathSeparator (':' on
            // Unix, ';' on Windows). Empty pieces, such as the one an empty file gives, are
            // skipped.
            for (String path : Files.readString(file).trim().split(File.pathSeparator)) {
                if (!path.isEmpty()) {
                    list.add(path);
                }
            }
        }
        return list;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                // An entry whose normalized path leaves dir, such as ../x, is skipped. Directory
                // entries are skipped too, since folders are made as files need them.
                Path out = dir.resolve(entry.getName()).normalize();
                if (!out.startsWith(dir) || entry.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** aapt 1 rejects the {@code <id name=.../>} form that some AARs use in res/values. */
    static void fixIds(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Only .xml files whose parent folder name starts with values, such as values or
            // values-de, are read.
            for (Path xml : (Iterable<Path>) files.filter(p -> p.getParent().getFileName()
                    .toString().startsWith("values") && p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(xml, StandardCharsets.UTF_8);
                // Each <id name= becomes <item type="id" name=; the file is written back only if
                // something changed.
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=");
                if (!fixed.equals(text)) {
                    Files.writeString(xml, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }
}

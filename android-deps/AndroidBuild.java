// Build step of the android-deps module, run with `java AndroidBuild.java <target> <app src/main>`:
// unpacks every copied AAR's classes.jar and libs/*.jar into <target>/classes (META-INF/services
// files are appended, not overwritten), extracts each AAR's res/ for aapt (rewriting the two aapt2
// forms that Debian's aapt1 rejects), then runs aapt over the app's and the libraries' resources.
// aapt writes the libraries' R classes (compiled by this module), the resource table (.ap_) and
// Robolectric's test_config.properties. The app keeps its own R.java, so aapt's copy is deleted.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path app = Paths.get(args[1]).toAbsolutePath().normalize();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path config = classes.resolve("com/android/tools/test_config.properties");
        if (upToDate(config, app, target.getParent())) return;
        Path resRoot = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String path = entry.getName();
                    if (entry.isDirectory()) continue;
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(entry), classes);
                    } else if (path.startsWith("res/")) {
                        Path out = resRoot.resolve(name).resolve(path);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(entry).readAllBytes();
                        if (path.endsWith(".xml")) data = fixForAapt(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(out, data);
                    } else if (path.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            if (Files.isDirectory(resRoot.resolve(name).resolve("res"))) resDirs.add(resRoot.resolve(name).resolve("res").toString());
        }
        Path rDir = Files.createDirectories(target.resolve("generated-sources/r"));
        Path apk = target.resolve("resources.ap_");
        // framework-res here is API 29, which lacks android:dataExtractionRules (API 31): aapt gets
        // a copy of the manifest without it; Robolectric reads the manifest itself.
        Path manifest = target.resolve("AndroidManifest.xml");
        Files.writeString(manifest, Files.readString(app.resolve("AndroidManifest.xml"))
                .replaceAll("\\s*android:dataExtractionRules=\"[^\"]*\"", ""));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "24", "--target-sdk-version", "34",
                "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", app.resolve("res").toString()));
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        packages.remove("com.example.movievault");
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.toString(), "-F", apk.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.deleteIfExists(rDir.resolve("com/example/movievault/R.java"));
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + app.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.example.movievault\n");
    }

    // Skips the work when its last output is newer than the module's files and the app's resources.
    private static boolean upToDate(Path stamp, Path app, Path module) throws IOException {
        if (!Files.exists(stamp)) return false;
        long built = Files.getLastModifiedTime(stamp).toMillis();
        List<Path> inputs = new ArrayList<>(List.of(module.resolve("pom.xml"), module.resolve("AndroidBuild.java"), app.resolve("AndroidManifest.xml")));
        try (var res = Files.walk(app.resolve("res"))) { res.forEach(inputs::add); }
        for (Path input : inputs) if (Files.getLastModifiedTime(input).toMillis() > built) return false;
        return true;
    }

    private static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            String path = entry.getName();
            if (entry.isDirectory() || path.equals("META-INF/MANIFEST.MF") || path.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = classes.resolve(path);
            Files.createDirectories(out.getParent());
            byte[] data = jar.readAllBytes();
            if (path.startsWith("META-INF/services/") && Files.exists(out)) {
                Files.write(out, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            } else {
                Files.write(out, data);
            }
        }
    }

    // aapt1 knows neither aapt2's <id name="x"/> shorthand nor the android:lStar attribute.
    private static String fixForAapt(String xml) {
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
    }
}

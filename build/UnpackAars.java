// Build helper: unzips each target/aar-files/X.aar into target/aar/X/ so that the AARs'
// classes and res can be used (Maven cannot unpack .aar files).
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            Path dest = Paths.get(args[1], aar.getName().replaceAll("\\.aar$", ""));
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(aar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    Path out = dest.resolve(e.getName()).normalize();
                    if (!out.startsWith(dest) || e.isDirectory()) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

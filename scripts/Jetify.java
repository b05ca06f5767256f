import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build tool (run by scripts/android-res.sh): what Android's Jetifier does to a support-library-era
 * jar. Glide 3.8.0 refers to android.support.v4.app.{Fragment, FragmentActivity, FragmentManager,
 * FragmentTransaction}; the app runs on AndroidX, so every such class name in the jar's constant
 * pools is rewritten to androidx.fragment.app.* and the classes are written to the output folder,
 * which comes before the jar on every class path.
 *   java scripts/Jetify.java <in.jar> <out-dir>
 */
public final class Jetify {
    private static final String FROM = "android/support/v4/app/", TO = "androidx/fragment/app/";

    public static void main(String[] args) throws IOException {
        try (ZipFile zip = new ZipFile(args[0])) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.getName().endsWith(".class")) continue;
                try (InputStream in = zip.getInputStream(entry)) {
                    Path out = Paths.get(args[1], entry.getName());
                    Files.createDirectories(out.getParent());
                    Files.write(out, rewrite(in.readAllBytes()));
                }
            }
        }
    }

    /** Copies a class file, rewriting the CONSTANT_Utf8 entries of its constant pool. */
    static byte[] rewrite(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream(cls.length + 256);
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());        // magic
        out.writeInt(in.readInt());        // minor, major
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: // Utf8
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    String s = new String(b, StandardCharsets.UTF_8);
                    if (s.contains(FROM)) b = s.replace(FROM, TO).getBytes(StandardCharsets.UTF_8);
                    out.writeShort(b.length);
                    out.write(b);
                    break;
                case 7: case 8: case 16: case 19: case 20: // Class, String, MethodType, Module, Package
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15: // MethodHandle
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: // 4-byte entries
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6: // Long, Double take two slots
                    out.writeLong(in.readLong());
                    i++;
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);                // the rest of the class refers to the pool by index
        return buf.toByteArray();
    }
}

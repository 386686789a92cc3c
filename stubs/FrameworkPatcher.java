/*
 * Build-time stand-in for the vendor's Android platform. Copies Robolectric's android-all jar
 * (first argument) to the second argument, adding DevicePolicyManager.getPasswordRecoverable and
 * getSamsungEncryptionStatusForCC and replacing LockPatternUtils.getActivePasswordQuality, each
 * body a static call into android.app.admin.VendorPolicy (stubs/java). Run by Maven at
 * generate-sources as a single-file program with ASM on its classpath.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class FrameworkPatcher {
    static final String POLICY = "android/app/admin/VendorPolicy";
    static final String ADMIN = "(Landroid/content/ComponentName;)";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().equals("android/app/admin/DevicePolicyManager.class")) {
                    data = patch(data, false);
                } else if (entry.getName().equals("com/android/internal/widget/LockPatternUtils.class")) {
                    data = patch(data, true);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
    }

    static byte[] patch(byte[] data, boolean lockPatternUtils) {
        ClassReader reader = new ClassReader(data);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // Drops the jar's own getActivePasswordQuality(int), so the patched
                // LockPatternUtils answers only from VendorPolicy instead of its stock body.
                if (lockPatternUtils && name.equals("getActivePasswordQuality") && desc.equals("(I)I")) {
                    return null;
                }
                return super.visitMethod(access, name, desc, signature, exceptions);
            }

            @Override
            public void visitEnd() {
                if (lockPatternUtils) {
                    forward(cv, "getActivePasswordQuality", "(I)I", Opcodes.ILOAD, "activePasswordQuality");
                } else {
                    // AOSP's DevicePolicyManager has no such methods; the added ones take the
                    // admin, but VendorPolicy returns its field whatever admin is passed.
                    forward(cv, "getPasswordRecoverable", ADMIN + "Z", Opcodes.ALOAD, "passwordRecoverable");
                    forward(cv, "getSamsungEncryptionStatusForCC", ADMIN + "I", Opcodes.ALOAD, "encryptionStatusForCC");
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }

    /** Adds a public method that returns VendorPolicy.target(its one argument). */
    static void forward(ClassVisitor cv, String name, String desc, int load, String target) {
        MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, name, desc, null, null);
        mv.visitCode();
        mv.visitVarInsn(load, 1);
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, POLICY, target, desc, false);
        mv.visitInsn(Opcodes.IRETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
}

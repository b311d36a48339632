// Stand-in for NeoForge's ModFileScanData (plain host stand-in written from the mod's callers).
package net.neoforged.neoforgespi.language;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/** The class annotations of a mod's files, read from the bytes without loading any class. */
public class ModFileScanData {
    private final List<AnnotationData> annotations = new ArrayList<>();

    public record AnnotationData(Type annotationType, ElementType targetType, Type clazz, String memberName,
                                 Map<String, Object> annotationData) {
    }

    public Stream<AnnotationData> getAnnotatedBy(Class<? extends Annotation> type, ElementType targetType) {
        Type t = Type.getType(type);
        return annotations.stream().filter(a -> a.annotationType().equals(t) && a.targetType() == targetType);
    }

    /** Reads every class file under a class path directory. */
    public void scan(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        private Type clazz;

                        @Override
                        public void visit(int version, int access, String name, String sig, String sup, String[] itf) {
                            clazz = Type.getObjectType(name);
                        }

                        // Only annotations on the class itself are recorded, each with target
                        // TYPE; field and method annotations, which NeoForge's scan also records,
                        // are never visited.
                        @Override
                        public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                            Map<String, Object> values = new HashMap<>();
                            annotations.add(new AnnotationData(Type.getType(desc), ElementType.TYPE, clazz, clazz.getClassName(), values));
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String name, Object value) {
                                    values.put(name, value);
                                }

                                // An enum value is stored as its constant's name alone, where
                                // NeoForge stores an EnumHolder that also carries the enum's
                                // descriptor.
                                @Override
                                public void visitEnum(String name, String desc, String value) {
                                    values.put(name, value);
                                }

                                @Override
                                public AnnotationVisitor visitArray(String name) {
                                    List<Object> list = new ArrayList<>();
                                    values.put(name, list);
                                    return new AnnotationVisitor(Opcodes.ASM9) {
                                        @Override
                                        public void visit(String n, Object value) {
                                            list.add(value);
                                        }

                                        @Override
                                        public void visitEnum(String n, String d, String value) {
                                            list.add(value);
                                        }
                                    };
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE);
                }
            }
        }
    }
}

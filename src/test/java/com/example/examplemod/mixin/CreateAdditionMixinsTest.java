/*
 * Exercises three Crafts & Additions mixins by calling their handler methods through reflection
 * with hand-built CallbackInfo objects, then checking the value each handler sets or whether it
 * cancels. The wire-type and connect handlers are invoked with a null receiver, so they are
 * static. The tick cleanup handler is an instance method, so MixedIn builds a subclass of
 * SmallConnectorBlockEntity carrying the cleanup mixin's members, and the test puts an instance of
 * it into the level. Each test instance gets its own Host from the field initializer, and place
 * sets up the block entities the handlers look up.
 */
package com.example.examplemod.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.mrh0.createaddition.CreateAddition;
import com.mrh0.createaddition.blocks.connector.SmallConnectorBlockEntity;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.WireConnectResult;
import com.mrh0.createaddition.energy.WireType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import standin.Host;

/** The mixins' handlers, called as their injections would call them (no mixin runtime is served). */
class CreateAdditionMixinsTest {
    /**
     * JUnit makes a new test instance for each test method by default, so each test gets a fresh
     * Host and level.
     */
    private final Host host = Host.start();

    /**
     * Returns the first declared method with that name and opens it for reflective calls.
     * getDeclaredMethods has no fixed order and skips inherited methods, so the name must be
     * unique within the class and declared by it directly. That is why the tick test looks the
     * handler up on the merged class.
     */
    private static Method handler(Class<?> mixin, String name) throws NoSuchMethodException {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The unchecked cast to T is erased at run time, so a wrong block entity type surfaces as a
     * ClassCastException at the caller's assignment, not here.
     */
    private <T> T place(net.minecraft.world.level.block.Block block, BlockPos pos) {
        host.level().setBlock(pos, block.defaultBlockState(), 3);
        @SuppressWarnings("unchecked") T placed = (T) host.level().getBlockEntity(pos);
        return placed;
    }

    @Test
    void theWireTypeHandlerMakesTheRadioAndAntennaSpoolsLayFestiveAndElectrumWire() throws Exception {
        Method of = handler(CreateAdditionWireTypeMixin.class, "torchcannon$radioWireType");
        // The callback is built cancellable because the handler answers by setting a return value,
        // which Mixin allows only on a cancellable callback and which also cancels it.
        CallbackInfoReturnable<WireType> radio = new CallbackInfoReturnable<>("of", true);
        of.invoke(null, TorchCannon.RADIO_WIRE_SPOOL.get(), radio);
        assertEquals(WireType.FESTIVE, radio.getReturnValue());
        CallbackInfoReturnable<WireType> antenna = new CallbackInfoReturnable<>("of", true);
        of.invoke(null, TorchCannon.ANTENNA_WIRE_SPOOL.get(), antenna);
        assertEquals(WireType.ELECTRUM, antenna.getReturnValue());
        CallbackInfoReturnable<WireType> other = new CallbackInfoReturnable<>("of", true);
        // For an unrelated item the handler leaves the callback alone, so the original of lookup
        // would go on.
        of.invoke(null, Items.BUCKET, other);
        assertFalse(other.isCancelled());
    }

    @Test
    void theConnectHandlerRemapsRadioWireOntoTheRadioTerminalAndRefusesAMixedConnector() throws Exception {
        Method connect = handler(CreateAdditionConnectorExclusivityMixin.class, "torchcannon$rejectMixedConnector");
        BlockPos radioPos = new BlockPos(0, 64, 0);
        BlockPos connectorPos = new BlockPos(4, 64, 0);
        // The call names node 0 on the mast, yet the link lands on node 1, so the mast's block
        // entity is kept to check both terminals.
        RadioMastBlockEntity radio = place(TorchCannon.RADIO_BASE.get(), radioPos);
        place(CreateAddition.SMALL_CONNECTOR.get(), connectorPos);

        CallbackInfoReturnable<WireConnectResult> remapped = new CallbackInfoReturnable<>("connect", true);
        // Arguments follow connect's order: the level, the first position and node, the second
        // position and node, the wire type, then the callback.
        connect.invoke(null, host.level(), radioPos, 0, connectorPos, 0, WireType.FESTIVE, remapped);
        assertEquals(WireConnectResult.LINK, remapped.getReturnValue());
        assertTrue(radio.hasConnection(1), "festive wire clicked on the power terminal goes to the radio terminal");
        assertFalse(radio.hasConnection(0));

        // The connector at connectorPos now carries the festive wire from the step above, and that
        // is what makes an electrum wire onto it mixed.
        CallbackInfoReturnable<WireConnectResult> mixed = new CallbackInfoReturnable<>("connect", true);
        BlockPos other = new BlockPos(8, 64, 0);
        place(CreateAddition.SMALL_CONNECTOR.get(), other);
        connect.invoke(null, host.level(), connectorPos, 1, other, 0, WireType.ELECTRUM, mixed);
        assertEquals(WireConnectResult.INVALID, mixed.getReturnValue(), "antenna wire on a connector that carries radio wire");

        CallbackInfoReturnable<WireConnectResult> fine = new CallbackInfoReturnable<>("connect", true);
        connect.invoke(null, host.level(), connectorPos, 1, other, 0, WireType.FESTIVE, fine);
        // Not cancelled means the handler lets the real connect go ahead; it does not make the
        // link itself.
        assertFalse(fine.isCancelled(), "radio wire on to a radio connector goes ahead to the connect itself");

        BlockPos selectorPos = new BlockPos(0, 64, 6);
        place(TorchCannon.ANTENNA_SELECTOR.get(), selectorPos);
        place(CreateAddition.SMALL_CONNECTOR.get(), new BlockPos(4, 64, 6));
        place(CreateAddition.SMALL_CONNECTOR.get(), new BlockPos(8, 64, 6));
        // A real copper link on the selector's node 0 powers the selector before the handler is
        // asked about festive wire on node 1.
        IWireNode.connect(host.level(), selectorPos, 0, new BlockPos(4, 64, 6), 0, WireType.COPPER);
        CallbackInfoReturnable<WireConnectResult> selector = new CallbackInfoReturnable<>("connect", true);
        connect.invoke(null, host.level(), selectorPos, 1, new BlockPos(8, 64, 6), 0, WireType.FESTIVE, selector);
        assertFalse(selector.isCancelled(), "a selector powered on node 0 takes radio wire on an input");
    }

    @Test
    void theTickHandlerCutsTheWireOfTheOtherKindFromAMixedConnector() throws Exception {
        BlockPos connectorPos = new BlockPos(4, 64, 0);
        BlockPos radioSide = new BlockPos(0, 64, 0);
        BlockPos antennaSide = new BlockPos(8, 64, 0);
        place(CreateAddition.SMALL_CONNECTOR.get(), radioSide);
        place(CreateAddition.SMALL_CONNECTOR.get(), antennaSide);
        // The block is placed first so its state exists. The merged block entity then replaces the
        // one setBlock created.
        host.level().setBlock(connectorPos, CreateAddition.SMALL_CONNECTOR.get().defaultBlockState(), 3);
        SmallConnectorBlockEntity connector = MixedIn.connector(connectorPos, host.level().getBlockState(connectorPos));
        host.level().setBlockEntity(connector);
        // Real links: festive on node 0 to radioSide and electrum on node 1 to antennaSide, so the
        // connector holds both kinds.
        IWireNode.connect(host.level(), connectorPos, 0, radioSide, 0, WireType.FESTIVE);
        IWireNode.connect(host.level(), connectorPos, 1, antennaSide, 0, WireType.ELECTRUM);

        // The connector's own tick runs first. The handler is then called on it directly with a
        // non-cancellable CallbackInfo, the kind a tick hook receives.
        connector.tick();
        handler(connector.getClass(), "torchcannon$removeMixedWires").invoke(connector, new CallbackInfo("tick", false));
        assertTrue(connector.hasConnection(0));
        assertFalse(connector.hasConnection(1));
        // The electrum link goes at both ends, so antennaSide's node 0 no longer points back.
        assertFalse(((IWireNode) host.level().getBlockEntity(antennaSide)).hasConnection(0), "both ends are cut");
    }

    /** The connector class with the cleanup mixin's members merged in, as the mixin runtime merges a mixin into its target. */
    private static final class MixedIn extends ClassLoader {
        /**
         * The internal, slash-separated name of SmallConnectorBlockEntity, written in as the
         * superclass of the merged class.
         */
        private static final String TARGET = Type.getInternalName(SmallConnectorBlockEntity.class);
        /**
         * The internal name given to the merged class; connector turns it into the dotted binary
         * name that defineClass expects.
         */
        private static final String MERGED = "com/example/examplemod/mixin/MixedSmallConnectorBlockEntity";

        private MixedIn() {
            // Delegating to the test's own loader lets the merged class resolve
            // SmallConnectorBlockEntity, BlockPos and its other references to the same classes the
            // test uses, so the cast in connector succeeds.
            super(MixedIn.class.getClassLoader());
        }

        /**
         * A new MixedIn is made on every call because a class loader can define a given name only
         * once; a second defineClass of MERGED on the same loader would throw LinkageError. The
         * instance comes from the (BlockPos, BlockState) constructor that merge writes.
         */
        static SmallConnectorBlockEntity connector(BlockPos pos, BlockState state) throws Exception {
            byte[] merged = merge(CreateAdditionConnectorCleanupMixin.class);
            Class<?> type = new MixedIn().defineClass(MERGED.replace('/', '.'), merged, 0, merged.length);
            return (SmallConnectorBlockEntity) type.getConstructor(BlockPos.class, BlockState.class).newInstance(pos, state);
        }

        /**
         * Reads the mixin's compiled bytes and rewrites them into a class that extends TARGET and
         * keeps the mixin's fields and non-constructor methods.
         */
        private static byte[] merge(Class<?> mixin) throws IOException {
            ClassReader reader;
            // The resource name is resolved relative to the mixin's own package, so this finds its
            // .class file beside it.
            try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
                reader = new ClassReader(in.readAllBytes());
            }
            // COMPUTE_MAXS lets ASM work out stack and local sizes, which is why visitMaxs is
            // given zeros. Stack map frames are not recomputed, and the added constructor has no
            // branches that would need any.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            ClassVisitor onTarget = new ClassVisitor(Opcodes.ASM9, writer) {
                @Override
                public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                    // The name arrives already remapped to MERGED. The header becomes a public
                    // class extending TARGET, with no generic signature and no interfaces,
                    // whatever the mixin declared.
                    super.visit(version, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, name, null, TARGET, null);
                    String descriptor = Type.getMethodDescriptor(Type.VOID_TYPE, Type.getType(BlockPos.class), Type.getType(BlockState.class));
                    // Adds the constructor that connector calls. It loads this, pos and state and
                    // passes them to TARGET's (BlockPos, BlockState) constructor, so the object
                    // starts out as a real connector.
                    MethodVisitor init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", descriptor, null, null);
                    init.visitCode();
                    init.visitVarInsn(Opcodes.ALOAD, 0);
                    init.visitVarInsn(Opcodes.ALOAD, 1);
                    init.visitVarInsn(Opcodes.ALOAD, 2);
                    init.visitMethodInsn(Opcodes.INVOKESPECIAL, TARGET, "<init>", descriptor, false);
                    init.visitInsn(Opcodes.RETURN);
                    init.visitMaxs(0, 0);
                    init.visitEnd();
                }

                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    // Returning null drops each of the mixin's constructors. They call the mixin's
                    // own superclass constructor, which the JVM rejects once the direct superclass
                    // is TARGET, and one with the same descriptor would clash with the constructor
                    // added above.
                    return name.equals("<init>") ? null : super.visitMethod(access, name, descriptor, signature, exceptions);
                }
            };
            // The ClassRemapper sits in front of onTarget, so every reference to the mixin's own
            // name, in the header, field accesses and method calls, is rewritten to MERGED before
            // the visitor above sees it. Flag 0 keeps debug info and frames as read.
            reader.accept(new ClassRemapper(onTarget, new SimpleRemapper(Type.getInternalName(mixin), MERGED)), 0);
            return writer.toByteArray();
        }
    }
}

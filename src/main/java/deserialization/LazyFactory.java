/*
 * Defers one of three constructions until invoke is called, with kind choosing how the three
 * stored objects are cast and used: parsing a byte stream with a parser, calling a Kotlin
 * reflection accessor, or building a Wrapper. The three-argument constructor fixes kind to 2, the
 * Wrapper case.
 */
package deserialization;

import java.io.ByteArrayInputStream;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.jvm.internal.KClassImpl;

import config.DeserializationConfig;

import descriptors.Substitutor;

import fieldtypes.FieldDescriptor;

import names.ClassId;

import parsing.BaseParser;
import parsing.Parser;

import wrapping.Wrapper;
import wrapping.WrapperSource;

public final class LazyFactory implements Function0 {
    public final int kind;
    public final Object holder;
    public final Object primary, secondary;

    public LazyFactory(Object primary, Object secondary, Object holder, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.holder = holder;
    }

    public LazyFactory(WrapperSource holder, FieldDescriptor primary, Substitutor secondary) {
        this.kind = 2;
        this.holder = holder;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 treats primary as the parser and secondary as the input bytes, and takes
                // the registry from the Holder's scope context components, which must be a
                // DeserializationConfig or the cast fails.
                return ((BaseParser) (Parser) this.primary).parse((ByteArrayInputStream) this.secondary,
                        ((DeserializationConfig) ((Holder) holder).scopeContext.components).registry);
            case 1:
                return KClassImpl.Data.accessor$KClassImpl$Data$lambda23((KClassImpl) primary, (Class<?>) secondary, (ClassId) holder);
            // Any kind other than 0 or 1 builds a Wrapper, so the four-argument constructor can
            // reach this case as well.
            default:
                return new Wrapper((WrapperSource) holder, (FieldDescriptor) primary, (Substitutor) secondary);
        }
    }
}

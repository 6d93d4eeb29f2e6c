/*
 * Deferred type resolution: when invoked, it derives adjusted type attributes and resolves them
 * against a type table through the Invoker held by the context.
 */
package reflect;

import context.ProtoContext;

import app.emoji.Invoker;

import typesystem.TypeCache;
import typesystem.TypeRef;

import kotlin.jvm.functions.Function0;

import descriptors.TypeHolder;
import descriptors.TypeSource;

import scopes.ScopeInfo;

public final class ComplexInvoker implements Function0 {
    public final TypeAttributes complex;
    public final ProtoContext context;
    public final TypeSource typeTable;
    public final TypeCache resolver;
    public final ScopeInfo nameSource;

    public ComplexInvoker(
            ProtoContext context,
            TypeSource typeTable,
            TypeAttributes complex,
            TypeCache resolver,
            ScopeInfo nameSource
    ) {
        this.context = context;
        this.typeTable = typeTable;
        this.complex = complex;
        this.resolver = resolver;
        this.nameSource = nameSource;
    }

    @Override
    public final Object invoke() {
        Invoker invoker = (Invoker) context.invoker;
        // The cache may have no type holder, in which case the reference type passed on is null.
        TypeHolder holder = resolver.getTypeHolder();
        TypeRef referenceType = holder != null ? holder.getTypeRef() : null;

        // Two nested copies: the inner one supplies referenceType with 31 as its last argument,
        // the outer one supplies nameSource.isFlagSet() with 59; the result is what the Invoker
        // resolves against typeTable.
        return invoker.resolve(typeTable, TypeAttributes.copy(
                TypeAttributes.copy(complex, null, false, null, referenceType, 31), null, nameSource.isFlagSet(),
                null, null, 59));
    }
}

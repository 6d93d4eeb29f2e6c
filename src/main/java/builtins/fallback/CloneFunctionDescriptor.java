/*
 * Supplies the one function in the containing class's member scope: a descriptor named clone,
 * created with no source element, that is open and protected. Its receiver is the class itself,
 * its return type is Any from the built-ins that the class resolves to, and the other lists passed
 * to initialize are empty. The returned list always holds exactly this descriptor.
 */
package builtins.fallback;

import java.util.List;

import kotlin.collections.CollectionsKt;

import descriptors.Descriptive;
import descriptors.Modality;
import descriptors.Visibilities;

import impl.AbstractClassDescriptor;
import impl.SimpleFunctionDescriptorImpl;

import names.Name;

import resolve.DescriptorUtils;

import scopes.GivenFunctionsMemberScope;

import storage.StorageManager;

public final class CloneFunctionDescriptor extends GivenFunctionsMemberScope {
    public static final Name CLONE_NAME = Name.identifier("clone");

    public CloneFunctionDescriptor(StorageManager storageManager, AbstractClassDescriptor containingClass) {
        super(storageManager, containingClass);
    }


    @Override
    public final List computeDeclaredFunctions() {
        SimpleFunctionDescriptorImpl descriptor = SimpleFunctionDescriptorImpl.create(getContainingClass(), CLONE_NAME, 1, Descriptive.NO_SOURCE);
        descriptor.initialize(null, getContainingClass().getThisAsReceiverParameter(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), DescriptorUtils.getBuiltIns(getContainingClass()).getAnyType(), Modality.OPEN, Visibilities.PROTECTED);
        return CollectionsKt.listOf(descriptor);
    }
}

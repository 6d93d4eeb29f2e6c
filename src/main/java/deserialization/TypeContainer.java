/*
 * Adds accessors for a string table, a type table, a presentable form and class names on top of
 * Typed and Annotated.
 */
package deserialization;

import descriptors.Annotated;
import descriptors.Typed;

import metadata.NameResolverProto;
import metadata.TypeProto;

import parsing.TypeTableProto;

public interface TypeContainer extends Typed, Annotated {
    NameResolverProto getStringTable();

    TypeProto getTypeTable();

    Presentable getPresentable();

    TypeTableProto getClassNames();
}

/*
 * Holds one package-visible static reference to a list of type aliases.
 */
package com.ellenor.allklips.topic;

import com.ellenor.allklips.common.model.TypeAlias;

import java.lang.ref.Reference;
import java.util.List;

public final class TopicAliasCache {
    static Reference<List<TypeAlias>> aliasCache;

}
